/*
 * Runs once per process at startup. It stores itself in a static instance, creates a shared Gson,
 * and sets AppFlags from the installer package and a stored preference. It then caches the usable
 * screen size, real screen size, status bar height and density in public fields that other
 * components read, so those values are valid only after onCreate has run. The two StopListener
 * slots hold stop callbacks that services and screens register on this object.
 */
package vn.dordera.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.config.AppFlags;
import app.geometry.PrefsStore;

import com.google.gson.Gson;

public class MainApplication extends Application {

    public static MainApplication instance;
    public Gson gson;
    public Point realScreenSize = new Point();
    public float density = 0f;
    public StopListener serviceListener;
    public StopListener stopListener;
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;


    @Override
    public void onCreate() {

        super.onCreate();

        instance = this;
        gson = new Gson();
        {
            try {
                PackageManager pm = getPackageManager();
                String str = pm.getInstallerPackageName(getPackageName());
                // Only a Play Store install turns on trial mode. A null installer name compares
                // false, so unknown installers keep the flag's default.
                if ("com.android.vending".equals(str)) {
                    AppFlags.trialMode = true;
                } else if ("com.amazon.venezia".equals(str)) {
                    // Amazon store: no flags are changed
                }
            } catch (Exception e) {
                Log.e("NameNotFoundException", e.getMessage());
            }
        }


        AppFlags.bullEyeDisabled = PrefsStore.getInstance().getValue("PREF_CLICK_TO_COMPARE", Boolean.class, false);
        Point screenSize = new Point();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize may leave out system decoration areas, while getRealSize below covers the whole
        // display; PickerService compares the two the same way.
        display.getSize(screenSize);
        screenHeight = screenSize.y;
        screenWidth = screenSize.x;
        Log.e("Screen Size", screenSize.x + "/" + screenSize.y);

        display.getRealSize(realScreenSize);
        Log.e("RealSize", realScreenSize.x + "/" + realScreenSize.y);

        // Looks up the platform's internal status_bar_height dimen by name. An id of 0 means it
        // was not found, and the height is then 0.
        @SuppressLint("InternalInsetResource") int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }
        // density starts at 0, so it is read from the display metrics unless it has already been
        // set.
        if (density == 0)
            density = getResources().getDisplayMetrics().density;

        Log.e("DensityMetric", density + "");

        Log.e("StatusHeight", statusBarHeight + "");
    }




    public interface StopListener {
        void onStop();
    }
}
