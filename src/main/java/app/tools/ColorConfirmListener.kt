package app.tools

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputLayout
import vn.dordera.ui.tools.ToolsFragment

/** On OK, six hex digits become an opaque colour for the selected chip; anything else saves nothing. */
class ColorConfirmListener(private val fragment: ToolsFragment, private val layout: TextInputLayout) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val text = layout.editText?.text.toString()
        if (fragment.hexColorPattern!!.matcher(text).matches()) {
            ToolsFragment.setSelectedColor(fragment, Integer.parseInt(text, 16) or -0x1000000)
        }
    }
}
