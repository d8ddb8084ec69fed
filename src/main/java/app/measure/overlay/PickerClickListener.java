package app.measure.overlay;

import android.view.View;

import vn.dordera.ui.services.PickerService;

/** Forwards clicks to the picker service. */
public final class PickerClickListener implements View.OnClickListener {
    public final PickerService picker;

    /** @param picker running picker service handle */
    public PickerClickListener(PickerService picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        // Every click shows the same fixed "onClick" toast, whichever view was clicked.
        picker.showToast("onClick");
    }
}
