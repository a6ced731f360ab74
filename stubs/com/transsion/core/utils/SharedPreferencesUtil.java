/*
 * Requires CoreUtil.init first; putString saves asynchronously through apply.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/** Stand-in for the outside core library's preference helper: one named SharedPreferences file. */
public final class SharedPreferencesUtil {
    private final SharedPreferences sp;

    private SharedPreferencesUtil(String name) {
        sp = CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(String name) {
        return new SharedPreferencesUtil(name);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }
}
