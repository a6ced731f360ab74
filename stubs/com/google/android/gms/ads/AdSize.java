package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public final class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked, and 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Real adaptive height depends on width; here fixed.
        return new AdSize(width, 50);
    }
}
