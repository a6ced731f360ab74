package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: interstitials that load by themselves
 * for the placements given to init, shown as an overlay.
 */
public final class ATInterstitialAutoAd {
    private ATInterstitialAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        for (String id : placementIds) {
            StandIn.answer(id, () -> listener.onInterstitialAutoLoaded(id), error -> listener.onInterstitialAutoLoadFail(id, error));
        }
    }

    public static void show(Activity activity, String placementId, ATInterstitialAutoEventListener listener) {
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Interstitial " + placementId, () -> listener.onInterstitialAdShow(info),
                () -> listener.onInterstitialAdClicked(info), () -> listener.onInterstitialAdClose(info));
    }
}
