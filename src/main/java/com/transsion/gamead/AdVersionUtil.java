package com.transsion.gamead;

import android.content.Context;
import android.content.pm.PackageManager;

/** The ad SDK's version: it ships inside the app, so it is the app's version name. */
public final class AdVersionUtil {
    private AdVersionUtil() {
    }

    public static String getAdVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
