package app.model;

/** Named colours. */
public class ColorPalette {
    /** Opaque red. */
    public int red = 0xffff0000;

    /** Opaque cyan. */
    public int cyan = 0xff00bcd4;

    /** Opaque purple. */
    public int purple = 0xff9c27b0;

    /** Opaque deep orange. */
    public int orange = 0xffff5722;

    /** Opaque green. */
    public int green = 0xff00ff00;

    /** Opaque indigo. */
    public int indigo = 0xff3f51b5;

    /** Opaque black. */
    public int black = 0xff000000;
}
