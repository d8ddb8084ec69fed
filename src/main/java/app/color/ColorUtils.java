package app.color;

/** Colour formatting. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour as #RRGGBB, alpha left out. */
    public static String toHexString(int color) {
        return String.format("#%06X", color & 0xffffff);
    }
}
