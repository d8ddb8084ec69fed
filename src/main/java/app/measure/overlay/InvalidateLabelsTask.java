/*
 * Action run after the compare mode changes: it invalidates the overlay first, then fills the four
 * width and height labels. ParentCompareToggleListener delivers it on the main thread once
 * SetCompareModeAction has rebuilt the labels.
 */
package app.measure.overlay;

import android.widget.TextView;

import io.reactivex.functions.Action;

/** Invalidates the overlay, then refreshes the four labels. */
public final class InvalidateLabelsTask implements Action {
    public final MeasureOverlay owner;
    public final TextView widthLeft;
    public final TextView heightLeft;
    public final TextView widthRight;
    public final TextView heightRight;

    /** Overlay plus the four measurement label views. */
    public InvalidateLabelsTask(MeasureOverlay owner, TextView widthLeft,
                                TextView heightLeft, TextView widthRight, TextView heightRight) {
        this.owner = owner;
        this.widthLeft = widthLeft;
        this.heightLeft = heightLeft;
        this.widthRight = widthRight;
        this.heightRight = heightRight;
    }

    @Override
    public final void run() {
        MeasureOverlay view = owner;
        // The order is the reverse of RefreshLabelsTask, which updates the text before
        // invalidating.
        view.invalidate();
        view.updateTextViews(widthLeft, heightLeft, widthRight,
                heightRight);
    }
}
