package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public final class AdRequest {
    private AdRequest() {
    }

    /** Whether this device's Android id is one of the configured test device ids. */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(androidId);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
