package com.transsion.core.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

/**
 * Stand-in for the outside core library's device info. The advertising id comes from Play services,
 * which is not here: it stays empty. The SIM operator is read from TelephonyManager.
 */
public final class DeviceInfo {
    private static volatile String gaid = "";

    private DeviceInfo() {
    }

    public static void getGAIdInThread() {
        gaid = "";
    }

    public static String getGAId() {
        return gaid;
    }

    public static String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }
}
