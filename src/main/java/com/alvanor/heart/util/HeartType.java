package com.alvanor.heart.util;

/**
 * Heart-rate zones, in the order of the r1..r5 columns of tb_v3_heart_rate_data.
 */
public enum HeartType {
    /**
     * Keep this order; it follows the r1..r5 columns.
     */
    HEART_HAVE_OXYGEN, HEART_NO_OXYGEN, HEART_FAT_BURNING, HEART_EXERCISE, HEART_WARNING
}
