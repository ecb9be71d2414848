package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The heart chart of a time without readings: a flat line drawn from left to right once it is
 * shown (a worker thread moves it; HeartChartNoDataHandler redraws).
 */
public class HeartChartNoData extends View implements Runnable {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler refreshHandler = new HeartChartNoDataHandler(this);
    /** How much of the line is drawn, 0 to 100. */
    private volatile int drawn;

    public HeartChartNoData(Context context) {
        this(context, null);
    }

    public HeartChartNoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach draws the line again from the start.
        drawn = 0;
        new Thread(this).start();
    }

    /** Moves the line's end a step every 5 ms. */
    @Override
    public void run() {
        // 100 steps of 5 ms take about half a second.
        for (int i = 1; i <= 100; i++) {
            drawn = i;
            // Goes through the handler because this runs on the worker thread, not the UI thread.
            refreshHandler.sendEmptyMessage(0x1234);
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                // An interrupt leaves the line drawn as far as it had got.
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Raised by one stroke width so the line is not cut off at the bottom.
        float y = getHeight() - linePaint.getStrokeWidth();
        // For example, 40 on a 500 px view draws 200 px.
        canvas.drawLine(0, y, getWidth() * drawn / 100f, y, linePaint);
    }
}
