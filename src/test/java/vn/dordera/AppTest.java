/*
 * Robolectric tests that drive MainActivity through the base class helpers launch, tap and idle.
 * They check navigation and the home screen after going to the background and back. They check
 * that each example opens its picture and how the banner callback handles an error. They also
 * check that the settings stay locked, while the bull's-eye colour still reaches the picker
 * service's handle.
 */
package vn.dordera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppFlags;
import app.feedback.ResultCallback;
import app.feedback.ViewHolder;
import app.measure.overlay.DraggableImageView;
import c.k.b.a_2;
import c.k.b.g_2;
import c.k.b.x;
import vn.dordera.ui.services.PickerService;

/** App start, navigation, examples, ad banner and the locked settings (no Play install here). */
public class AppTest extends RobolectricBase {

    @Test
    public void startsOnHomeReachesEachScreenAndGoesToTheBackground() {
        launch();
        assertNotNull(app.gson);
        assertFalse(AppFlags.trialMode);
        // Expects density 2, so one dp is two pixels in this setup.
        assertEquals(2f, app.density, 0f);
        assertNotNull(activity.findViewById(R.id.fab));
        tap(R.id.nav_examples);
        assertNotNull(activity.findViewById(R.id.ei1));
        tap(R.id.nav_settings);
        assertNotNull(activity.findViewById(R.id.color_bulls_eye));
        tap(R.id.nav_home);
        assertNotNull(activity.findViewById(R.id.fab));
        // the user leaves to measure another app, then comes back
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        started.pause().stop().restart().start().resume();
        assertNotNull(started.get().findViewById(R.id.fab));
    }

    @Test
    public void examplesOpenTheirPictures() {
        launch();
        tap(R.id.nav_examples);
        // The two arrays are paired by index: the i-th example item must open a dialog whose
        // picture comes from the i-th drawable.
        int[] items = {R.id.ei1, R.id.ei2, R.id.ei3};
        int[] pictures = {R.drawable.screen, R.drawable.screen_parent, R.drawable.screen_compare_2_click};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            // Reads the dialog's view as an ImageView and compares the resource its drawable was
            // created from.
            ImageView picture = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void bannerShowsReceivedAdAndOnlyReportsAnError() {
        launch();
        // The activity's own banner is only checked for visibility. The rest uses a separate
        // holder, hidden beforehand.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        ViewHolder holder = new ViewHolder();
        holder.view = new g_2(activity, null);
        holder.view.setVisibility(View.GONE);
        boolean[] retried = {false};
        x error = new x(c.k.b.y.m.a_2.ERROR, "no fill");
        // The same error goes to two callbacks: one with a listener that records the retry, one
        // with null, and the null one must not throw.
        new ResultCallback(holder, v -> retried[0] = true).a(new a_2(), error);
        new ResultCallback(holder, null).a(new a_2(), error);
        assertTrue(retried[0]);
        // The hidden view stays hidden after the error, so an error never shows the banner.
        assertEquals(View.GONE, holder.view.getVisibility());
    }

    @Test
    public void settingsLockedWithoutPlayInstall() {
        launch();
        tap(R.id.nav_settings);
        RadioButton dp = activity.findViewById(R.id.dp);
        // The dp unit is preselected and, like pixel and click to compare, disabled while locked.
        assertTrue(dp.isChecked());
        assertFalse(dp.isEnabled());
        assertFalse(activity.findViewById(R.id.pixel).isEnabled());
        assertFalse(activity.findViewById(R.id.click_to_compare).isEnabled());
        tap(R.id.color_distance);
        // The distance colour chip opens no dialog while locked, unlike the bull's-eye chip in the
        // next test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Native graphics mode makes the canvas hold real pixels, so the handle's drawn colour can be
     * read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bullsEyeColourWhileLockedTintsTheHandle() {
        launch();
        tap(R.id.nav_settings);
        tap(R.id.color_bulls_eye);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.outlinedTextField)).getEditText().setText("00FF00");
        // OK goes through ColorConfirmListener: 00FF00 is six hex digits, and OR with the alpha
        // byte gives 0xff00ff00.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work before the service is created.
        idle();
        // The service is created after the change, so its handle must already carry the new
        // colour.
        PickerService picker = Robolectric.setupService(PickerService.class);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ((DraggableImageView) picker.controller.handleView).icon.draw(new Canvas(drawn));
        // Pixel (100, 100) is the middle of the 200 by 200 canvas and must be the opaque green
        // chosen above.
        assertEquals(0xff00ff00, drawn.getPixel(100, 100));
    }
}
