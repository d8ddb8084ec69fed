package app.config;

/**
 * Global boolean flags read across the service components.
 *
 * bullEyeDisabled  true → parent-compare is not allowed
 */
public class AppFlags {
    /**
     * When true, parent-compare toggling is refused and compare lists keep at most one match.
     */
    public static boolean bullEyeDisabled = false;
    public static boolean trialMode = false;
}
