package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public interface InitializationStatus {
}
