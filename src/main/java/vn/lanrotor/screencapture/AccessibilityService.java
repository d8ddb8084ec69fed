/*
 * Accessibility service that caches the latest active-window root and exposes itself through a
 * static instance. Each event refreshes the cache on a new thread. getRootNode wraps the cached
 * root, or a fresh query when none is cached, in a MeasureResult. Connecting and destruction
 * report true or false to AccessibilityChecker's callback and set its accessibilityEnabled flag.
 */
package vn.lanrotor.screencapture;

import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.capture.AccessibilityChecker;
import app.capture.MeasureResult;

public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    public static final String LOG_TAG = AccessibilityService.class.getCanonicalName();

    public static AccessibilityService instance;
    /**
     * Volatile because event threads write it and other threads read it. It is only ever set to
     * non-null values, so it may still hold an earlier window's root.
     */
    public volatile AccessibilityNodeInfo rootNode;


    @Override
    public void onInterrupt() {

    }

    public MeasureResult getRootNode() {

        // A local copy, so the null check and the use see the same node even if an event thread
        // replaces the field meanwhile.
        AccessibilityNodeInfo rootNode = this.rootNode;
        if (rootNode == null)
            rootNode = super.getRootInActiveWindow();

        if (rootNode == null) return null;

        return new MeasureResult(rootNode);
    }


    @Override
    public void onAccessibilityEvent(final AccessibilityEvent accessibilityEvent) {

        instance = this;

        // One thread is started per event. A null root leaves the previous cached node in place.
        Thread t = new Thread(() -> {

            AccessibilityNodeInfo rootInActiveWindow;

            try {
                rootInActiveWindow = super.getRootInActiveWindow();
                if (rootInActiveWindow != null) {
                    rootNode = rootInActiveWindow;
                }
            } catch (Exception e) {
                Log.e("Exception", e.getLocalizedMessage());
            }

        });
        t.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy");
        if (AccessibilityChecker.getInstance().callback != null)
            AccessibilityChecker.getInstance().callback.onResult(false);
        AccessibilityChecker.getInstance().accessibilityEnabled = false;
        // disableSelf is available only from API level 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.disableSelf();
        instance = null;
    }


    @Override
    public void onServiceConnected() {
        Log.e(LOG_TAG, "onServiceConnected: ");
        super.onServiceConnected();
        if (AccessibilityChecker.getInstance().callback != null)
            AccessibilityChecker.getInstance().callback.onResult(true);
        AccessibilityChecker.getInstance().accessibilityEnabled = true;
        instance = this;
    }
}
