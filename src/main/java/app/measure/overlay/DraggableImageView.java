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
     * Edges of the drag area; near them DragTouchListener offsets the drawn icon.
     */
    public int topBound = 0;
    public int bottomBound = 0;
    public int rightBound;

    public DraggableImageView(Context context, Drawable icon, int topBound, int rightBound, int bottomBound, int extra) {
        super(context);
        this.icon = icon;
        this.topBound = topBound;
        this.rightBound = rightBound;
        this.bottomBound = bottomBound;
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
