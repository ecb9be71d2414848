package com.alvanor.heart.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring of I3 bands, whose filled part takes a colour the screen gives.
 */
public class RoundProgressBarI3 extends RoundProgressBar {

    public RoundProgressBarI3(Context context) {
        super(context);
    }

    public RoundProgressBarI3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the colour of the filled part. */
    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        // The new colour shows only after a redraw, so the view is invalidated here.
        invalidate();
    }
}
