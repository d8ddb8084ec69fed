/*
 * Moves the drag handle window with the finger and keeps the overlay placed and sampled as it
 * goes. DOWN records the starting window and finger positions and shows the overlay. MOVE shifts
 * the window by the finger's travel, offsets the drawn icon near screen edges, tracks whether the
 * handle sits on the overlay, and flips the overlay between top and bottom. UP removes the overlay
 * or fires the click listener. Unless the controller is locked, UP also resets the controller's
 * selection and starts a background tree walk at the handle centre. Shared state is read and
 * written directly on the controller's fields.
 */
package app.measure.overlay;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * ACTION_DOWN / ACTION_MOVE / ACTION_UP state machine that drags the
 * Layout Measure handle, updates the overlay anchor position, and
 * starts a tree walk followed by {@link MeasureOverlay#measureAsync} on release.
 */
public class DragTouchListener implements View.OnTouchListener {

    public final MeasureController owner;
    public final View handleView;
    public final WindowManager.LayoutParams params;
    public final int touchSlop;
    public float startRawX;
    public float startRawY;
    public int startX;
    public int startY;
    /** True when the handle overlaps the overlay anchor. */
    public boolean onAnchor;
    /**
     * Screen position of the handle window. It is filled in place on each move and read at the
     * start of the next event.
     */
    public int[] viewLocation;
    /**
     * Screen position of the overlay view, refreshed on each move for the anchor test.
     */
    public int[] anchorLocation;

    public DragTouchListener(MeasureController owner, View handleView, WindowManager.LayoutParams p) {
        this.owner = owner;
        this.handleView = handleView;
        this.params = p;
        this.touchSlop = ViewConfiguration.get(owner.context).getScaledTouchSlop();
        this.viewLocation = new int[]{0, 0};
        this.anchorLocation = new int[]{0, 0};
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This is the centre of the 200×200 handle plus the icon's current offset, taken from the
        // location stored by the previous move. Example: a handle at (300, 500) with no offset
        // gives (400, 600).
        int drawX = this.viewLocation[0] + 100 + (int) ((DraggableImageView) this.handleView).offsetX;
        int drawY = this.viewLocation[1] + 100 + (int) ((DraggableImageView) this.handleView).offsetY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The window position and raw finger position at touch-down are the base that each
                // MOVE adds its travel to.
                this.startX = this.params.x;
                this.startY = this.params.y;
                this.startRawX = event.getRawX();
                this.startRawY = event.getRawY();
                this.owner.overlayView.setVisibility(View.VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                // ACTION_UP: releasing on the anchor (onAnchor) removes the overlay. Otherwise a
                // release within touch slop on both axes counts as a click.
                if (this.onAnchor) {
                    this.owner.removeOverlay(v, true);
                } else if (!(this.owner.clickListener == null || Math.abs(this.startRawX - event.getRawX()) > this.touchSlop || Math.abs(this.startRawY - event.getRawY()) > this.touchSlop)) {
                    this.owner.clickListener.onClick(v);
                }
                // This runs whether the release removed the overlay, counted as a click, or
                // neither.
                MeasureController.samplePixel(this.owner, this.viewLocation);
                // When unlocked, the selection fields are cleared before the walk, so
                // UpdateSizeLabelsTask sees a null parentSnapshot if the walk sets none. The walk
                // runs on the io scheduler, and UpdateSizeLabelsTask runs when it completes.
                if (!this.owner.locked) {
                    this.owner.parentSnapshot = null;
                    this.owner.selectedPath = "";
                    this.owner.selectedIndex = -1;
                    this.owner.measureItems.clear();
                    DetectLongestStringAction detectAction = new DetectLongestStringAction(this.owner, drawX, drawY);
                    Completable.create(detectAction).subscribeOn(Schedulers.io()).subscribe(new UpdateSizeLabelsTask(this.owner));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The window position is the down position plus the finger's total travel.
                // Example: startX 200 with rawX moving from 500 to 560 gives x 260.
                this.params.x = this.startX + ((int) (event.getRawX() - this.startRawX));
                this.params.y = this.startY + ((int) (event.getRawY() - this.startRawY));
                DraggableImageView draggableImageView = (DraggableImageView) this.handleView;
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Inside the 100-pixel margins the icon is drawn centred. Near an edge it is
                // offset by how far the finger passes the margin. Example: rawX 40 gives offsetX
                // -60. With rightBound 1080, rawX 1030 gives offsetX 50.
                if (rawX >= 100.0f && rawY >= draggableImageView.topBound + 100 && rawX <= draggableImageView.rightBound - 100 && rawY <= draggableImageView.bottomBound - 100) {
                    // It redraws only when an offset was set, so moves in the middle of the screen
                    // skip invalidate.
                    if (!(draggableImageView.offsetY == 0.0f && draggableImageView.offsetX == 0.0f)) {
                        draggableImageView.offsetX = 0.0f;
                        draggableImageView.offsetY = 0.0f;
                        draggableImageView.invalidate();
                    }
                } else {
                    // Each axis is zeroed inside its margins, made negative past the low margin
                    // and positive past the high one. The top margin counts from topBound:
                    // topBound 60 and rawY 120 give offsetY -(100 - 60) = -40.
                    if (rawX >= 100.0f) {
                        if (rawX <= draggableImageView.rightBound - 100) {
                            draggableImageView.offsetX = 0.0f;
                        }
                    } else {
                        draggableImageView.offsetX = -(100.0f - rawX);
                    }
                    if (rawY >= draggableImageView.topBound + 100) {
                        if (rawY <= draggableImageView.bottomBound - 100) {
                            draggableImageView.offsetY = 0.0f;
                        }
                    } else {
                        draggableImageView.offsetY = -(100.0f - (rawY - ((float) draggableImageView.topBound)));
                    }
                    if (rawX > ((float) (draggableImageView.rightBound - 100))) {
                        draggableImageView.offsetX = rawX - ((float) (draggableImageView.rightBound - 100));
                    }
                    if (rawY > ((float) (draggableImageView.bottomBound - 100))) {
                        draggableImageView.offsetY = rawY - ((float) (draggableImageView.bottomBound - 100));
                    }
                    draggableImageView.invalidate();
                }
                // The stored locations are refreshed after the layout update. They feed the anchor
                // test and the next event's drawX and drawY.
                this.owner.windowManager.updateViewLayout(this.handleView, this.params);
                this.handleView.getLocationOnScreen(this.viewLocation);
                this.owner.overlayView.getLocationOnScreen(this.anchorLocation);
                int handleX = this.viewLocation[0];
                int handleY = this.viewLocation[1];
                int anchorX = this.anchorLocation[0];
                int anchorY = this.anchorLocation[1];
                // onAnchor is true when the handle's top-left lies within 60 px of the overlay's
                // top-left on both axes.
                if (handleX < anchorX - 60 || handleX > anchorX + 60 || handleY < anchorY - 60 || handleY > anchorY + 60) {
                    this.onAnchor = false;
                } else {
                    this.onAnchor = true;
                }
                MeasureController current = this.owner;
                // If the handle centre is in the lower half, the overlay goes to the top. Otherwise
                // it goes to the bottom.
                if (drawY > current.screenHeight / 2) {
                    current.overlayParams.gravity = Gravity.TOP;
                } else {
                    current.overlayParams.gravity = Gravity.BOTTOM;
                }
                current.windowManager.updateViewLayout(current.overlayView, current.overlayParams);
                MeasureController.samplePixel(this.owner, this.viewLocation);
                return true;
            // Cancel is consumed with no change, so onAnchor and the overlay keep their state from
            // the last move.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                // Other actions are left unconsumed.
                return false;
        }
    }
}
