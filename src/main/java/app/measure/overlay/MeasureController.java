package app.measure.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import app.capture.BackgroundHandler;
import app.capture.MeasureResult;
import app.capture.ScreenCapture;
import app.capture.StopProjectionTask;
import app.geometry.PrefsStore;
import app.model.ColorPalette;
import app.model.Measurement;
import io.reactivex.Single;
import vn.dordera.R;
import vn.dordera.base.MainApplication;
import vn.dordera.ui.services.PickerService;

/**
 * The measuring overlay over other apps: the drawing and the panel windows it adds (the picker
 * service adds the handle), the state of a measurement, and the tree walk that makes it.
 */
public class MeasureController {
    public final Context context;
    public final WindowManager windowManager;
    /** Screen height; the panel moves to the half the handle is not in. */
    public final int screenHeight;
    /** The panel: labels, colour preview and buttons; hidden until a drag starts. */
    public final View overlayView;
    public final WindowManager.LayoutParams overlayParams;
    public final MeasureOverlay measureView;
    public final ImageButton lockButton;
    public final ImageButton compareParentButton;
    public View handleView;
    public WindowManager.LayoutParams layoutParams;
    public DragTouchListener touchListener;
    public View.OnClickListener clickListener;
    public ServiceLink delegate;
    /** Locked: a release keeps the current measurement. */
    public boolean locked;
    /** Compares with the parent instead of the neighbour. */
    public boolean compareParent;
    /** Snapshot of the selected node's parent; its nodes are the selection and its siblings. */
    public MeasureResult.MeasureSnapshot parentSnapshot;
    public String selectedPath = "";
    public int selectedIndex = -1;
    public final List<Measurement> measureItems = new ArrayList<>();

    public MeasureController(MainApplication application) {
        context = application;
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = application.screenHeight;

        MeasureView.applySettings(PrefsStore.getInstance().getValue("PREF_APP_SETTING", ColorPalette.class, new ColorPalette()));
        measureView = new MeasureOverlay(application);
        measureView.density = application.density;
        windowManager.addView(measureView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT));

        overlayView = LayoutInflater.from(application).inflate(R.layout.overlay_panel, null);
        overlayView.setVisibility(View.GONE);
        lockButton = overlayView.findViewById(R.id.lock);
        lockButton.setOnClickListener(new LockToggleListener(this));
        compareParentButton = overlayView.findViewById(R.id.compare_parent);
        compareParentButton.setOnClickListener(new ParentCompareToggleListener(this));
        overlayView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        overlayView.findViewById(R.id.reset).setOnClickListener(new ResetClickListener(this));
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        overlayParams.gravity = Gravity.BOTTOM;
        windowManager.addView(overlayView, overlayParams);
    }

    private static int overlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** Window of the handle over other apps, at the top left. */
    public static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /**
     * Shows the 128×128 crop and the colour of the latest screen frame under the handle's centre;
     * does nothing before a frame arrives.
     */
    public static void samplePixel(MeasureController controller, int[] location) {
        Bitmap bitmap = ScreenCapture.getInstance().bitmap;
        if (bitmap == null) {
            return;
        }
        int x = Math.min(Math.max(location[0] + 100, 0), bitmap.getWidth() - 1);
        int y = Math.min(Math.max(location[1] + 100, 0), bitmap.getHeight() - 1);
        Single.create(new PreviewBitmapSource(x, y, bitmap)::subscribe)
                .subscribe(new PreviewConsumer(controller, bitmap, bitmap.getPixel(x, y)));
    }

    /**
     * Depth first from node: each node whose bounds hold (x, y) is added to measureItems, named by
     * its path; the deepest one (the longest path) sets selectedPath, selectedIndex (its place
     * among its siblings) and parentSnapshot (its parent's snapshot).
     */
    public void walkTree(MeasureResult node, int x, int y, String path, MeasureResult.MeasureSnapshot parent,
            int index) {
        if (!node.bounds.contains(x, y)) {
            return;
        }
        measureItems.add(new Measurement(node, path));
        if (path.length() > selectedPath.length()) {
            selectedPath = path;
            selectedIndex = index;
            parentSnapshot = parent;
        }
        List<MeasureResult.MeasureSnapshot> children = node.snapshot.nodes;
        for (int i = 0; i < children.size(); i++) {
            walkTree((MeasureResult) children.get(i).value, x, y, path + "." + i, node.snapshot, i);
        }
    }

    /** The handle dropped on the panel: hides the panel and, with clear, the drawing. */
    public void removeOverlay(View handle, boolean clear) {
        overlayView.setVisibility(View.GONE);
        if (clear) {
            measureView.compareItems.clear();
            measureView.invalidate();
        }
    }

    /**
     * Removes the windows still shown, stops the picker service and ends the projection; a second
     * call does no harm.
     */
    public void hideAll() {
        for (View view : new View[]{handleView, overlayView, measureView}) {
            if (view != null && view.getParent() != null) {
                windowManager.removeView(view);
            }
        }
        context.stopService(new Intent(context, PickerService.class));
        BackgroundHandler.getInstance().getHandler().post(new StopProjectionTask(ScreenCapture.getInstance()));
    }

    /** The running service that owns this overlay. */
    public interface ServiceLink {
    }
}
