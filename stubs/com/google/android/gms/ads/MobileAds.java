package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public final class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Nothing to start here: tells the listener at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called before initialize returns, unlike the real SDK.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
