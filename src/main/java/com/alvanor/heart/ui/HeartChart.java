/*
 * setData copies the rates, raises dataVersion and starts a loader thread. The chart draws only
 * what is in shownData and shownIndexes, which are copy-on-write lists so onDraw on the UI thread
 * can read them while another thread adds to them. onDraw pairs the i-th shown rate with the i-th
 * sample index, so the two lists must grow in step. Each onDraw also advances the fade of the four
 * paints.
 */
package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A line chart of heart rates that reveals every fifth sample from left to right
 * (HeartChartDataLoader, on a worker thread) and fades in while it does. Rates of 0 are no reading
 * and break the line; the highest rate is marked.
 */
public class HeartChart extends View {

    /**
     * Rates are clamped to 40..200 before scaling, so 40 or less sits on the bottom line and 200
     * or more at the top.
     */
    private static final int MIN_RATE = 40;
    private static final int MAX_RATE = 200;

    List<Integer> heartData;
    final List<Integer> shownData = new CopyOnWriteArrayList<Integer>();
    final List<Integer> shownIndexes = new CopyOnWriteArrayList<Integer>();
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Raised by each setData, so a loader still running on older data stops. */
    volatile int dataVersion;
    final Handler refreshHandler = new HeartChartRefreshHandler(this);

    public HeartChart(Context context) {
        this(context, null);
    }

    public HeartChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0xe7, 0x4c, 0x3c));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        fillPaint.setColor(Color.rgb(0xf5, 0xb7, 0xb1));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(11 * density);
        markPaint.setColor(Color.rgb(0xc0, 0x39, 0x2b));
    }

    /** Shows these rates, revealing them anew. */
    public void setData(List<Integer> data) {
        // Copying the list means later changes to the caller's list cannot alter what is drawn.
        heartData = data == null ? null : new ArrayList<Integer>(data);
        dataVersion++;
        new Thread(new HeartChartDataLoader(this)).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fades run before the early return, so they keep progressing even while nothing has
        // been revealed yet.
        fadeIn(linePaint);
        fadeIn(fillPaint);
        fadeIn(labelPaint);
        fadeIn(markPaint);
        List<Integer> data = heartData;
        // Taking the smaller size avoids reading past one list while the other has already grown.
        int count = Math.min(shownData.size(), shownIndexes.size());
        if (data == null || count == 0) {
            return;
        }
        float top = labelPaint.getTextSize() * 2;
        float bottom = getHeight() - labelPaint.getTextSize();
        // Spacing is set by the full data length, so a partial reveal fills only the left part.
        // With a single sample the spacing is 0 and the point sits at x = 0.
        float step = data.size() > 1 ? getWidth() / (float) (data.size() - 1) : 0;
        Path line = new Path();
        Path fill = new Path();
        boolean open = false;
        float lastX = 0;
        float markX = -1;
        float markY = 0;
        int max = 0;
        for (int i = 0; i < count; i++) {
            int rate = shownData.get(i);
            float x = shownIndexes.get(i) * step;
            // A zero rate closes the current fill area down to the baseline and makes the next
            // reading start a new segment.
            if (rate <= 0) {
                if (open) {
                    fill.lineTo(lastX, bottom);
                    fill.close();
                }
                open = false;
                continue;
            }
            // For example, rate 120 gives (120 - 40) / 160 = 0.5, halfway between top and bottom,
            // and rate 30 is raised to 40, giving 0.
            float level = (Math.min(Math.max(rate, MIN_RATE), MAX_RATE) - MIN_RATE) / (float) (MAX_RATE - MIN_RATE);
            float y = bottom - (bottom - top) * level;
            if (open) {
                line.lineTo(x, y);
                fill.lineTo(x, y);
            } else {
                line.moveTo(x, y);
                // Each fill segment starts on the baseline, so its area closes straight down to
                // the bottom.
                fill.moveTo(x, bottom);
                fill.lineTo(x, y);
                open = true;
            }
            lastX = x;
            // The strict comparison keeps the first sample of the highest rate as the marked one.
            if (rate > max) {
                max = rate;
                markX = x;
                markY = y;
            }
        }
        if (open) {
            fill.lineTo(lastX, bottom);
            fill.close();
        }
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(line, linePaint);
        if (markX >= 0) {
            canvas.drawCircle(markX, markY, linePaint.getStrokeWidth() * 2, markPaint);
            // The label's x is capped two text sizes from the right edge, so a peak near the end
            // stays readable.
            canvas.drawText(String.valueOf(max), Math.min(markX, getWidth() - labelPaint.getTextSize() * 2),
                    markY - labelPaint.getTextSize() / 2, labelPaint);
        }
    }

    /** Raises the paint's alpha a step per frame until it is opaque. */
    private void fadeIn(Paint paint) {
        // Each call below 255 adds 25 and schedules another frame 16 ms later, so redraws continue
        // only while some paint is still translucent. From 0, ten calls reach 250 and the eleventh
        // reaches 255.
        if (paint.getAlpha() < 255) {
            paint.setAlpha(Math.min(255, paint.getAlpha() + 25));
            postInvalidateDelayed(16);
        }
    }
}
