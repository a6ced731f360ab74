package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public interface RewardItem {
    int getAmount();

    String getType();
}
