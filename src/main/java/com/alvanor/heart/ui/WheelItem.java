/*
 * One row of a WheelView. It keeps its index, text and vertical position, given as top plus a
 * transient offset, and draws itself with the wheel's colors and sizes. Rows inside the center
 * band use the selected color, with text that grows as they near the exact center; other rows use
 * the plain size. Every position check compares against the wheel's viewHeight and itemHeight.
 */
package com.alvanor.heart.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class WheelItem {

    public int index;
    public String text;
    public int left;
    public int offset;
    public int top;
    private Paint paint;
    private Rect textBounds;
    final WheelView wheel;

    public WheelItem(WheelView wheelview) {
        wheel = wheelview;
        index = 0;
        text = "";
        left = 0;
        top = 0;
        offset = 0;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (textBounds == null) {
            textBounds = new Rect();
        }
        if (isInCenter()) {
            paint.setColor(wheel.selectedTextColor);
            float distance = getDistanceToCenter();
            if (!(distance > 0.0F))
                distance = -distance;
            // text grows towards the selected size as the item nears the center
            paint.setTextSize((1.0F - distance / wheel.itemHeight) * (wheel.selectedTextSize - wheel.textSize) + wheel.textSize);
        } else {
            paint.setColor(wheel.textColor);
            paint.setTextSize(wheel.textSize);
        }
        // Bounds are measured before the visibility test because isVisible reads textBounds. A row
        // must therefore be drawn once before isVisible is called on its own.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        if (!isVisible())
            return;
        // Centers the text across the view width and within the row height, using the measured
        // bounds.
        canvas.drawText(text, left + wheel.viewWidth / 2F - textBounds.width() / 2, top + offset + wheel.itemHeight / 2 + textBounds.height() / 2, paint);
    }

    public boolean isVisible() {
        return top + offset <= wheel.viewHeight && top + offset + wheel.itemHeight / 2 + textBounds.height() / 2 >= 0;
    }

    /**
     * Moves the row by changing top and drops any pending offset, so the offset never adds to a
     * scroll.
     */
    public void scrollBy(int distance) {
        offset = 0;
        top = top + distance;
    }

    public boolean isInCenter() {
        // The band is one item high, centered on the view, and trimmed by 2 px at each edge. A row
        // counts as centered if its top or bottom edge lies inside the band, or if it covers the
        // whole band.
        float low = wheel.viewHeight / 2.0F - wheel.itemHeight / 2 + 2.0F;
        float high = wheel.viewHeight / 2.0F + wheel.itemHeight / 2 - 2.0F;
        boolean centered;
        if (top + offset >= low && top + offset <= high || top + offset + wheel.itemHeight >= low && top + offset + wheel.itemHeight <= high)
            centered = true;
        else if (top + offset <= low && top + offset + wheel.itemHeight >= high)
            centered = true;
        else
            centered = false;
        return centered;
    }

    public float getDistanceToCenter() {
        // Positive when the row's top sits above the point where an exactly centered row would
        // start.
        return wheel.viewHeight / 2.0F - wheel.itemHeight / 2 - (top + offset);
    }
}
