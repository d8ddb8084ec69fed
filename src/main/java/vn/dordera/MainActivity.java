/*
 * Swaps one screen at a time into nav_host from the three navigation buttons and loads the shared
 * banner. It also carries the steps that start measuring. Back from the overlay permission screen,
 * it checks accessibility. When the capture request is granted, it starts PickerService and the
 * projection, then tells permissionCallback.
 */
package vn.dordera;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.capture.AccessibilityChecker;
import app.capture.ScreenCapture;
import app.feedback.ResultCallback;
import app.feedback.ViewHolder;
import vn.dordera.ui.home.HomeFragment;
import vn.dordera.ui.services.PickerService;
import vn.dordera.ui.slideshow.SlideshowFragment;
import vn.dordera.ui.tools.ToolsFragment;

/** Hosts the home, examples and settings screens and the ad banner; receives the permission results. */
public class MainActivity extends AppCompatActivity {
    /** Told when the screen capture request is granted. */
    public AccessibilityChecker.AccessibilityCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_home).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.nav_examples).setOnClickListener(v -> show(new SlideshowFragment()));
        findViewById(R.id.nav_settings).setOnClickListener(v -> show(new ToolsFragment()));
        // Only on a fresh start. After recreation the fragment manager restores the shown screen,
        // and adding another one would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
        // The holder is static and shared, and it is replaced on each onCreate, so it always
        // points at this activity's banner.
        ViewHolder.instance = new ViewHolder();
        ViewHolder.instance.view = findViewById(R.id.banner);
        ViewHolder.instance.view.loadAd(new ResultCallback(ViewHolder.instance, null));
    }

    private void show(Fragment fragment) {
        // With replace, the previous screen in nav_host is dropped, and no back stack entry is
        // added.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host, fragment).commit();
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by fully qualified class name and returns false when no listed service matches.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells AccessibilityChecker's callback when the accessibility service is connected; else opens
     * the accessibility settings, and the service tells the callback once the user turns it on.
     */
    public void checkAccessibility() {
        AccessibilityChecker checker = AccessibilityChecker.getInstance();
        if (checker.accessibilityEnabled) {
            if (checker.callback != null) {
                checker.callback.onResult(true);
            }
        } else {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }

    /** Brings this activity back to the front, e.g. from the accessibility settings. */
    public void restartActivity() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenCapture capture = ScreenCapture.getInstance();
        if (requestCode == 70) {
            // back from the overlay permission screen
            if (Settings.canDrawOverlays(this)) {
                // The chain only moves on when overlays are now allowed. A refusal ends it here.
                checkAccessibility();
            }
        } else if (requestCode == capture.requestCode && resultCode == RESULT_OK) {
            // The foreground service is started before startProjection, because newer Android
            // needs a running foreground service while a media projection is created.
            ContextCompat.startForegroundService(this, new Intent(this, PickerService.class));
            capture.startProjection(resultCode, data);
            // The callback hears true even when startProjection returned early because
            // getMediaProjection gave null.
            if (permissionCallback != null) {
                permissionCallback.onResult(true);
            }
        }
    }
}
