package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * A ring that fills clockwise from the top to a percentage, growing there in a short animation.
 */
public class SleepRoundView extends View {
    /** Degrees of the ring filled now. */
    int progress;
    /** True while the fill animation runs. */
    boolean animating;
    private int color = Color.rgb(0x4c, 0xaf, 0x50);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SleepRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Fills the ring from empty to the percentage (held to 0..100). */
    public void setProgress(int percent) {
        Animation animation = new SleepRoundProgressAnimation(this, percent);
        // The fill grows over 800 ms.
        animation.setDuration(800);
        animation.setAnimationListener(new SleepRoundAnimationListener(this));
        startAnimation(animation);
    }

    /** Sets the fill colour from a colour resource. */
    public void setColor(int colorRes) {
        color = getResources().getColor(colorRes);
        invalidate();
    }

    /** Degrees of ring for a percentage, held to 0..100. */
    int computeProgress(int percent) {
        // The percentage is clamped first, then scaled, and integer division rounds down: 75 gives
        // 270 degrees, 33 gives 118.
        return Math.max(0, Math.min(100, percent)) * 360 / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. The oval is inset by a whole stroke, so half
        // a stroke of space stays around the ring.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float size = Math.min(oval.width(), oval.height());
        // The longer side is shrunk so the ring stays round and centred in a view that is not
        // square.
        oval.inset((oval.width() - size) / 2, (oval.height() - size) / 2);
        paint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color);
        // -90 starts at the top, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, progress, false, paint);
    }
}
