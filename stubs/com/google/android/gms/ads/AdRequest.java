package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public final class AdRequest {
    private AdRequest() {
    }

    /** No device is registered as a test device here. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
