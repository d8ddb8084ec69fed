/*
 * Opens the settings screen after the package manager is made to report the store installer and
 * the application's onCreate is run again, which unlocks the screen. pick drives a chip's colour
 * dialog: it checks that the field starts with the chip's text, types the new value, presses OK
 * and returns the field's error, where null means the value was accepted. The tests then check
 * that the ColorPalette saved in PrefsStore, the chip and MeasureView's static colours agree.
 */
package vn.dordera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppFlags;
import app.geometry.PrefsStore;
import app.measure.overlay.MeasureView;
import app.model.ColorPalette;

/** The settings screen unlocked by a Play install, found by the app's own installer check. */
public class SettingsTest extends RobolectricBase {

    @Before
    public void openUnlockedSettings() {
        // The installer must be set before onCreate runs again, because the unlock is decided
        // there.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        launch();
        tap(R.id.nav_settings);
    }

    private ColorPalette stored() {
        // Null means no palette has been saved yet.
        return PrefsStore.getInstance().getValue("PREF_APP_SETTING", ColorPalette.class, null);
    }

    private Chip chip(int id) {
        return activity.findViewById(id);
    }

    /** Opens the picker of a chip, types the text and presses OK; returns the field's error. */
    private CharSequence pick(int chipId, String hex) {
        tap(chipId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout field = dialog.findViewById(R.id.outlinedTextField);
        EditText edit = field.getEditText();
        assertEquals(chip(chipId).getText().toString(), edit.getText().toString());
        edit.setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return field.getError();
    }

    @Test
    public void colourPickerStoresOnlySixHexDigits() {
        // A non-hex digit or an empty field sets an error, and nothing is saved.
        assertNotNull(pick(R.id.color_vertical_margin, "12345g"));
        assertNotNull(pick(R.id.color_vertical_margin, ""));
        assertNull(stored());
        assertNull(pick(R.id.color_vertical_margin, "123456"));
        // An accepted value is stored with full alpha, so "123456" becomes 0xff123456.
        assertEquals(0xff123456, stored().orange);
        assertEquals(0xff123456, chip(R.id.color_vertical_margin).getChipBackgroundColor().getDefaultColor());
        assertEquals(0xff123456, MeasureView.colorDeepOrange);
        // Saving a second colour keeps the first one in the stored palette.
        pick(R.id.color_same_level_rectangle, "00aa00");
        assertEquals(0xff123456, stored().orange);
        assertEquals(0xff00aa00, stored().cyan);
        // Reopening settings rebuilds the chips from the stored palette.
        tap(R.id.nav_settings);
        assertEquals("123456", chip(R.id.color_vertical_margin).getText().toString());
        assertEquals("00aa00", chip(R.id.color_same_level_rectangle).getText().toString());
    }

    @Test
    public void resetPutsBackDefaultColoursAndNames() {
        pick(R.id.color_parent_rectangle, "0000ff");
        // Reset asks for confirmation first; its positive button restores the default name "red"
        // and 0xffff0000 in the chip, the store and MeasureView.
        tap(R.id.reset_setting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("red", chip(R.id.color_parent_rectangle).getText().toString());
        assertEquals(0xffff0000, chip(R.id.color_parent_rectangle).getChipBackgroundColor().getDefaultColor());
        assertEquals(0xffff0000, stored().red);
        assertEquals(0xffff0000, MeasureView.colorRed);
    }

    @Test
    public void compareSwitchIsStoredAndRestoredAtStart() {
        // The switch sets AppFlags.bullEyeDisabled; after the flag is cleared, onCreate restores
        // it from the saved preference.
        tap(R.id.click_to_compare);
        assertTrue(AppFlags.bullEyeDisabled);
        AppFlags.bullEyeDisabled = false;
        app.onCreate();
        assertTrue(AppFlags.bullEyeDisabled);
        tap(R.id.nav_settings);
        assertTrue(((SwitchMaterial) activity.findViewById(R.id.click_to_compare)).isChecked());
    }

    @Test
    public void unitIsStoredAndFollowedByHome() {
        // The chosen unit is saved, reselected when settings reopens, and read by home when it is
        // shown again.
        tap(R.id.pixel);
        tap(R.id.nav_settings);
        assertTrue(((RadioButton) activity.findViewById(R.id.pixel)).isChecked());
        tap(R.id.nav_home);
        assertEquals("Screen info (width x height): px", text(R.id.unit));
        tap(R.id.nav_settings);
        tap(R.id.dp);
        tap(R.id.nav_home);
        assertEquals("Screen info (width x height): dp", text(R.id.unit));
    }
}
