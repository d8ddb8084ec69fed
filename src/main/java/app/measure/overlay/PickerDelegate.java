package app.measure.overlay;

import vn.dordera.ui.services.PickerService;

/** Implements {@link MeasureController.ServiceLink} for a {@link PickerService}. */
public final class PickerDelegate implements MeasureController.ServiceLink {
    /**
     * Only holds the picker handle passed to the constructor.
     */
    public final PickerService picker;

    /** @param picker running picker service handle */
    public PickerDelegate(PickerService picker) {
        this.picker = picker;
    }
}
