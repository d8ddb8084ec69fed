/*
 * Lets the user view and change the colors and unit preferences of the measuring overlay, keeping
 * them in PrefsStore and pushing color changes to MeasureView. onViewCreated reads the stored
 * ColorPalette, paints the chips and wires each control to a listener. A color chip click opens
 * showColorPicker, which records the chip in selectedChip. The dialog's confirm listener then
 * reaches setSelectedColor, which writes one palette field back and reapplies the palette. The
 * reset row writes a fresh ColorPalette and restores every chip and the MeasureView colors
 * directly.
 */
package vn.dordera.ui.tools

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import app.config.AppFlags
import app.geometry.PrefsStore
import app.measure.overlay.MeasureView
import app.model.ColorPalette
import app.tools.ColorBullsEyeListener
import app.tools.ColorConfirmListener
import app.tools.HexTextWatcher
import app.tools.ToolsViewModel
import app.ui.MainFragment
import vn.dordera.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class ToolsFragment : MainFragment() {
    /**
     * Compiled in onCreateView, so it is set before any picker dialog can open. It accepts exactly
     * six hex digits in either case: "1a2B3c" matches, while "#1a2b3c" and "1a2b3" do not.
     */
    var hexColorPattern: Pattern? = null
    var hexColorMatcher: Matcher? = null
    /**
     * Must be assigned by showColorPicker before setSelectedColor reads it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var selectedChip: Chip

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Stores the switch state under PREF_CLICK_TO_COMPARE and mirrors it into
     * AppFlags.bullEyeDisabled, so the stored value and the in-memory flag change together.
     * onViewCreated later reads the flag back to restore the switch.
     */
    private object CompareCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                PrefsStore.getInstance().putValue("PREF_CLICK_TO_COMPARE", true)
                AppFlags.bullEyeDisabled = true
            } else {
                AppFlags.bullEyeDisabled = false
                PrefsStore.getInstance().putValue("PREF_CLICK_TO_COMPARE", false)
            }
        }
    }

    /**
     * A true value under PREF_UNIT_SELECTED means pixels and false means dp; onViewCreated reads
     * the same key with a false default. The constructor is private, so the two companion
     * instances are the only ones.
     */
    private class UnitClickListener private constructor(private val unit: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (unit) {
                pixelUnit -> PrefsStore.getInstance().putValue("PREF_UNIT_SELECTED", true)
                dpUnit -> PrefsStore.getInstance().putValue("PREF_UNIT_SELECTED", false)
                else -> throw NullPointerException()
            }
        }

        companion object {
            private const val pixelUnit = 0
            private const val dpUnit = 1
            internal val pixelListener = UnitClickListener(pixelUnit)
            internal val dpListener = UnitClickListener(dpUnit)
        }
    }

    /**
     * The index chooses which chip the picker edits. The order 0 to 5 must match the indices
     * passed at the setOnClickListener calls in onViewCreated, where 3 is the same-level chip and
     * 4 is the parent chip. The bulls-eye chip uses its own listener instead.
     */
    private class ColorChipClickListener(private val index: Int, private val fragment: ToolsFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_vertical_margin)
                )
                1 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_horizontal_margin)
                )
                2 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_selected_rectangle)
                )
                3 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_same_level_rectangle)
                )
                4 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_parent_rectangle)
                )
                5 -> showColorPicker(
                    fragment,
                    fragment.requireView().findViewById<Chip>(R.id.color_distance)
                )
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        ViewModelProviders.of(this).get(ToolsViewModel::class.java)

        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_tools, container, false)
        // and pattern for validation
        hexColorPattern = Pattern.compile("^([A-Fa-f0-9]{6})$")
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorPalette = PrefsStore.getInstance().getValue(
            "PREF_APP_SETTING",
            ColorPalette::class.java,
            ColorPalette()
        )

        // The bulls-eye chip is set up before the trial check, so it is clickable and shows its
        // stored color in both branches.
        val bullsEye = requireView().findViewById<Chip>(R.id.color_bulls_eye)
        bullsEye.setOnClickListener(ColorBullsEyeListener(this))
        // A chip keeps its layout text and color when the stored value equals the constant the
        // reset writes for it. Otherwise the label is the hex digits after the alpha pair:
        // 0xFF123456 gives "ff123456", and substring(2, 8) gives "123456".
        if (colorPalette.black != -0x1000000) {
            requireView().findViewById<Chip>(R.id.color_bulls_eye).text = Integer.toHexString(colorPalette.black).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_bulls_eye).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.black))
        }

        // When trial mode is off, the method stops here. The switch and unit radios are disabled
        // and dp is shown as checked, but no listener is attached, so the stored unit is left as
        // it is. The six other chips and the reset row get no listeners.
        if (!AppFlags.trialMode) {

            requireView().findViewById<SwitchMaterial>(R.id.click_to_compare).isEnabled = false

            requireView().findViewById<RadioButton>(R.id.dp).isChecked = true
            requireView().findViewById<RadioButton>(R.id.dp).isEnabled = false
            requireView().findViewById<RadioButton>(R.id.pixel).isEnabled = false
            return
        }

        // The same stored-versus-reset check and label derivation as for the bulls-eye chip,
        // applied to each of the six overlay colors.
        if (colorPalette.orange != -0xa8de) {
            requireView().findViewById<Chip>(R.id.color_vertical_margin).text = Integer.toHexString(colorPalette.orange).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_vertical_margin).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.orange))
        }
        if (colorPalette.purple != -0x63d850) {
            requireView().findViewById<Chip>(R.id.color_horizontal_margin).text = Integer.toHexString(colorPalette.purple).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_horizontal_margin).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.purple))
        }
        if (colorPalette.indigo != -0xc0ae4b) {
            requireView().findViewById<Chip>(R.id.color_selected_rectangle).text = Integer.toHexString(colorPalette.indigo).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_selected_rectangle).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.indigo))
        }
        if (colorPalette.red != -0x10000) {
            requireView().findViewById<Chip>(R.id.color_parent_rectangle).text = Integer.toHexString(colorPalette.red).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_parent_rectangle).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.red))
        }
        if (colorPalette.cyan != -0xff432c) {
            requireView().findViewById<Chip>(R.id.color_same_level_rectangle).text = Integer.toHexString(colorPalette.cyan).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_same_level_rectangle).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.cyan))
        }
        if (colorPalette.green != -0xff0100) {
            requireView().findViewById<Chip>(R.id.color_distance).text = Integer.toHexString(colorPalette.green).substring(2, 8)
            requireView().findViewById<Chip>(R.id.color_distance).setChipBackgroundColor(ColorStateList.valueOf(colorPalette.green))
        }

        // The switch is restored before its listener is attached at the next step, so setting
        // isChecked here does not write the preference again.
        if (AppFlags.bullEyeDisabled) {
            requireView().findViewById<SwitchMaterial>(R.id.click_to_compare).isChecked = true
        }

        requireView().findViewById<SwitchMaterial>(R.id.click_to_compare).setOnCheckedChangeListener(CompareCheckedListener)

        // The boxed Boolean class is passed so the store can return the nullable wrapper type; an
        // absent key yields false, which checks dp.
        val isPixel = PrefsStore.getInstance().getValue("PREF_UNIT_SELECTED", Boolean::class.javaObjectType, false)
        if (isPixel) {
            requireView().findViewById<RadioButton>(R.id.pixel).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.dp).isChecked = true
        }

        // Click listeners, not checked-change listeners, so only a user tap writes the unit; the
        // programmatic isChecked calls above do not.
        requireView().findViewById<RadioButton>(R.id.pixel).setOnClickListener(UnitClickListener.pixelListener)
        requireView().findViewById<RadioButton>(R.id.dp).setOnClickListener(UnitClickListener.dpListener)

        requireView().findViewById<Chip>(R.id.color_vertical_margin).setOnClickListener(ColorChipClickListener(0, this))
        requireView().findViewById<Chip>(R.id.color_horizontal_margin).setOnClickListener(ColorChipClickListener(1, this))
        requireView().findViewById<Chip>(R.id.color_selected_rectangle).setOnClickListener(ColorChipClickListener(2, this))
        requireView().findViewById<Chip>(R.id.color_same_level_rectangle).setOnClickListener(ColorChipClickListener(3, this))
        requireView().findViewById<Chip>(R.id.color_parent_rectangle).setOnClickListener(ColorChipClickListener(4, this))
        requireView().findViewById<Chip>(R.id.color_distance).setOnClickListener(ColorChipClickListener(5, this))

        val resetSetting = requireView().findViewById<LinearLayout>(R.id.reset_setting)

        // The reset only runs after the user confirms in the dialog; cancel just dismisses it.
        resetSetting.setOnClickListener {
            val builder = AlertDialog.Builder(mActivity)
            builder.setMessage(R.string.reset_message)
                .setNegativeButton(R.string.cancel, DismissDialogListener)
                .setPositiveButton(
                    "OK",
                    DialogInterface.OnClickListener { _, _ ->
                        // restore the default labels
                        requireView().findViewById<Chip>(R.id.color_vertical_margin).text = "orange"
                        // The chips show color names rather than hex digits after a reset;
                        // onViewCreated shows hex only when a stored value differs from these
                        // constants.
                        requireView().findViewById<Chip>(R.id.color_horizontal_margin).text = "purple"
                        requireView().findViewById<Chip>(R.id.color_selected_rectangle).text = "indigo"
                        requireView().findViewById<Chip>(R.id.color_same_level_rectangle).text = "cyan"
                        requireView().findViewById<Chip>(R.id.color_parent_rectangle).text = "red"
                        requireView().findViewById<Chip>(R.id.color_distance).text = "green"
                        requireView().findViewById<Chip>(R.id.color_bulls_eye).text = "black"

                        // Each background constant here matches the value onViewCreated compares
                        // against for the same chip, so a reset chip shows its layout default
                        // again on the next visit.
                        requireView().findViewById<Chip>(R.id.color_vertical_margin)
                            .setChipBackgroundColor(
                                ColorStateList.valueOf(
                                    -0xa8de
                                )
                            )
                        requireView().findViewById<Chip>(R.id.color_horizontal_margin)
                            .setChipBackgroundColor(
                                ColorStateList.valueOf(
                                    -0x63d850
                                )
                            )
                        requireView().findViewById<Chip>(R.id.color_selected_rectangle)
                            .setChipBackgroundColor(
                                ColorStateList.valueOf(
                                    -0xc0ae4b
                                )
                            )
                        requireView().findViewById<Chip>(R.id.color_same_level_rectangle)
                            .setChipBackgroundColor(
                                ColorStateList.valueOf(
                                    -0xff432c
                                )
                            )
                        requireView().findViewById<Chip>(R.id.color_parent_rectangle)
                            .setChipBackgroundColor(
                                ColorStateList.valueOf(
                                    -0x10000
                                )
                            )
                        requireView().findViewById<Chip>(R.id.color_distance).setChipBackgroundColor(
                            ColorStateList.valueOf(-0xff0100)
                        )
                        requireView().findViewById<Chip>(R.id.color_bulls_eye).setChipBackgroundColor(
                            ColorStateList.valueOf(-0x1000000)
                        )

                        // A new ColorPalette replaces the stored one, and the MeasureView colors
                        // are assigned directly rather than through applySettings.
                        PrefsStore.getInstance().putValue("PREF_APP_SETTING", ColorPalette())
                        MeasureView.colorDeepOrange = -0xa8de
                        MeasureView.colorPurple = -0x63d850
                        MeasureView.colorIndigo = -0xc0ae4b
                        MeasureView.colorCyan = -0xff432c
                        MeasureView.colorRed = -0x10000
                        MeasureView.colorGreen = -0xff0100
                    }
                )
                .create()
                .show()
        }
    }

    companion object {

        /**
         * selectedChip is set first so that setSelectedColor, reached through the dialog's confirm
         * listener, knows which palette field to change. The edit field starts with the chip's
         * current label, so a chip showing "123456" opens with those digits. The watcher and the
         * confirm listener both receive the fragment and this TextInputLayout, which ties them to
         * the same input.
         */
        internal fun showColorPicker(fragment: ToolsFragment, view: Chip) {
            fragment.selectedChip = view

            val builder = AlertDialog.Builder(fragment.mActivity)
            // Get the layout inflater
            val inflater = fragment.requireActivity().layoutInflater

            // Inflated with a null parent because the dialog view has no container until
            // builder.setView attaches it.
            val alertView = inflater.inflate(R.layout.dialog_select_color, null)
            val hexLayout = alertView.findViewById<TextInputLayout>(R.id.outlinedTextField)

            hexLayout.editText?.setText(fragment.selectedChip.text)

            hexLayout.editText?.addTextChangedListener(HexTextWatcher(fragment, hexLayout))

            builder.setView(alertView)
                .setNegativeButton(R.string.cancel, DismissDialogListener)
                .setPositiveButton("OK", ColorConfirmListener(fragment, hexLayout))
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Reloads the palette from PrefsStore on each call, so a change builds on the latest saved
         * colors rather than on a copy held by the fragment. Only the field matching
         * selectedChip's id changes. If the id matches none of the seven chips, the palette is
         * saved unchanged, but the chip is still repainted.
         */
        internal fun setSelectedColor(fragment: ToolsFragment, color: Int) {

            val colorPalette = PrefsStore.getInstance().getValue(
                "PREF_APP_SETTING",
                ColorPalette::class.java,
                ColorPalette()
            )
            when (fragment.selectedChip.id) {
                R.id.color_vertical_margin -> colorPalette.orange = color
                R.id.color_horizontal_margin -> colorPalette.purple = color
                R.id.color_selected_rectangle -> colorPalette.indigo = color
                R.id.color_same_level_rectangle -> colorPalette.cyan = color
                R.id.color_parent_rectangle -> colorPalette.red = color
                R.id.color_distance -> colorPalette.green = color
                R.id.color_bulls_eye -> colorPalette.black = color
            }

            //to save shared preference for future settings
            PrefsStore.getInstance().putValue("PREF_APP_SETTING", colorPalette)
            // Only the chip's background is updated here; its label keeps whatever text it already
            // had.
            fragment.selectedChip.setChipBackgroundColor(ColorStateList.valueOf(color))

            // update color to drawers
            MeasureView.applySettings(colorPalette)
        }
    }
}
