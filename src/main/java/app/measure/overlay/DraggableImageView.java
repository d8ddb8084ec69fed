package app.measure.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Lightweight {@link ImageView} that renders the Layout Measure drag handle. */
@SuppressLint("AppCompatCustomView")
public class DraggableImageView extends ImageView {

    /** Drawable used for the drag handle bitmap. */
    public Drawable icon;

    /** Current horizontal offset applied during drag. */
    public float offsetX;

    /** Current vertical offset applied during drag. */
    public float offsetY = 0.0f;

    /**
     * DragTouchListener uses marginLeft as the top y bound, marginRight as the right x bound and
     * marginTop as the bottom y bound.
     */
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight;

    public DraggableImageView(Context context, Drawable icon, int marginLeft, int marginRight, int marginTop, int extra) {
        super(context);
        this.icon = icon;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offsets move only the drawn icon, not the view's bounds or its window.
        canvas.translate(offsetX, offsetY);
        icon.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is always 200×200 whatever the spec. DragTouchListener adds 100 to the view's
        // screen location to reach the centre.
        setMeasuredDimension(200, 200);
    }
}
