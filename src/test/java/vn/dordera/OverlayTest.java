/*
 * Tests PickerService's overlay: dragging the handle, placing the panel, sampling colour,
 * measurement labels, the lock and compare-parent toggles, click-to-compare mode, the tree walk
 * and preview clamping. Setup builds a fixed node tree, gives it to the connected accessibility
 * service as the active window root, then starts the picker and keeps its controller. touch sends
 * raw MotionEvents to the handle and idles the main looper after each one. drag combines a down,
 * two moves and an up to put the handle window at a chosen position. labels reads the four width
 * and height texts in the order left width, left height, right width, right height.
 */
package vn.dordera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.capture.MeasureResult;
import app.capture.ScreenCapture;
import app.config.AppFlags;
import app.geometry.PrefsStore;
import app.measure.overlay.DraggableImageView;
import app.measure.overlay.MeasureController;
import app.measure.overlay.MeasureView;
import app.measure.overlay.PreviewBitmapSource;
import app.measure.overlay.UpdateItemListAction;
import app.model.Measurement;
import io.reactivex.Completable;
import io.reactivex.Single;
import vn.dordera.ui.services.PickerService;
import vn.lanrotor.screencapture.AccessibilityService;

/**
 * The picker service's overlay over a node tree held by the accessibility service. A handle at
 * (150, 200) has its centre (250, 300) in A0, at (340, 160) its centre (440, 260) in A1.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest extends RobolectricBase {
    private PickerService picker;
    private MeasureController controller;
    /**
     * The root of the test tree, also walked directly in walkTreeSelectsDeepestNodeAtPoint.
     */
    private AccessibilityNodeInfo root;

    /**
     * Obtains a node with the given screen bounds and attaches it to parent through the shadow; a
     * null parent makes a root.
     */
    private static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, int left, int top, int right, int bottom) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setBoundsInScreen(new Rect(left, top, right, bottom));
        if (parent != null) {
            shadowOf(parent).addChild(node);
        }
        return node;
    }

    @Before
    public void startPicker() {
        // Tree: A spans y 100 to 500 and holds A0 (200..300 × 250..350, 100×100 px) and A1
        // (320..560 × 250..330, 240×80 px), and a second child spans y 500 to 940.
        root = node(null, 0, 0, 640, 940);
        AccessibilityNodeInfo a = node(root, 0, 100, 640, 500);
        node(a, 200, 250, 300, 350);
        node(a, 320, 250, 560, 330);
        node(root, 0, 500, 640, 940);
        AccessibilityService service = Robolectric.setupService(AccessibilityService.class);
        service.onServiceConnected();
        // The root is set after the service connects, so the picker reads this tree through the
        // running service.
        shadowOf(service).setRootInActiveWindow(root);
        picker = Robolectric.setupService(PickerService.class);
        controller = picker.controller;
        idle();
    }

    private void touch(int action, int rawX, int rawY) {
        // With no location offset the raw coordinates equal the given x and y, so the handle sees
        // them as screen coordinates.
        controller.handleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
        idle();
    }

    /** Drags the handle from raw (300, 400) until its window is at (x, y), then releases it. */
    private void drag(int x, int y) {
        // The window moves by the touch delta from its current position; starting from (0, 0),
        // drag(150, 200) moves the raw point to (450, 600).
        int rawX = 300 + x - controller.layoutParams.x;
        int rawY = 400 + y - controller.layoutParams.y;
        touch(MotionEvent.ACTION_DOWN, 300, 400);
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
        // the second move reads the handle's laid-out location
        touch(MotionEvent.ACTION_MOVE, rawX, rawY);
        touch(MotionEvent.ACTION_UP, rawX, rawY);
    }

    private String[] labels() {
        // Left pair is the selected or earlier item, right pair its neighbour or comparison.
        int[] ids = {R.id.width_left, R.id.height_left, R.id.width_right, R.id.height_right};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) controller.overlayView.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerServiceRunsInForegroundWithHandle() {
        // The picker must hold a foreground notification on its own channel whose tap opens
        // MainActivity.
        Notification notification = shadowOf(picker).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(picker.channelId));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(controller.handleView.isAttachedToWindow());
        // The panel stays hidden until the handle is first touched.
        assertEquals(View.GONE, controller.overlayView.getVisibility());
        boolean[] told = {false};
        // onDestroy must call the application's stopListener.
        app.stopListener = () -> told[0] = true;
        picker.onDestroy();
        assertTrue(told[0]);
    }

    @Test
    public void dragShowsPanelMovesHandleAndSamplesColour() {
        Bitmap screen = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        // A screen of one colour makes any sampled pixel read as #336699.
        screen.eraseColor(0xff336699);
        ScreenCapture.getInstance().bitmap = screen;
        touch(MotionEvent.ACTION_DOWN, 300, 400);
        assertEquals(View.VISIBLE, controller.overlayView.getVisibility());
        // A delta of (50, 500) from the down point puts the window at (50, 500).
        touch(MotionEvent.ACTION_MOVE, 350, 900);
        assertEquals(50, controller.layoutParams.x);
        assertEquals(500, controller.layoutParams.y);
        // Gravity follows the handle location laid out before this move, still in the upper half,
        // so the panel goes to the bottom, away from the handle.
        assertEquals(Gravity.BOTTOM, controller.overlayParams.gravity);
        touch(MotionEvent.ACTION_MOVE, 350, 900);
        // the handle's centre, as laid out by the move before, is in the lower half now
        touch(MotionEvent.ACTION_MOVE, 40, 900);
        assertEquals(Gravity.TOP, controller.overlayParams.gravity);
        assertEquals(-60f, ((DraggableImageView) controller.handleView).offsetX, 0f);
        // The sampled colour is shown as six hex digits, without alpha.
        assertEquals("#336699", ((TextView) controller.overlayView.findViewById(R.id.left)).getText().toString());
        ImageButton preview = controller.overlayView.findViewById(R.id.preview_image);
        // The preview shows a 128-pixel-wide cut of the screen.
        assertEquals(128, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        touch(MotionEvent.ACTION_UP, 40, 900);
        // a sideways drag is no click
        touch(MotionEvent.ACTION_DOWN, 300, 400);
        touch(MotionEvent.ACTION_UP, 700, 400);
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(MotionEvent.ACTION_DOWN, 300, 400);
        // A down and an up at the same point count as a click, which shows an "onClick" toast.
        touch(MotionEvent.ACTION_UP, 300, 400);
        assertEquals("onClick", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseMeasuresNodeAndNeighbourAndDrawsThem() {
        // The centre (250, 300) falls in A0, so the path runs root, A, then A's first child.
        drag(150, 200);
        assertEquals("0.0.0", controller.selectedPath);
        // dp on density 2: A0 is 100×100 px, its next neighbour A1 240×80 px
        assertArrayEquals(new String[]{"50", "50", "120", "40"}, labels());
        Bitmap drawn = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        controller.measureView.draw(new Canvas(drawn));
        // (200, 300) lies on A0's left edge, (560, 290) on A1's right edge, and (310, 300) in the
        // 20 px gap between them.
        assertEquals(MeasureView.colorIndigo, drawn.getPixel(200, 300));
        assertEquals(MeasureView.colorCyan, drawn.getPixel(560, 290));
        assertEquals(MeasureView.colorPurple, drawn.getPixel(310, 300));
        drag(340, 160);
        // A1 pairs with the node before it
        assertArrayEquals(new String[]{"120", "40", "50", "50"}, labels());
    }

    @Test
    public void labelsInPixelsWhenUnitIsPx() {
        PrefsStore.getInstance().putValue("PREF_UNIT_SELECTED", true);
        drag(150, 200);
        // With px selected the labels are the raw sizes: A0 100×100 and A1 240×80.
        assertArrayEquals(new String[]{"100", "100", "240", "80"}, labels());
    }

    @Test
    public void lockKeepsTheMeasurement() {
        drag(150, 200);
        // Locking keeps the A0 measurement through the next drag; after unlocking, a drag to A1
        // selects path 0.0.1.
        controller.lockButton.performClick();
        assertToast(R.string.compare_lock);
        assertEquals(R.drawable.ic_lock_on, shadowOf(controller.lockButton.getBackground()).getCreatedFromResId());
        drag(340, 160);
        assertArrayEquals(new String[]{"50", "50", "120", "40"}, labels());
        controller.lockButton.performClick();
        assertToast(R.string.compare_lock_off);
        drag(340, 160);
        assertEquals("0.0.1", controller.selectedPath);
    }

    @Test
    public void parentToggleRelabelsAgainstParentUnlessClickToCompare() {
        drag(150, 200);
        controller.compareParentButton.performClick();
        idle();
        assertToast(R.string.compare_parent_on);
        assertEquals(R.drawable.ic_compare_parent_on,
                shadowOf(controller.compareParentButton.getBackground()).getCreatedFromResId());
        // parent A is 640×400 px
        assertArrayEquals(new String[]{"50", "50", "320", "200"}, labels());
        Bitmap drawn = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        controller.measureView.draw(new Canvas(drawn));
        // (639, 200) is on parent A's right edge, drawn in the parent colour.
        assertEquals(MeasureView.colorRed, drawn.getPixel(639, 200));
        AppFlags.bullEyeDisabled = true;
        // In click-to-compare mode the toggle only shows a refusal toast and leaves compareParent
        // as it was.
        controller.compareParentButton.performClick();
        idle();
        assertToast(R.string.not_allow_this_mode_in_2_bull_eye);
        assertTrue(controller.compareParent);
    }

    @Test
    public void clickToCompareComparesEachReleaseWithThePreviousOne() {
        // In click-to-compare mode the left pair is the previous release and the right pair the
        // current one; the first release has nothing to compare, so its right pair is empty.
        AppFlags.bullEyeDisabled = true;
        drag(150, 200);
        assertArrayEquals(new String[]{"50", "50", "", ""}, labels());
        drag(340, 160);
        assertArrayEquals(new String[]{"50", "50", "120", "40"}, labels());
        drag(150, 200);
        assertArrayEquals(new String[]{"120", "40", "50", "50"}, labels());
    }

    @Test
    public void droppingHandleOnPanelHidesIt() {
        drag(150, 200);
        // Releasing the handle at (30, 30), over the panel, hides the panel.
        drag(30, 30);
        assertEquals(View.GONE, controller.overlayView.getVisibility());
    }

    @Test
    public void walkTreeSelectsDeepestNodeAtPoint() {
        MeasureResult tree = new MeasureResult(root);
        // Builds the measurement tree straight from the root, without the accessibility service.
        tree.buildTree(tree);
        // Walks from the root path "0" towards the point (440, 260), A1's handle centre;
        // selectedIndex 1 is A1's place under A.
        controller.walkTree(tree, 440, 260, "0", null, -1);
        assertEquals("0.0.1", controller.selectedPath);
        assertEquals(1, controller.selectedIndex);
        assertSame(tree.snapshot.nodes.get(0), controller.parentSnapshot);
        StringBuilder walked = new StringBuilder();
        for (Measurement item : controller.measureItems) {
            walked.append(item.name).append(':').append(item.source.getId()).append(' ');
        }
        // One item is recorded per level on the way down: root, A, then A1.
        assertEquals("0:0 0.0:1 0.0.1:3 ", walked.toString());
        // a key on the first item, or on none, has no item before it to pair with
        for (String key : new String[]{"0", "none"}) {
            // Each action runs synchronously through blockingAwait.
            Completable.create(new UpdateItemListAction(controller.measureView, key, controller.measureItems)).blockingAwait();
        }
        assertTrue(controller.measureView.compareItems.isEmpty());
    }

    @Test
    public void previewWindowIsClampedToTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888);
        // The 128-pixel window is centred on the point and clamped into the 1080×600 bitmap: (30,
        // 500) gives x -34 clamped to 0 and y 436; (1050, 590) clamps to 1080-128 and 600-128.
        assertEquals(new Point(0, 436), Single.<Point>create(new PreviewBitmapSource(30, 500, bitmap)::subscribe).blockingGet());
        assertEquals(new Point(952, 472), Single.<Point>create(new PreviewBitmapSource(1050, 590, bitmap)::subscribe).blockingGet());
        assertEquals(new Point(436, 0), Single.<Point>create(new PreviewBitmapSource(500, 10, bitmap)::subscribe).blockingGet());
    }
}
