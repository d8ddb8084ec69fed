/*
 * Base for the Robolectric tests, run with the application Robolectric builds at xhdpi. setUpApp
 * clears the singleton state that tests share, so results don't carry from one test to the next.
 * idle, launch, tap, text and lastStarted are the steps the subclasses use to drive the activity.
 */
package vn.dordera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.capture.AccessibilityChecker;
import app.capture.ScreenCapture;
import app.measure.overlay.MeasureView;
import app.model.ColorPalette;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import vn.dordera.base.MainApplication;
import vn.lanrotor.screencapture.AccessibilityService;

/** Shared setup: the app as Android starts it, on an xhdpi screen (density 2), Rx io run in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public abstract class RobolectricBase {
    protected MainApplication app;
    protected MainActivity activity;

    @Before
    public void setUpApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // io work runs on the calling thread, so its results are ready when a test asserts right
        // after idling; resetRx undoes this after each test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        AccessibilityChecker.getInstance().callback = null;
        AccessibilityChecker.getInstance().accessibilityEnabled = false;
        AccessibilityService.instance = null;
        ScreenCapture.getInstance().bitmap = null;
        // Puts MeasureView's static colours back to the defaults, undoing changes made in
        // SettingsTest.
        MeasureView.applySettings(new ColorPalette());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    protected static void idle() {
        // Runs the main looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a view of the activity and lets the main thread run. */
    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity started last. */
    protected Intent lastStarted() {
        // The shadow removes the intent it returns, so each call consumes one started activity.
        return shadowOf(app).getNextStartedActivity();
    }
}
