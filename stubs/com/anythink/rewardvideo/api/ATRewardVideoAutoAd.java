package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: rewarded videos that load by themselves
 * for the placements given to init; a shown one plays to its end, grants the reward and loads the
 * next.
 */
public final class ATRewardVideoAutoAd {
    private static final Set<String> ready = new CopyOnWriteArraySet<>();

    private ATRewardVideoAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        for (String id : placementIds) {
            StandIn.answer(id, () -> {
                ready.add(id);
                listener.onRewardVideoAutoLoaded(id);
            }, error -> listener.onRewardVideoAutoLoadFail(id, error));
        }
    }

    public static boolean isAdReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Rewarded video " + placementId, () -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        }, () -> listener.onRewardedVideoAdPlayClicked(info), () -> listener.onRewardedVideoAdClosed(info));
    }
}
