package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandIn;

/**
 * Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here): a rewarded ad
 * grants 1 "coin" once it is shown.
 */
public final class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandIn.answer(adUnitId, () -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The real SDK grants the reward after the user has watched enough, with the amount and
        // type set for the ad unit.
        StandIn.showFullScreen(activity, "Rewarded ad " + adUnitId, () -> callback, () -> rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "coin";
            }
        }));
    }
}
