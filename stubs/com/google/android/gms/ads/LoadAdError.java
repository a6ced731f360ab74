package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
