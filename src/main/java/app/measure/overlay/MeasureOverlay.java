package app.measure.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Measurement;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Full-screen view over other apps that draws the selected node, its partner and the margins
 * between them, and makes the width and height labels of both.
 */
public class MeasureOverlay extends View {
    /** The selected item first, then its partners; written off the main thread, drawn on it. */
    public final List<Measurement> compareItems = new CopyOnWriteArrayList<>();
    public final List<Measurement> pendingItems = new ArrayList<>();
    public String lastLabel = "";
    /** Pixels per shown unit: 1 for px, the density for dp. */
    public float pixelsPerUnit = 1f;
    public float density = 1f;
    /** Compares with the last item (the parent) instead of the second one. */
    public boolean useLastItem;
    /** Width and height texts of the first item, then of its partner. */
    public volatile String[] labels = {"", "", "", ""};
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];

    public MeasureOverlay(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        textPaint.setTextSize(32f);
    }

    /** Bounds of the first compare item and of its partner, as many as there are. */
    private Rect[] pair() {
        Measurement[] items = compareItems.toArray(new Measurement[0]);
        if (items.length < 2) {
            return items.length == 0 ? new Rect[0] : new Rect[]{items[0].source.bounds};
        }
        return new Rect[]{items[0].source.bounds, items[useLastItem ? items.length - 1 : 1].source.bounds};
    }

    private String inUnit(int pixels) {
        return String.valueOf(Math.round(pixels / pixelsPerUnit));
    }

    public void rebuildLabels() {
        Rect[] pair = pair();
        String[] texts = {"", "", "", ""};
        for (int i = 0; i < pair.length; i++) {
            texts[2 * i] = inUnit(pair[i].width());
            texts[2 * i + 1] = inUnit(pair[i].height());
        }
        labels = texts;
    }

    public void updateTextViews(TextView widthLeft, TextView heightLeft, TextView widthRight, TextView heightRight) {
        String[] texts = labels;
        widthLeft.setText(texts[0]);
        heightLeft.setText(texts[1]);
        widthRight.setText(texts[2]);
        heightRight.setText(texts[3]);
    }

    /** Picks the compare items off the main thread, then shows their labels on it. */
    public void measureAsync(List<Measurement> items, String path, TextView widthLeft, TextView heightLeft,
            TextView widthRight, TextView heightRight) {
        Completable.create(new UpdateItemListAction(this, path, items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshLabelsTask(this, widthLeft, heightLeft, widthRight, heightRight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect[] pair = pair();
        if (pair.length == 0) {
            return;
        }
        // The bounds are screen coordinates.
        getLocationOnScreen(location);
        canvas.translate(-location[0], -location[1]);
        linePaint.setColor(MeasureView.colorIndigo);
        canvas.drawRect(pair[0], linePaint);
        if (pair.length < 2) {
            return;
        }
        Rect a = pair[0];
        Rect b = pair[1];
        linePaint.setColor(useLastItem ? MeasureView.colorRed : MeasureView.colorCyan);
        canvas.drawRect(b, linePaint);
        drawMargins(canvas, MeasureView.colorPurple, a.left, a.right, b.left, b.right, a.centerY(), false);
        drawMargins(canvas, MeasureView.colorDeepOrange, a.top, a.bottom, b.top, b.bottom, a.centerX(), true);
    }

    /**
     * Along one axis: the gap between a and b when they are apart, else the two margins between
     * their edges, drawn at the cross position of a's centre.
     */
    private void drawMargins(Canvas canvas, int color, int aStart, int aEnd, int bStart, int bEnd, int across,
            boolean vertical) {
        if (aStart >= bEnd) {
            drawGap(canvas, color, bEnd, aStart, across, vertical);
        } else if (aEnd <= bStart) {
            drawGap(canvas, color, aEnd, bStart, across, vertical);
        } else {
            drawGap(canvas, color, bStart, aStart, across, vertical);
            drawGap(canvas, color, aEnd, bEnd, across, vertical);
        }
    }

    /** A line from one edge to the other and its length as the distance. */
    private void drawGap(Canvas canvas, int color, int from, int to, int across, boolean vertical) {
        if (from == to) {
            return;
        }
        linePaint.setColor(color);
        textPaint.setColor(MeasureView.colorGreen);
        float middle = (from + to) / 2f;
        String distance = inUnit(Math.abs(to - from));
        if (vertical) {
            canvas.drawLine(across, from, across, to, linePaint);
            canvas.drawText(distance, across + 8, middle, textPaint);
        } else {
            canvas.drawLine(from, across, to, across, linePaint);
            canvas.drawText(distance, middle, across - 8, textPaint);
        }
    }
}
