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

import java.util.Locale;

/**
 * A row of labelled bars against a dashed goal line (none for a goal of 0) that scrolls sideways
 * when it is wider than the view. A tap tells the listener the bar's index; a selected bar is
 * highlighted, with its caption and value at the top.
 */
public class BarChartView extends View {
    /** How far the bars are moved right of their start; 0 or less. */
    float scrollOffset;
    private BarChartItem[] items = new BarChartItem[0];
    private int max = 1;
    private boolean steps;
    private int selected = -1;
    private String caption;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float slot;
    private float downX;
    private float lastX;
    private VelocityTracker tracker;
    private BarChartScroller scroller;

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each bar gets a 36 dp slot; the bar itself is half as wide.
        slot = 36 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the items against the goal max, scrolled to the last one; steps are shown whole,
     * other values with one decimal.
     */
    public void setItems(BarChartItem[] items, int max, boolean steps) {
        this.items = items;
        this.max = max;
        this.steps = steps;
        selected = -1;
        // Scrolled to the end so the last items show; constrainOffset then limits it to what the
        // width allows.
        scrollOffset = -items.length * slot;
        constrainOffset();
        invalidate();
    }

    public void setOnItemSelectListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Highlights the bar at the index and shows the caption with its value above the chart. */
    public void setSelection(int index, String caption) {
        selected = index;
        this.caption = caption;
        invalidate();
    }

    /** Keeps the bars from scrolling past either end. */
    void constrainOffset() {
        // Range is width - length * slot to 0. Example: width 300 and 20 bars of 36 give -420 to
        // 0. Bars that fit always sit at 0.
        scrollOffset = Math.max(Math.min(0, getWidth() - items.length * slot), Math.min(0, scrollOffset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setItems may run before layout, when the width was 0, so the offset is worked out again
        // for the real width.
        scrollOffset = -items.length * slot;
        constrainOffset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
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
                // A move shorter than the touch slop counts as a tap, not a scroll.
                if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Maps the tap to a slot. Example: offset -420 and x 50 give (50 + 420) / 36 =
                    // bar 13.
                    int index = (int) ((event.getX() - scrollOffset) / slot);
                    if (index < items.length && listener != null) {
                        listener.onValueChanged(index);
                    }
                } else {
                    // Pixels per second to pixels per 20 ms frame of the scroller.
                    tracker.computeCurrentVelocity(20);
                    // Fling speed is measured in pixels per 20 ms.
                    scroller = new BarChartScroller(this, tracker.getXVelocity());
                    new Thread(scroller).start();
                }
                // The tracker lasts one gesture; the next touch obtains a new one.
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
        // The scale reaches at least the goal and at least 1, so empty or all-zero items never
        // divide by zero.
        float full = Math.max(max, 1);
        for (BarChartItem item : items) {
            full = Math.max(full, item.itemValue);
        }
        // 10% headroom: the tallest value fills about 91% of the space between top and bottom.
        float scale = (bottom - top) / (full * 1.1f);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < items.length; i++) {
            float x = scrollOffset + slot * i + slot / 2;
            // Bars more than a slot outside the view are not drawn.
            if (x < -slot || x > getWidth() + slot) {
                continue;
            }
            float y = bottom - items[i].itemValue * scale;
            // Selected is orange, goal reached is green, others blue; max > 0 keeps a goal of 0
            // from turning every bar green.
            paint.setColor(i == selected ? Color.rgb(0xff, 0x98, 0x00)
                    : max > 0 && items[i].itemValue >= max ? Color.rgb(0x43, 0xa0, 0x47) : Color.rgb(0x29, 0xb6, 0xf6));
            canvas.drawRect(x - slot / 4, y, x + slot / 4, bottom, paint);
            if (i == selected) {
                // The caption is left-aligned at the top, then centring is restored for the bar
                // labels.
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(caption + ": " + format(items[i].itemValue), 2 * density, 12 * density, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(items[i].itemType, x, getHeight() - 5 * density, paint);
        }
        // A goal of 0 or less has no line and no label.
        if (max <= 0) {
            return;
        }
        float goalY = bottom - max * scale;
        paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        // 4 dp dashes every 8 dp across the whole width, independent of scrolling.
        for (float x = 0; x < getWidth(); x += 8 * density) {
            canvas.drawRect(x, goalY - density / 2, x + 4 * density, goalY + density / 2, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(format(max), 2 * density, goalY - 3 * density, paint);
    }

    private String format(float value) {
        // Locale.US keeps a dot as the decimal separator in every locale.
        return steps ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
