package app.measure.overlay;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import vn.dordera.R;

/** Toggles the measurement lock; updates the lock button drawable and the flag. */
public final class LockToggleListener implements View.OnClickListener {
    public final MeasureController owner;

    /** @param owner measure controller */
    public LockToggleListener(MeasureController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MeasureController controller = owner;
        ImageButton button = controller.lockButton;
        // The icon is chosen from the value before the flip, so it reflects the state being
        // entered.
        int icon = !controller.locked
                ? 2131165378
                : 2131165377;
        button
                .setBackground(controller.context.getDrawable(icon));
        // While locked is true, releasing the drag handle skips the tree walk, so the current
        // measurement stays.
        controller.locked = !controller.locked;
        Toast toast = Toast.makeText(controller.context,
                controller.locked ? R.string.compare_lock : R.string.compare_lock_off,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,
                0, 0);
        toast.show();
    }
}
