package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: a rewarded video shown as an overlay;
 * it plays to its end and grants the reward once shown.
 */
public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener adListener) {
        listener = adListener;
    }

    public void load() {
        StandIn.answer(placementId, () -> listener.onRewardedVideoAdLoaded(), listener::onRewardedVideoAdFailed);
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Rewarded video " + placementId, () -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        }, () -> listener.onRewardedVideoAdPlayClicked(info), () -> listener.onRewardedVideoAdClosed(info));
    }
}
