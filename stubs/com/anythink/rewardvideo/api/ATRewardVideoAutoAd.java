package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: rewarded videos that load by themselves
 * for the placements given to init; a shown one is no longer ready, plays to its end, grants the
 * reward and, once closed, loads the next through the listener given to init.
 */
public final class ATRewardVideoAutoAd {
    private static final Set<String> ready = new CopyOnWriteArraySet<>();
    private static final Map<String, ATRewardVideoAutoLoadListener> loaders = new ConcurrentHashMap<>();

    private ATRewardVideoAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        for (String id : placementIds) {
            loaders.put(id, listener);
            load(id);
        }
    }

    private static void load(String id) {
        ATRewardVideoAutoLoadListener listener = loaders.get(id);
        StandIn.answer(id, () -> {
            ready.add(id);
            listener.onRewardVideoAutoLoaded(id);
        }, error -> listener.onRewardVideoAutoLoadFail(id, error));
    }

    public static boolean isAdReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        ready.remove(placementId);
        ATAdInfo info = new ATAdInfo(placementId);
        StandIn.showFullScreen(activity, "Rewarded video " + placementId, () -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        }, () -> listener.onRewardedVideoAdPlayClicked(info), () -> {
            listener.onRewardedVideoAdClosed(info);
            load(placementId);
        });
    }
}
