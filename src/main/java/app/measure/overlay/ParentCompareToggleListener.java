/*
 * On click, flips the controller's compareParent flag, swaps the button drawable and toasts the
 * new state. When AppFlags.bullEyeDisabled is set, it only shows a warning toast and changes
 * nothing. After a flip, SetCompareModeAction writes the new mode into the overlay and rebuilds
 * its labels on the io scheduler. InvalidateLabelsTask then redraws and refreshes the four labels
 * on the main thread.
 */
package app.measure.overlay;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppFlags;
import vn.dordera.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Toggles parent-compare; warns via toast when {@link AppFlags#bullEyeDisabled} is set. */
public final class ParentCompareToggleListener implements View.OnClickListener {
    public final MeasureController owner;

    /** @param owner measure controller */
    public ParentCompareToggleListener(MeasureController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MeasureController controller = owner;
        // The early return leaves the flag, the button and the overlay untouched.
        if (AppFlags.bullEyeDisabled) {
            Toast toast = Toast.makeText(controller.context,
                    R.string.not_allow_this_mode_in_2_bull_eye,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        ImageButton button = controller.compareParentButton;
        // The icon is chosen from the value of compareParent before the flip, as on the lock button.
        int icon = !controller.compareParent ? 2131165370 : 2131165371;
        button.setBackground(controller.context.getDrawable(icon));
        controller.compareParent = !controller.compareParent;
        Toast toast =
                Toast.makeText(controller.context, controller.compareParent
                        ? R.string.compare_parent_on : R.string.compare_parent_off,
                        Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        MeasureOverlay measureView = controller.measureView;
        // The mode and label views are captured here on the click thread. The views are only
        // touched by InvalidateLabelsTask, which observeOn moves to the main thread, as Android
        // view updates require.
        boolean compareMode = controller.compareParent;
        TextView leftWidth =
                (TextView) controller.overlayView.findViewById(R.id.width_left);
        TextView leftHeight =
                (TextView) controller.overlayView.findViewById(R.id.height_left);
        TextView rightWidth =
                (TextView) controller.overlayView.findViewById(R.id.width_right);
        TextView rightHeight =
                (TextView) controller.overlayView.findViewById(R.id.height_right);
        Completable.create(new SetCompareModeAction(measureView, compareMode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InvalidateLabelsTask(measureView, leftWidth,
                        leftHeight, rightWidth,
                        rightHeight));
    }
}
