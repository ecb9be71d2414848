/*
 * Draws a day of per-minute heart rates as 24 stacked rows, each with its hour label, a line
 * through that hour's minutes and their whole-number average. setData swaps a fresh copy into the
 * volatile data field and sends message 0x1234 to the handler built around this view. onDraw reads
 * that field once, so a swap from another thread cannot change the list during a draw. onMeasure
 * asks for 24 row heights.
 */
package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of per-minute heart rates (1440 values, as HeartRateHourStore.getHeartRateHours gives them)
 * drawn as a list of hourly charts: a row per hour with its label, its minutes as a line (0 is no
 * reading and breaks the line) and its average. setData may be called from any thread.
 */
public class HeartChartList extends View {

    private static final int HOURS = 24;
    /**
     * Rates are clamped into MIN_RATE..MAX_RATE before scaling, so out-of-range readings sit on
     * the row's bottom or top edge instead of spilling into neighbouring rows.
     */
    private static final int MIN_RATE = 40;
    private static final int MAX_RATE = 200;

    private volatile List<Integer> data = new ArrayList<Integer>();
    private final Handler refreshHandler = new HeartChartListHandler(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final float rowHeight;
    private final float padding;

    public HeartChartList(Context context) {
        this(context, null);
    }

    public HeartChartList(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 36 * density;
        padding = 8 * density;
        linePaint.setColor(Color.rgb(0xe7, 0x4c, 0x3c));
        linePaint.setStrokeWidth(1.5f * density);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(11 * density);
        gridPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        setBackgroundColor(Color.WHITE);
    }

    /** Takes a copy of the minute values and redraws. */
    public void setData(List<Integer> values) {
        data = new ArrayList<Integer>(values);
        refreshHandler.sendEmptyMessage(0x1234);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * HOURS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One read of the volatile field keeps this whole draw on a single list.
        List<Integer> values = data;
        float labelWidth = padding + labelPaint.measureText("00:00 ") + padding;
        float avgWidth = padding + labelPaint.measureText("000 bpm") + padding;
        // The space left between the label column and the average column; all points of every row
        // are spread across it.
        float chartWidth = getWidth() - labelWidth - avgWidth;
        for (int hour = 0; hour < HOURS; hour++) {
            float top = hour * rowHeight;
            float bottom = top + rowHeight;
            canvas.drawLine(0, bottom - 1, getWidth(), bottom - 1, gridPaint);
            canvas.drawText(String.format("%02d:00", hour), padding, top + rowHeight / 2 + labelPaint.getTextSize() / 3, labelPaint);
            int sum = 0;
            int count = 0;
            float lastX = -1;
            float lastY = 0;
            // The second bound ends the loop at the list's end, so a list shorter than 1440 leaves
            // the later hours without a line or average.
            for (int minute = 0; minute < 60 && hour * 60 + minute < values.size(); minute++) {
                Integer rate = values.get(hour * 60 + minute);
                // A missing or non-positive minute resets lastX, so the next reading starts a new
                // segment rather than joining across the gap.
                if (rate == null || rate <= 0) {
                    lastX = -1;
                    continue;
                }
                sum += rate;
                count++;
                // Minute 0 falls on the chart's left edge and minute 59 on its right edge.
                float x = labelWidth + chartWidth * minute / 59f;
                // For example, 120 bpm gives (120 - 40) / 160 = 0.5, 30 gives 0 and 250 gives 1.
                float level = (Math.min(Math.max(rate, MIN_RATE), MAX_RATE) - MIN_RATE) / (float) (MAX_RATE - MIN_RATE);
                // Keeps a 4-pixel margin inside the row at both ends of the scale.
                float y = bottom - 4 - (rowHeight - 8) * level;
                if (lastX >= 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                } else {
                    // A reading with no point just before it gets a dot, so a lone minute still
                    // shows.
                    canvas.drawCircle(x, y, linePaint.getStrokeWidth(), linePaint);
                }
                lastX = x;
                lastY = y;
            }
            if (count > 0) {
                // Integer division truncates, so a sum of 215 over 3 readings shows "71 bpm".
                String average = (sum / count) + " bpm";
                canvas.drawText(average, getWidth() - padding - labelPaint.measureText(average),
                        top + rowHeight / 2 + labelPaint.getTextSize() / 3, labelPaint);
            }
        }
    }
}
