package app.tools

import android.view.View
import com.google.android.material.chip.Chip
import vn.dordera.R
import vn.dordera.ui.tools.ToolsFragment

/** Opens the colour picker for the bull's-eye chip, which stays editable in both modes. */
class ColorBullsEyeListener(private val fragment: ToolsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ToolsFragment.showColorPicker(fragment, fragment.requireView().findViewById<Chip>(R.id.color_bulls_eye))
    }
}
