package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

/** Stand-in for the AnyThink ad SDK, an outside ad service (no ads are fetched here). */
public interface ATInterstitialAutoLoadListener {
    void onInterstitialAutoLoaded(String placementId);

    void onInterstitialAutoLoadFail(String placementId, AdError adError);
}
