package app.measure.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;

import io.reactivex.SingleEmitter;

/** Clamps an anchor point to fit the 128×128 preview window inside a bitmap. */
public final class PreviewBitmapSource {
    public final int anchorX;
    public final int anchorY;
    public final Bitmap bitmap;

    /**
     * @param anchorX  requested x position in pixels
     * @param anchorY  requested y position in pixels
     * @param bitmap   source bitmap to clamp against
     */
    public PreviewBitmapSource(int anchorX, int anchorY, Bitmap bitmap) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.bitmap = bitmap;
    }

    /** Emits a clamped {@link Point} for preview rendering. */
    public final void subscribe(SingleEmitter<Point> emitter) {
        // Centres the 128×128 window on the anchor and then clamps it to the bitmap edges.
        // Example: anchor (30, 500) gives (0, 436). Anchor x 1050 on a 1080-wide bitmap gives 986,
        // which is clamped to 952.
        int clampedX = this.anchorX - 64;
        int clampedY = this.anchorY - 64;
        // The bitmap must be at least 128 pixels in each dimension for the clamped origin to stay
        // non-negative.
        if (clampedX < 0) {
            clampedX = 0;
        } else if (clampedX + 128 > this.bitmap.getWidth()) {
            clampedX = this.bitmap.getWidth() - 128;
        }
        if (clampedY < 0) {
            clampedY = 0;
        } else if (clampedY + 128 > this.bitmap.getHeight()) {
            clampedY = this.bitmap.getHeight() - 128;
        }
        Point point = new Point(clampedX, clampedY);
        emitter.onSuccess(point);
    }
}
