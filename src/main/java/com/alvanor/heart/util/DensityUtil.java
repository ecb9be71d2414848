/*
 * Scales dp by the screen density and adds 0.5 before truncating, so 3 dp at density 1.5 gives 5.
 */
package com.alvanor.heart.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
