package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public interface MediaContent {
    VideoController getVideoController();
}
