package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandIn;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: interstitials that load by themselves
 * for the placements given to init, shown as an overlay; a placement that has not loaded reports a
 * failure instead.
 */
public final class ATInterstitialAutoAd {
    private static final Set<String> ready = new CopyOnWriteArraySet<>();

    private ATInterstitialAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        for (String id : placementIds) {
            StandIn.answer(id, () -> {
                ready.add(id);
                listener.onInterstitialAutoLoaded(id);
            }, error -> listener.onInterstitialAutoLoadFail(id, error));
        }
    }

    public static void show(Activity activity, String placementId, ATInterstitialAutoEventListener listener) {
        if (!ready.contains(placementId)) {
            listener.onInterstitialAdVideoError(new AdError("4001", "placement " + placementId + " has not loaded"));
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Interstitial " + placementId, () -> listener.onInterstitialAdShow(info),
                () -> listener.onInterstitialAdClicked(info), () -> listener.onInterstitialAdClose(info));
    }
}
