package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

/** Stand-in for the AnyThink ad SDK, an outside ad service: an interstitial shown as an overlay. */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;

    /**
     * The context is ignored in this stub, whereas the AnyThink class keeps it to load the ad.
     */
    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener adListener) {
        listener = adListener;
    }

    public void load() {
        StandIn.answer(placementId, () -> listener.onInterstitialAdLoaded(), listener::onInterstitialAdLoadFail);
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Interstitial " + placementId, () -> listener.onInterstitialAdShow(info),
                () -> listener.onInterstitialAdClicked(info), () -> listener.onInterstitialAdClose(info));
    }
}
