package app.capture;

/** Shared state of the accessibility service: whether it is connected, and who hears of it. */
public class AccessibilityChecker {
    private static final AccessibilityChecker instance = new AccessibilityChecker();

    /** Told when the service connects (true) or is destroyed (false). */
    public BooleanCallback callback;
    public boolean accessibilityEnabled;

    public static AccessibilityChecker getInstance() {
        return instance;
    }

    public interface BooleanCallback {
        void onResult(boolean accessibilityWorking);
    }

    public interface AccessibilityCallback {
        void onResult(boolean granted);
    }
}
