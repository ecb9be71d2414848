package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvanor.heart.util.DateUtil2;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A week of sport values as seven bars, Monday first, against a dashed goal line; a bar that
 * reaches the goal is green. A tap tells the listener the day (0 = Monday); a selected bar is
 * highlighted, with its caption and value at the top.
 */
public class DetailSportChart extends View {
    private float[] values = new float[0];
    private int goal = 1;
    private boolean steps;
    private boolean currentWeek;
    private int selected = -1;
    private String caption;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] dayNames;

    public DetailSportChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // Calendar counts Sunday as 1; the chart starts on Monday.
        dayNames = new String[]{names[2], names[3], names[4], names[5], names[6], names[7], names[1]};
    }

    /**
     * Shows a JSON array of the seven day values. Steps are shown whole, other values with one
     * decimal. In the current week the days after today have no bar.
     */
    public void setChartData(String json, int goal, boolean steps, boolean currentWeek) {
        try {
            JSONArray array = new JSONArray(json);
            values = new float[array.length()];
            for (int i = 0; i < values.length; i++) {
                // A value that is not a number throws, and then the whole week is dropped, the
                // same as for unreadable JSON.
                values[i] = (float) array.getDouble(i);
            }
        } catch (JSONException e) {
            values = new float[0];
        }
        this.goal = goal;
        this.steps = steps;
        this.currentWeek = currentWeek;
        // New data clears any highlighted bar.
        selected = -1;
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            if (listener != null) {
                // Maps the tap to one of seven equal slots; min keeps a tap at the right edge on
                // day 6.
                listener.onValueChanged(Math.min(6, (int) (event.getX() * 7 / getWidth())));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float slot = getWidth() / 7f;
        float top = 24 * density;
        float bottom = getHeight() - 20 * density;
        // The scale reaches at least the goal and at least 1, then gets 10% headroom. For example,
        // goal 10000 and best day 12000 give 13200, so neither the goal line nor the tallest bar
        // touches the top.
        float max = Math.max(goal, 1);
        for (float v : values) {
            max = Math.max(max, v);
        }
        max *= 1.1f;
        // (d + 6) % 7 moves the value back one day: 1 becomes 0 and 0 becomes 6. Days after
        // lastDay get no bar.
        int lastDay = currentWeek ? (DateUtil2.getDayOfWeek() + 6) % 7 : 6;
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            float x = slot * i + slot / 2;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(dayNames[i], x, getHeight() - 5 * density, paint);
            if (i >= values.length || i > lastDay) {
                continue;
            }
            float y = bottom - (bottom - top) * values[i] / max;
            // The selection colour takes precedence over the goal colour.
            paint.setColor(i == selected ? Color.rgb(0xff, 0x98, 0x00)
                    : values[i] >= goal ? Color.rgb(0x43, 0xa0, 0x47) : Color.rgb(0x29, 0xb6, 0xf6));
            canvas.drawRect(x - slot / 4, y, x + slot / 4, bottom, paint);
            if (i == selected) {
                // The caption is drawn left-aligned at the top-left. Alignment is set back to
                // centre so the remaining day names stay centred.
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(caption + ": " + format(values[i]), 2 * density, 12 * density, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
        float goalY = bottom - (bottom - top) * goal / max;
        paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        // Dashes are 4 dp long, repeated every 8 dp across the full width.
        for (float x = 0; x < getWidth(); x += 8 * density) {
            canvas.drawRect(x, goalY - density / 2, x + 4 * density, goalY + density / 2, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(format(goal), 2 * density, goalY - 3 * density, paint);
    }

    private String format(float value) {
        // Locale.US keeps a dot as the decimal separator.
        return steps ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
