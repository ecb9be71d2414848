/*
 * setProgress hands this view and the target to a new animation. The value then changes through
 * setCurrentProgress or setFinalProgress, and only setFinalProgress sets finished, the flag onDraw
 * reads to decide whether to draw the label.
 */
package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar that fills to a percentage (CustomProgressBarAnimation) and, once full to it,
 * shows the percentage at the end of the filled part.
 */
public class CustomProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private boolean finished;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        barPaint.setColor(Color.rgb(0x4a, 0x90, 0xd9));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    /** Fills the bar from 0 to the percentage. */
    public void setProgress(int target) {
        // Clearing finished hides the old label until the new fill completes.
        finished = false;
        CustomProgressBarAnimation animation = new CustomProgressBarAnimation(this, target);
        animation.setDuration(800);
        startAnimation(animation);
    }

    void setCurrentProgress(int progress) {
        this.progress = progress;
    }

    void setFinalProgress(int progress) {
        this.progress = progress;
        finished = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = finished ? progress + "%" : "";
        // Space for "100%" plus half a text size is always reserved on the right, so the track
        // length stays the same whether or not the label shows.
        float textWidth = textPaint.measureText("100%") + textPaint.getTextSize() / 2;
        float trackWidth = getWidth() - textWidth;
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        // Values above 100 draw a full bar. For example, with a 200 px track and progress 45 the
        // fill ends at 90 px.
        float end = trackWidth * Math.min(progress, 100) / 100f;
        canvas.drawRect(0, top, trackWidth, bottom, trackPaint);
        canvas.drawRect(0, top, end, bottom, barPaint);
        // The label starts a quarter text size past the track's end. Its baseline sits at
        // mid-height plus a third of the text size, which roughly centres the digits vertically.
        canvas.drawText(label, trackWidth + textPaint.getTextSize() / 4,
                getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
    }
}
