/*
 * getInt loads the hidden class through the context's class loader and calls its static getInt by
 * reflection.
 */
package com.transsion.gamecore.util;

import android.content.Context;

/** Reads android.os.SystemProperties, which apps reach only by reflection. */
public final class SystemPropertiesProxy {
    private SystemPropertiesProxy() {
    }

    public static int getInt(Context context, String key, int def) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (int) properties.getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception e) {
            // Any failure returns def: a missing class, a missing method or a result of the wrong
            // type.
            return def;
        }
    }
}
