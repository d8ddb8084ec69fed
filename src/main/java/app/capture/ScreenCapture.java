package app.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;

import vn.dordera.base.MainApplication;

/**
 * Mirrors the screen into an ImageReader through the media projection that the user granted and
 * keeps the latest frame as a Bitmap, from which the overlay samples colours.
 */
public class ScreenCapture {
    private static final ScreenCapture instance = new ScreenCapture();

    public MediaProjectionManager projectionManager;
    /** Request code of the projection request, matched in MainActivity.onActivityResult. */
    public int requestCode;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    /** Latest screen frame; null until one arrives. */
    public volatile Bitmap bitmap;

    public static ScreenCapture getInstance() {
        return instance;
    }

    /** Takes the projection from the request's result and projects the real screen size. */
    public void startProjection(int resultCode, Intent data) {
        projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            return;
        }
        MainApplication application = MainApplication.instance;
        Point size = application.realScreenSize;
        Handler handler = BackgroundHandler.getInstance().getHandler();
        imageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this::readFrame, handler);
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopProjection();
            }
        }, handler);
        virtualDisplay = projection.createVirtualDisplay("ScreenCapture", size.x, size.y,
                application.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    /** Copies the newest image of the reader into bitmap, leaving out the rows' padding. */
    private void readFrame(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(plane.getBuffer());
        bitmap = Bitmap.createBitmap(frame, 0, 0, image.getWidth(), image.getHeight());
        image.close();
    }

    /** Releases the display, the reader and the projection; a second call does nothing. */
    public void stopProjection() {
        MediaProjection projection = this.projection;
        this.projection = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        bitmap = null;
        if (projection != null) {
            projection.stop();
        }
    }
}
