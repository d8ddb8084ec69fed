/*
 * Holds one measured piece of text as passed to the constructor: its string, size, bounds, widths
 * array, paint and line count. Nothing is computed here, and references are stored, not copied.
 */
package app.model;

import android.graphics.Rect;
import android.text.TextPaint;

public class TextLayoutInfo {
    public String text;
    public float textSize;
    public Rect bounds;
    public float[] widths;
    public TextPaint paint;
    public int lineCount;

    public TextLayoutInfo(float[] widths, TextPaint p, int lineCount, String text, float textSize,
            Rect bounds) {
        this.widths = widths;
        this.paint = p;
        this.lineCount = lineCount;
        this.text = text;
        this.textSize = textSize;
        this.bounds = bounds;
    }
}
