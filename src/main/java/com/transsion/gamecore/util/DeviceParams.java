package com.transsion.gamecore.util;

import android.content.Context;

import com.transsion.core.deviceinfo.DeviceInfo;

public final class DeviceParams {
    private DeviceParams() {
    }

    /**
     * The MCC: the first three digits of the given operator, or of the SIM's when none is given;
     * the fallback when neither has one.
     */
    public static String mcc(Context context, String operator, String fallback) {
        String code = operator != null ? operator : DeviceInfo.getSimOperator();
        // An empty operator is not null, so it skips the SIM and yields the fallback; "12345"
        // gives "123".
        return code != null && code.length() >= 3 ? code.substring(0, 3) : fallback;
    }
}
