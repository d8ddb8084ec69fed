/*
 * A TextWatcher that checks the whole field after each edit and sets or clears the field's error.
 */
package app.tools

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import vn.dordera.R
import vn.dordera.ui.tools.ToolsFragment

/** Shows an error on the field unless its text is six hex digits. */
class HexTextWatcher(private val fragment: ToolsFragment, private val layout: TextInputLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The matcher is stored on the fragment and rebuilt for the newest text after each edit.
        // The fragment's pattern must be set before typing starts, or the !! throws.
        fragment.hexColorMatcher = fragment.hexColorPattern!!.matcher(s)
        layout.error = if (fragment.hexColorMatcher!!.matches()) null else fragment.getString(R.string.invalid_hex)
    }
}
