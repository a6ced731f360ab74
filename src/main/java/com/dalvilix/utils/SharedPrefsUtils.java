/*
 * Offers one untyped get and put over a named private preferences file. For a given key, get and
 * put need the same value type, because get picks its typed getter from the class of the default.
 */
package com.dalvilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes one preference of the type of its value (or of the default). */
public final class SharedPrefsUtils {
    private SharedPrefsUtils() {
    }

    /**
     * A key stored as one type but read with a default of another type makes the typed getter
     * throw ClassCastException.
     */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, including null or a Double, is read as a string, so a Double default
        // of 1.5 asks for the string "1.5".
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types, such as Double or custom objects, are saved as their String.valueOf
            // text and can only be read back as strings.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once, writes to disk in the background, and reports no failure.
        editor.apply();
    }
}
