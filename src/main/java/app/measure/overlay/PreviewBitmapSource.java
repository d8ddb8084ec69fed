package app.measure.overlay;

import android.graphics.Bitmap;
import android.graphics.Point;

/** Clamps an anchor point to fit the 128×128 preview window inside a bitmap. */
public final class PreviewBitmapSource {
    public final int anchorX;
    public final int anchorY;
    public final Bitmap bitmap;

    /**
     * @param anchorX  requested x position in pixels
     * @param anchorY  requested y position in pixels
     * @param bitmap   source bitmap to clamp against
     */
    public PreviewBitmapSource(int anchorX, int anchorY, Bitmap bitmap) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.bitmap = bitmap;
    }

    /** Emits a clamped {@link Point} for preview rendering. */
    public final void subscribe(d.c.a.b.g_2 emitter) {
        // Centres the 128×128 window on the anchor and then clamps it to the bitmap edges.
        // Example: anchor (30, 500) gives (0, 436). Anchor x 1050 on a 1080-wide bitmap gives 986,
        // which is clamped to 952.
        int clampedX = this.anchorX - 64;
        int clampedY = this.anchorY - 64;
        // The bitmap must be at least 128 pixels in each dimension for the clamped origin to stay
        // non-negative.
        if (clampedX < 0) {
            clampedX = 0;
        } else if (clampedX + 128 > this.bitmap.getWidth()) {
            clampedX = this.bitmap.getWidth() - 128;
        }
        if (clampedY < 0) {
            clampedY = 0;
        } else if (clampedY + 128 > this.bitmap.getHeight()) {
            clampedY = this.bitmap.getHeight() - 128;
        }
        Point point = new Point(clampedX, clampedY);
        d.c.a.f.d.b.a_2.a_3 observer = (d.c.a.f.d.b.a_2.a_3) emitter;
        Object current = observer.get();
        d.c.a.f.a.a_2 disposed = d.c.a.f.a.a_2.DISPOSED;
        // The point is delivered only when the state is not already DISPOSED. The state is swapped
        // to DISPOSED before onSuccess, and the previous value is disposed even if onSuccess
        // throws.
        if (current != disposed) {
            d.c.a.c.b_2 previous = (d.c.a.c.b_2) observer.getAndSet(disposed);
            if (previous != disposed) {
                try {
                    observer.a.onSuccess(point);
                } finally {
                    if (previous != null) {
                        previous.dispose();
                    }
                }
            }
        }
    }
}
