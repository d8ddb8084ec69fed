package app.measure.overlay;

import android.view.View;

/** Calls {@link MeasureController#hideAll()} on click. */
public final class ResetClickListener implements View.OnClickListener {
    public final MeasureController owner;

    /** @param owner measure controller */
    public ResetClickListener(MeasureController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Behaves exactly like CloseClickListener, so both buttons end in hideAll.
        owner.hideAll();
    }
}
