/*
 * Takes the top-left point of the preview area and shows what was sampled. A 128×128 crop of the
 * source bitmap goes into the preview button, the sampled colour becomes the swatch background,
 * and its hex string is set on both the left and right labels.
 */
package app.measure.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageButton;
import android.widget.TextView;

import app.color.ColorUtils;
import vn.dordera.R;

import io.reactivex.functions.Consumer;

/** Captures the owner, source bitmap and sampled color for preview thumbnail. */
public final class PreviewConsumer implements Consumer<Point> {
    public final MeasureController owner;
    public final Bitmap source;
    public final int color;

    /**
     * @param owner measure controller
     * @param source source bitmap
     * @param color sampled ARGB color
     */
    public PreviewConsumer(MeasureController owner, Bitmap source, int color) {
        this.owner = owner;
        this.source = source;
        this.color = color;
    }

    @Override
    public final void accept(Point point) {
        MeasureController controller = owner;
        // The point must leave 128 pixels to the right and below inside source, or createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap =
                Bitmap.createBitmap(source, point.x, point.y, 128, 128);
        ((ImageButton) controller.overlayView.findViewById(R.id.preview_image))
                .setImageBitmap(bitmap);
        // The swatch and both labels show the same colour value.
        controller.overlayView.findViewById(R.id.preview_color)
                .setBackgroundColor(color);
        ((TextView) controller.overlayView.findViewById(R.id.left))
                .setText(ColorUtils.toHexString(color));
        ((TextView) controller.overlayView.findViewById(R.id.right))
                .setText(ColorUtils.toHexString(color));
    }
}
