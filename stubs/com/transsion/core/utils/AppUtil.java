package com.transsion.core.utils;

import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

/** Stand-in for the outside core library's app info helper: package name and version from PackageManager. */
public final class AppUtil {
    private AppUtil() {
    }

    public static String getPkgName() {
        return CoreUtil.getContext().getPackageName();
    }

    public static String getVersionName() {
        try {
            return CoreUtil.getContext().getPackageManager().getPackageInfo(getPkgName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
