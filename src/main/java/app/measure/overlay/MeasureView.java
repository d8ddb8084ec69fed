package app.measure.overlay;

import app.model.ColorPalette;

/** Drawing colours of the measuring overlay; the settings screen changes them. */
public final class MeasureView {
    /** Vertical margins. */
    public static int colorDeepOrange = 0xffff5722;
    /** Horizontal margins. */
    public static int colorPurple = 0xff9c27b0;
    /** The selected node. */
    public static int colorIndigo = 0xff3f51b5;
    /** The partner on the same level. */
    public static int colorCyan = 0xff00bcd4;
    /** The parent. */
    public static int colorRed = 0xffff0000;
    /** The distances. */
    public static int colorGreen = 0xff00ff00;

    private MeasureView() {
    }

    public static void applySettings(ColorPalette palette) {
        colorDeepOrange = palette.orange;
        colorPurple = palette.purple;
        colorIndigo = palette.indigo;
        colorCyan = palette.cyan;
        colorRed = palette.red;
        colorGreen = palette.green;
    }
}
