/*
 * Drives MainActivity's home screen under Robolectric through the launch, tap and idle helpers of
 * RobolectricBase, checking the screen info, the button's capture start and stop flow, the help
 * dialogs and the accessibility service's reports. startCapture walks the permission chain in the
 * order the activity needs it: overlay permission already held, accessibility settings opened, the
 * service connected, and the projection result delivered, after which PickerService must be the
 * next started service. Capture tests reach the picker's MeasureController and count its windows
 * in the shadow window manager. ScreenCapture, BackgroundHandler and AccessibilityChecker are
 * singletons that carry state between calls, so some tests drain the background looper before
 * reading the projection.
 */
package vn.dordera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Stream;

import app.capture.AccessibilityChecker;
import app.capture.BackgroundHandler;
import app.capture.ScreenCapture;
import app.geometry.PrefsStore;
import app.measure.overlay.MeasureController;
import vn.dordera.ui.services.PickerService;
import vn.lanrotor.screencapture.AccessibilityService;

/** Home screen: screen info, starting and stopping capture, help dialogs; the accessibility service. */
public class HomeTest extends RobolectricBase {

    /** How many of the overlay's three windows are shown. */
    private int overlayWindows(MeasureController controller) {
        // Reads the views the shadow window manager holds as added windows, so a view taken off
        // the screen no longer counts.
        List<?> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // Checks the three controller views against that list: 3 means the whole overlay is up, 0
        // means none of it is.
        return (int) Stream.of(controller.handleView, controller.overlayView, controller.measureView).filter(views::contains).count();
    }

    /** FAB with overlays allowed, the user turns the service on, grants the projection; the picker starts. */
    private ServiceController<PickerService> startCapture() {
        // Granting overlay permission first lets the FAB skip the overlay dialog covered by
        // fabAsksForOverlayPermissionFirst and go straight to accessibility settings.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        tap(R.id.fab);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, lastStarted().getAction());
        // Connecting the service moves the flow on; idle lets the main looper run the posted work
        // that asks for the projection.
        Robolectric.setupService(AccessibilityService.class).onServiceConnected();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The projection request must use code 69; closeWhileSettingsShownEndsTheProjection
        // delivers a result under the same code.
        assertEquals(69, request.requestCode);
        // The result intent carries a Binder under EXTRA_MEDIA_PROJECTION, the extra a projection
        // grant arrives in.
        Intent grant = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, grant);
        idle();
        assertEquals(PickerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records startService, so the test builds and creates its own
        // PickerService to get a live controller.
        return Robolectric.buildService(PickerService.class).create();
    }

    @Test
    public void screenInfoInDpThenPx() {
        launch();
        // The xhdpi qualifier gives density 2, so every dp figure is the pixel figure halved.
        assertEquals("Screen info (width x height): dp", text(R.id.unit));
        assertEquals(app.screenWidth / 2 + " x " + app.screenHeight / 2, text(R.id.usable_screen));
        assertEquals(app.realScreenSize.x / 2 + " x " + app.realScreenSize.y / 2, text(R.id.screen_size));
        // xhdpi is 320 dpi with a scale of 2.0, which the two density fields show.
        assertEquals("320.0", text(R.id.tv_density));
        assertEquals("2.0", text(R.id.tv_density_metric));
        // The unit preference is read when the activity launches, so the px texts appear only
        // after the second launch.
        PrefsStore.getInstance().putValue("PREF_UNIT_SELECTED", true);
        launch();
        assertEquals("Screen info (width x height): px", text(R.id.unit));
        assertEquals(app.screenWidth + " x " + app.screenHeight, text(R.id.usable_screen));
    }

    @Test
    public void fabAsksForOverlayPermissionFirst() {
        launch();
        tap(R.id.fab);
        // Without overlay permission the FAB opens a dialog, and its negative button is the one
        // that leads to the overlay settings request checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(70, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The permission must be granted before the result comes back, so that the result handler
        // goes on to accessibility settings.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void startCaptureRunsThePickerAndFabReadsStop() {
        MeasureController controller = startCapture().get().controller;
        assertNotNull(ScreenCapture.getInstance().projection);
        assertEquals(activity.getString(R.string.stop_capture), text(R.id.fab));
        // All three overlay windows (handle, panel, measure view) are shown once the picker runs.
        assertEquals(3, overlayWindows(controller));
    }

    @Test
    public void stopCaptureFromFab() {
        MeasureController controller = startCapture().get().controller;
        tap(R.id.fab);
        // Stopping finishes on the BackgroundHandler looper, so that looper must be drained before
        // the projection reads as null.
        shadowOf(BackgroundHandler.getInstance().getHandler().getLooper()).idle();
        assertNull(ScreenCapture.getInstance().projection);
        assertEquals(activity.getString(R.string.start_capture), text(R.id.fab));
        assertEquals(0, overlayWindows(controller));
        assertEquals(PickerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void resetOrCloseButtonEndsCapture() {
        ServiceController<PickerService> picker = startCapture();
        MeasureController controller = picker.get().controller;
        // Reset only takes the overlay windows down, and the service keeps running; close then
        // stops PickerService.
        controller.overlayView.findViewById(R.id.reset).performClick();
        assertEquals(0, overlayWindows(controller));
        controller.overlayView.findViewById(R.id.close).performClick();
        assertEquals(PickerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The FAB goes back to start only after the service is destroyed and the main looper has
        // run.
        picker.destroy();
        idle();
        assertEquals(activity.getString(R.string.start_capture), text(R.id.fab));
    }

    @Test
    public void closeWhileSettingsShownEndsTheProjection() {
        MeasureController controller = startCapture().get().controller;
        tap(R.id.nav_settings);
        // a projection grant that arrives now finds no home view to update
        activity.onActivityResult(69, Activity.RESULT_OK, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder()));
        // Close still ends the projection while the settings screen replaces home.
        controller.overlayView.findViewById(R.id.close).performClick();
        shadowOf(BackgroundHandler.getInstance().getHandler().getLooper()).idle();
        assertNull(ScreenCapture.getInstance().projection);
    }

    @Test
    public void closeAfterSettingsThenHomeTurnsFabBackToStart() {
        ServiceController<PickerService> picker = startCapture();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PickerService.class);
        // The ActivityManager shadow reports PickerService as running, so returning to home shows
        // the stop label rather than start.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        tap(R.id.nav_settings);
        tap(R.id.nav_home);
        assertEquals(activity.getString(R.string.stop_capture), text(R.id.fab));
        picker.get().controller.overlayView.findViewById(R.id.close).performClick();
        picker.destroy();
        idle();
        assertEquals(activity.getString(R.string.start_capture), text(R.id.fab));
    }

    @Test
    public void helpDialogShowsItsPicture() {
        launch();
        tap(R.id.help_enable_service);
        // The help dialog's view is the ImageView, and its drawable must come from the hep_service
        // resource.
        ImageView picture = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(R.drawable.hep_service, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void badPerformanceOkOpensAppDetails() {
        launch();
        tap(R.id.bad_performance);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gui_quit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for the app's own package as a package: URI.
        assertEquals("package:vn.dordera", details.getDataString());
    }

    @Test
    public void accessibilityServiceReportsStateAndKeepsRoot() throws InterruptedException {
        // A one-element array lets the callback lambda write a result the test can read.
        boolean[] working = {false};
        AccessibilityChecker checker = AccessibilityChecker.getInstance();
        // The callback is set before the service connects so that onServiceConnected reports true
        // to it.
        checker.callback = result -> working[0] = result;
        AccessibilityService service = Robolectric.setupService(AccessibilityService.class);
        service.onServiceConnected();
        assertTrue(working[0] && checker.accessibilityEnabled);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setBoundsInScreen(new Rect(0, 0, 10, 20));
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain());
        // The root node is stored asynchronously, so the test polls up to 200 times at 10 ms,
        // about two seconds, until it appears.
        for (int i = 0; i < 200 && service.rootNode == null; i++) {
            Thread.sleep(10);
        }
        assertSame(root, service.rootNode);
        // getRootNode wraps the stored node and carries its screen bounds.
        assertEquals(new Rect(0, 0, 10, 20), AccessibilityService.instance.getRootNode().bounds);
        // onDestroy must report false, clear the enabled flag and drop the static instance.
        service.onDestroy();
        assertFalse(working[0] || checker.accessibilityEnabled);
        assertNull(AccessibilityService.instance);
    }

    @Test
    public void accessibilityServiceWorksWhileHomeIsNotShown() {
        launch();
        // Showing home registers the checker callback; the settings screen then replaces home
        // before the service connects.
        tap(R.id.nav_home);
        assertNotNull(AccessibilityChecker.getInstance().callback);
        tap(R.id.nav_settings);
        AccessibilityService service = Robolectric.setupService(AccessibilityService.class);
        service.onServiceConnected();
        // The service still updates the checker flag and its static instance when home is not
        // shown.
        assertTrue(AccessibilityChecker.getInstance().accessibilityEnabled);
        assertSame(service, AccessibilityService.instance);
        service.onDestroy();
        assertFalse(AccessibilityChecker.getInstance().accessibilityEnabled);
    }
}
