package com.alvanor.heart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches kept per band: each key is stored under the device id followed by the key.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    /** The switch, off when never stored. */
    public static boolean getBoolean(Context context, String deviceId, String key) {
        return getDeviceBoolean(context, deviceId, key, false);
    }

    public static boolean getDeviceBoolean(Context context, String deviceId, String key, boolean defValue) {
        // Keys are joined with no separator, so device "A1" with key "B" and device "A" with key
        // "1B" share one entry.
        return prefs(context).getBoolean(deviceId + key, defValue);
    }

    public static void putBoolean(Context context, String deviceId, String key, Boolean value) {
        // value is unboxed here, so it must not be null.
        prefs(context).edit().putBoolean(deviceId + key, value).apply();
    }
}
