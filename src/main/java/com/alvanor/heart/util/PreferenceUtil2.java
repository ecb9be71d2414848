/*
 * Reads and writes app-wide settings in the private preference file "settings". Numbers, switches
 * and text are stored as they are. A Serializable object is turned into bytes by Java
 * serialization and stored as Base64 text under its key, and getObject decodes it the same way.
 * Writes use apply, so they return before the file is written. Object failures are only logged: a
 * failed save keeps the old value, and a failed read gives null.
 */
package com.alvanor.heart.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * App-wide settings. Objects are stored as Base64 text of their Java serialization.
 */
public class PreferenceUtil2 {

    private static SharedPreferences prefs(Context context) {
        // This file is separate from PreferenceUtil's "device_settings", so the same key can hold
        // different values in each.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveObject(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream, so the byte array is complete before it is
            // encoded.
            out.close();
            // With the DEFAULT flag the Base64 text has line breaks, and getObject decodes it with
            // the same flag.
            saveString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // If serialization fails, for example because a field cannot be serialized, this is
            // only logged and nothing is stored.
            e.printStackTrace();
        }
    }

    /** The object stored under key, or null when there is none or it cannot be read back. */
    public static Object getObject(Context context, String key) {
        String text = readString(context, key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                // The stored class must still load and match its serialized form, or this throws
                // and the caller gets null.
                return in.readObject();
            } finally {
                // Closed in finally, so the stream is released even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
