/*
 * Action that fills the overlay's four width and height labels and then invalidates it, so the
 * redraw comes after the new text. It touches views, so it must run on the main thread.
 */
package app.measure.overlay;

import android.widget.TextView;

import io.reactivex.functions.Action;

/** Refreshes the four labels, then invalidates the overlay. */
public final class RefreshLabelsTask implements Action {
    public final MeasureOverlay owner;
    public final TextView widthLeft;
    public final TextView heightLeft;
    public final TextView widthRight;
    public final TextView heightRight;

    /** Overlay plus the four measurement label views. */
    public RefreshLabelsTask(MeasureOverlay owner, TextView widthLeft,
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
        // The order is the reverse of InvalidateLabelsTask, which invalidates first.
        view.updateTextViews(widthLeft, heightLeft, widthRight,
                heightRight);
        view.invalidate();
    }
}
