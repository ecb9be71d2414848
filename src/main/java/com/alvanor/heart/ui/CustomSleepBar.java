package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One night's sleep as a bar per stage segment, left to right in time, with the fall-asleep and
 * wake-up times under its ends. A segment's height tells its stage: deep (3) tallest, light (4)
 * lower, awake (1) lowest; its top lies at 1/4, 1/3 or 2/3 of the bar area's height. Touching the
 * bar drives the marker listener.
 */
public class CustomSleepBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Minutes from the night's start to each segment's end. */
    private int[] yScale;
    /** Each segment's stage. */
    private int[] yTypes;
    private String startTime = "";
    private String endTime = "";
    private OnPullListener onMarkView;

    public CustomSleepBar(Context context) {
        this(context, null);
    }

    public CustomSleepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.rgb(0x90, 0xa4, 0xae));
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setyScale(int[] yScale) {
        this.yScale = yScale;
    }

    public void setyTypes(int[] yTypes) {
        this.yTypes = yTypes;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        invalidate();
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        invalidate();
    }

    /**
     * The marker's listener: onPulling(minute from the night's start under the finger, bar area
     * height) when a finger goes down, onPullStart(the same) as it moves, onPullRelease when it
     * lifts. A bar with no sleep ignores touches.
     */
    public void setOnMarkView(OnPullListener onMarkView) {
        this.onMarkView = onMarkView;
    }

    /** Minutes the night lasts; 0 when there is nothing to draw. */
    private int total() {
        // Every draw and touch path depends on this being 0 when either array is missing or the
        // scale is empty. The last entry is taken as the whole night, so yScale must rise from
        // left to right.
        return yScale == null || yTypes == null || yScale.length == 0 ? 0 : yScale[yScale.length - 1];
    }

    /** Height of the bars, above the times. */
    private float barAreaHeight() {
        // Leaves 1.6 text sizes at the bottom for the two times.
        return getHeight() - textPaint.getTextSize() * 1.6f;
    }

    private static float topFraction(int type) {
        switch (type) {
            case 3:
                return 1f / 4f;
            case 4:
                return 1f / 3f;
            default:
                return 2f / 3f;
        }
    }

    private static int color(int type) {
        switch (type) {
            case 3:
                return Color.rgb(0x39, 0x49, 0xab);
            case 4:
                return Color.rgb(0x79, 0x86, 0xcb);
            default:
                return Color.rgb(0xff, 0xb7, 0x4d);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = barAreaHeight();
        int total = total();
        if (total > 0) {
            int from = 0;
            // Only pairs present in both arrays are drawn; extra entries in the longer array are
            // ignored.
            for (int i = 0; i < Math.min(yScale.length, yTypes.length); i++) {
                barPaint.setColor(color(yTypes[i]));
                // Spans from the previous segment's end to this one's. For example, at width 600
                // and total 480, minutes 120 to 240 cover x 150 to 300.
                canvas.drawRect(getWidth() * (float) from / total, height * topFraction(yTypes[i]),
                        getWidth() * (float) yScale[i] / total, height, barPaint);
                from = yScale[i];
            }
        }
        canvas.drawText(startTime, 0, getHeight() - textPaint.descent(), textPaint);
        // Right-aligns the wake-up time against the view's edge.
        canvas.drawText(endTime, getWidth() - textPaint.measureText(endTime), getHeight() - textPaint.descent(), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int total = total();
        // The width check keeps the division below from dividing by zero.
        if (onMarkView == null || total <= 0 || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Clamping x to the view keeps the minute within 0 to total when the finger strays
        // outside. For example, at width 600 and total 480, x 300 gives minute 240.
        float scale = Math.max(0, Math.min(event.getX(), getWidth())) / getWidth() * total;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture, so later moves and the lift
                // still arrive here.
                getParent().requestDisallowInterceptTouchEvent(true);
                onMarkView.onPulling(scale, barAreaHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                onMarkView.onPullStart(scale, barAreaHeight());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onMarkView.onPullRelease();
                break;
        }
        // Consuming the down event is what makes the move and up events arrive at this view.
        return true;
    }
}
