package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * A week of nights as seven bars of sleep time, Monday first, each with its hours and minutes
 * above it; a tap on a day tells the listener its index (0 = Monday).
 */
public class DetailSleepChart extends View {
    private float[] barHeights = new float[0];
    /**
     * Starts at 1 so the scale below is never 0 before setCount is called.
     */
    private int count = 1;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] dayNames;

    public DetailSleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // Calendar counts Sunday as 1; the chart starts on Monday.
        dayNames = new String[]{names[2], names[3], names[4], names[5], names[6], names[7], names[1]};
    }

    /** Minutes of sleep of the seven nights. */
    public void setBarHeights(float[] barHeights) {
        this.barHeights = barHeights;
    }

    /** The least value a full-height bar stands for. */
    public void setCount(int count) {
        this.count = count;
    }

    public void setOnWeekItemSelector(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && listener != null) {
            // Maps the tap to one of seven equal slots. For example, x 350 on a width of 700 gives
            // 3. min keeps x equal to the width from giving 7.
            listener.onValueChanged(Math.min(6, (int) (event.getX() * 7 / getWidth())));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float slot = getWidth() / 7f;
        float top = 24 * density;
        float bottom = getHeight() - 20 * density;
        // The full height stands for at least count, or more if a night was longer, so no bar
        // rises past the top. The floor of 1 keeps the division from being by zero.
        float full = Math.max(count, 1);
        for (float v : barHeights) {
            full = Math.max(full, v);
        }
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            float x = slot * i + slot / 2;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(dayNames[i], x, getHeight() - 5 * density, paint);
            // Days with no value, or with 0 or less, show only their name.
            if (i >= barHeights.length || barHeights[i] <= 0) {
                continue;
            }
            // For example, with full at 480, a 420-minute night fills 7/8 of the bar height.
            float y = bottom - (bottom - top) * barHeights[i] / full;
            // Turns minutes into hours and minutes, so 435 becomes "7h15".
            canvas.drawText(String.format(Locale.US, "%dh%02d", (int) barHeights[i] / 60, (int) barHeights[i] % 60),
                    x, y - 4 * density, paint);
            paint.setColor(Color.rgb(0x5c, 0x6b, 0xc0));
            canvas.drawRect(x - slot / 4, y, x + slot / 4, bottom, paint);
        }
    }
}
