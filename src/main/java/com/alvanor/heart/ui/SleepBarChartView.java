package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The nights of a month as labelled bars of sleep time, with each night's score as a dot above;
 * it scrolls sideways, and a tap on a bar tells the listener its index.
 */
public class SleepBarChartView extends View {
    /** How far the bars are moved right of their start; 0 or less. */
    float scrollOffset;
    private SleepBarItem[] items = new SleepBarItem[0];
    private float[] points = new float[0];
    private int max = 1;
    private int leftMoving;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float slot;
    private float downX;
    private float lastX;
    private VelocityTracker tracker;
    private SleepBarChartScroller scroller;

    public SleepBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slot = 36 * getResources().getDisplayMetrics().density;
    }

    /** Sleep scores (0 to 100) of the nights, drawn as dots. */
    public void setPoints(float[] points) {
        this.points = points;
        invalidate();
    }

    /** Scrolls so that the bar at the index is the first one shown. */
    public void setCurrentTime(int index) {
        // The offset is negative because bars move left. At density 2 a slot is 72 px, so index 3
        // gives -216 before it is held to range.
        scrollOffset = -index * slot;
        constrainOffset();
    }

    /** Shows the items; bars are measured against max or the largest value, whichever is more. */
    public void setItems(SleepBarItem[] items, int max) {
        this.items = items;
        this.max = max;
        constrainOffset();
        invalidate();
    }

    public void setOnItemSelectListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** The farthest, in pixels, the bars may scroll left. */
    public void setLeftMoving(int leftMoving) {
        this.leftMoving = leftMoving;
        constrainOffset();
    }

    /** Keeps the bars from scrolling past either end or further left than leftMoving. */
    void constrainOffset() {
        // The leftmost allowed offset brings the last bar to the right edge, but goes no further
        // left than -leftMoving. For example, width 720 and 30 slots of 72 px give 720 - 2160 =
        // -1440, and leftMoving 1000 turns that into -1000. When all bars fit, or leftMoving is 0,
        // it is 0 and nothing scrolls.
        float least = Math.max(-leftMoving, Math.min(0, getWidth() - items.length * slot));
        scrollOffset = Math.max(least, Math.min(0, scrollOffset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        // Every event, the press included, goes to the tracker so the release velocity covers the
        // whole drag.
        tracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops a fling that is still running.
                if (scroller != null) {
                    scroller.running = false;
                }
                downX = event.getX();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getX() - lastX;
                lastX = event.getX();
                constrainOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release within touch slop of the press counts as a tap; a longer drag flings.
                if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Undoing the scroll finds the slot under the finger. For example, x 100,
                    // offset -216 and slot 72 give 316 / 72 = 4.
                    int index = (int) ((event.getX() - scrollOffset) / slot);
                    if (index < items.length && listener != null) {
                        listener.onValueChanged(index);
                    }
                } else {
                    // Pixels per second to pixels per 20 ms frame of the scroller.
                    tracker.computeCurrentVelocity(20);
                    scroller = new SleepBarChartScroller(this, tracker.getXVelocity());
                    new Thread(scroller).start();
                }
                // The tracker lives for one gesture; the next press obtains a new one.
                tracker.recycle();
                tracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float top = 24 * density;
        float bottom = getHeight() - 20 * density;
        // Full is never below 1, so scale never divides by zero even with no items or all-zero
        // values.
        float full = Math.max(max, 1);
        for (SleepBarItem item : items) {
            full = Math.max(full, item.value);
        }
        float scale = (bottom - top) / full;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < items.length; i++) {
            float x = scrollOffset + slot * i + slot / 2;
            // Bars more than one slot off either edge are not drawn.
            if (x < -slot || x > getWidth() + slot) {
                continue;
            }
            paint.setColor(Color.rgb(0x5c, 0x6b, 0xc0));
            canvas.drawRect(x - slot / 4, bottom - items[i].value * scale, x + slot / 4, bottom, paint);
            // A score of 0, or a night past the end of points, gets no dot.
            if (i < points.length && points[i] > 0) {
                paint.setColor(Color.rgb(0xff, 0xb3, 0x00));
                // Scores are capped at 100: 100 sits at top, 50 halfway between top and bottom.
                canvas.drawCircle(x, bottom - (bottom - top) * Math.min(points[i], 100) / 100, 3 * density, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(items[i].label, x, getHeight() - 5 * density, paint);
        }
    }
}
