package com.alvanor.heart.util;

import android.content.Context;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.sport.BraceletDeviceStore;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.json.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text and number helpers: parsing with defaults, formatting, weekday bits, and the capability
 * flags of the bound band, which follow its model name.
 */
public class NumberUtil {

    /** The I6 heart-rate bands, which also have the language, 12/24-hour and sport-check settings. */
    private static final List<String> I6_MODELS = Arrays.asList("I6HR", "I6H9", "I6NH");

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        // Whitespace does not count as empty: " " gives false.
        return text == null || text.length() == 0;
    }

    /** True for null, an empty text or an empty Map. */
    public static boolean isEmptyValue(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Only a Map is tested for emptiness; an empty List prints as "[]" and counts as not
        // empty.
        return value == null || value.toString().length() == 0;
    }

    /** The text as a long, or the default when it is empty or not a whole number. */
    public static long toLong(String text, long def) {
        if (isEmpty(text)) {
            return def;
        }
        try {
            // Decimals such as "1.5", surrounding spaces, and values outside the long range all
            // give def.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The text as an int, or the default when it is empty or not a whole number. */
    public static int toInt(String text, int def) {
        if (isEmpty(text)) {
            return def;
        }
        try {
            // "3.0" and values outside the int range give def.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The text as an int, or 0. */
    public static int parseInt(String text) {
        return toInt(text, 0);
    }

    /** The text as a double, or the default when it is empty or not a number. */
    public static double parseDouble(String text, double def) {
        if (isEmpty(text)) {
            return def;
        }
        try {
            // Surrounding spaces are ignored, and "NaN" or "Infinity" come back as those values,
            // not as def.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** At least two digits: 5 gives "05", 12 gives "12". */
    public static String formatNumber(int value) {
        // Locale.US keeps ASCII digits in any device locale; the sign counts toward the width, so
        // -5 gives "-5".
        return String.format(Locale.US, "%02d", value);
    }

    /** The text as shown; null shows as "". */
    public static String formatNumber(String text) {
        return text == null ? "" : text;
    }

    /** Rounded to one decimal (2.35 gives 2.4); a value that is not a finite number gives the default. */
    public static double roundValue(double value, double def) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return def;
        }
        // Ties go toward positive infinity: -0.25 gives -0.2.
        return Math.round(value * 10) / 10.0;
    }

    /** The number in the text with two decimals, e.g. "2.5" gives "2.50". */
    public static String formatDecimal(String text) {
        // Unlike parseDouble, this has no default: null or non-numeric text throws.
        return String.format(Locale.US, "%.2f", Double.parseDouble(text));
    }

    /** Rounded half up to the given decimals; a value that is not a finite number gives the default. */
    public static float round(float value, int scale, double def) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return (float) def;
        }
        // Float.toString gives the short decimal form, so 2.675f rounds to 2.68 at scale 2; the
        // float's exact binary value is just below 2.675 and would round to 2.67.
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /** Kilometres in the text as miles. */
    public static String toImperial(String km) {
        // The result is not rounded, and null or non-numeric text throws.
        return String.valueOf(Double.parseDouble(km) * 0.621371);
    }

    /** The text, or the default when it is null or "". */
    public static String textOrDefault(String text, String def) {
        return isEmpty(text) ? def : text;
    }

    /** Whether bit number {@code bit} of the value is set. */
    public static boolean isBitSet(int bit, int value) {
        // >> binds tighter than &, so this is (value >> bit) & 1; bit 2 of 5 (binary 101) is set.
        return (value >> bit & 1) == 1;
    }

    /** The weekday bits (0 to 6) set in a week-repeat value, lowest first. */
    public static ArrayList<Integer> getWeekDays(int weekRepeat) {
        ArrayList<Integer> days = new ArrayList<Integer>();
        // Only bits 0 to 6 are read, so higher bits are ignored; 5 gives [0, 2].
        for (int i = 0; i < 7; i++) {
            if (isBitSet(i, weekRepeat)) {
                days.add(i);
            }
        }
        return days;
    }

    /** The sport type with this value, or null. */
    public static SportNewType toSportNewType(int value) {
        // Running (7) and any other unknown value give null, so callers must check the result.
        for (SportNewType type : SportNewType.values()) {
            if (type.getSportValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static int[] toIntArray(JSONArray array) {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            // optInt gives 0 for an entry that is not a number, and cuts a fraction off, so 2.7
            // becomes 2.
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static float[] toFloatArray(int[] array) {
        float[] values = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            // Whole numbers above 2^24 may not survive as float exactly.
            values[i] = array[i];
        }
        return values;
    }

    /** The model the bound band reported (e.g. "I6HR"), kept on its device row; "" while none is stored. */
    public static String getDeviceModel() {
        // The band row is looked up by the uid as text plus the bound Bluetooth device id; with no
        // session the model is "".
        Session session = ZeronerMyApplication.getInstance().getSession();
        TbV3BraceletDeviceModel device = session == null ? null
                : BraceletDeviceStore.getInstance().findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
        return device == null ? "" : textOrDefault(device.getBluetoothDeviceModel(), "");
    }

    public static boolean isI3Device() {
        // Any model beginning with "I3" counts; no band ("") gives false.
        return getDeviceModel().startsWith("I3");
    }

    public static boolean isExtendedFeatureEnabled() {
        // The same test as supportsHeartRate: only the three I6 models pass.
        return I6_MODELS.contains(getDeviceModel());
    }

    public static boolean supportsHeartRate() {
        return I6_MODELS.contains(getDeviceModel());
    }

    /** Sport groups belong to a band, so none can be added while no band is bound. */
    public static boolean isAddDisabled() {
        return getDeviceModel().length() == 0;
    }

    /** The session's height (10000) or weight (10001) in metric units, as text. */
    public static String getProfileValue(Context context, Session session, int which) {
        // Any value other than 10000 returns the weight.
        return which == 10000 ? session.getHeight() : session.getWeight();
    }

    /** Asks the band to show a message of the given kind (CMD_PROJECT_PUBLIC 1048593). */
    public static void sendMessage(Context context, String text, int kind) {
        // The kind goes under "key" and the text under "data_value"; PublicRelayCmd relays the
        // command on as RES_PROJECT_PUBLIC.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", kind);
        map.put("data_value", text);
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048593, map));
    }
}
