/*
 * Draws a grey full ring, then a rounded blue arc that starts at the top and sweeps clockwise in
 * proportion to progress. setProgress stores the value and invalidates; onDraw rebuilds the ring's
 * bounds from the current size on each draw.
 */
package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by a percentage of a target; 100 or more fills it.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Package-visible, so a subclass can recolour the filled arc.
     */
    final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 8 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x4a, 0x90, 0xd9));
    }

    /** Sets the percentage reached and redraws. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres the largest square that fits in the view, then insets it by half the stroke so
        // the ring's stroke stays inside the view.
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (progress > 0) {
            // Progress is capped at 100 and divided as a float. For example, 25 sweeps 90 degrees,
            // 33 sweeps 118.8, and 150 fills the ring. Zero or less draws no arc.
            canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100f, false, progressPaint);
        }
    }
}
