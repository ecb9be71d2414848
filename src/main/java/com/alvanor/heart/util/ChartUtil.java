package com.alvanor.heart.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws views into bitmaps.
 */
public class ChartUtil {

    /**
     * Draws the view into a new bitmap of its size. A view not laid out yet is first measured at
     * the screen's width and the height it asks for.
     */
    public static Bitmap viewToBitmap(View view) {
        // A zero width or height counts as not laid out. Measuring then fixes the width to the
        // screen and lets the height follow the content.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // If the measured height is still 0, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
