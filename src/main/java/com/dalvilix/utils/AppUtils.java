/*
 * Reads one value from the application's manifest meta-data and returns it as text.
 */
package com.dalvilix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppUtils {
    private AppUtils() {
    }

    /** The manifest's application meta-data value for the key, as text; null when absent. */
    public static String getApplicationMetaData(Context context, String key) {
        try {
            // Looks up this app's own ApplicationInfo with GET_META_DATA; without that flag the
            // metaData bundle is not filled.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app with no meta-data tags has a null bundle, so that case also yields null.
            Object value = metaData == null ? null : metaData.get(key);
            // Non-text values are turned into text, so an integer 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
