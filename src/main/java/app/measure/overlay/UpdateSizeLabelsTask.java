package app.measure.overlay;

import android.widget.TextView;

import java.util.List;

import app.capture.MeasureResult;
import app.model.Measurement;
import vn.dordera.R;

import io.reactivex.functions.Action;

/** Refreshes the measurement labels once the tree walk has completed. */
public final class UpdateSizeLabelsTask implements Action {
    public final MeasureController owner;

    /** @param owner measure controller */
    public UpdateSizeLabelsTask(MeasureController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MeasureController controller = owner;
        MeasureResult.MeasureSnapshot snapshot = controller.parentSnapshot;
        // The drag listener clears parentSnapshot before each walk, so null means the walk set no
        // snapshot. The labels then keep their previous text.
        if (snapshot != null) {
            MeasureOverlay measureView = controller.measureView;
            List<Measurement> items =
                    controller.measureItems;
            String path = controller.selectedPath;
            TextView leftWidth =
                    (TextView) controller.overlayView.findViewById(R.id.width_left);
            TextView leftHeight =
                    (TextView) controller.overlayView.findViewById(R.id.height_left);
            TextView rightWidth =
                    (TextView) controller.overlayView.findViewById(R.id.width_right);
            TextView rightHeight =
                    (TextView) controller.overlayView.findViewById(R.id.height_right);
            // The label views are looked up on every run rather than cached, so the current
            // overlayView is always used.
            measureView.measureAsync(items, path, leftWidth, leftHeight,
                    rightWidth, rightHeight);
        }
    }
}
