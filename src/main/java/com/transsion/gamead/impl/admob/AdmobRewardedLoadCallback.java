/*
 * Handles the result of one rewarded load for its owning AdmobRewardedAd. On failure it drops any
 * pending show and reports the error. On success it stores the ad, attaches the owner's
 * full-screen callback, shows the ad if a show is waiting, and then signals success.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.gamecore.util.GameSDKUtils.LOG;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardedLoadCallback extends RewardedAdLoadCallback {

  final AdmobRewardedAd owner;

  AdmobRewardedLoadCallback(AdmobRewardedAd owner) {
    this.owner = owner;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    // Handle the error.
    super.onAdFailedToLoad(loadAdError);
    LOG.d("Reward AD onAdFailedToLoad. reason = " + loadAdError.toString());
    // A failed load cancels any pending show, so a later successful load does not show without a
    // new request.
    owner.userWantsShow = false;
    owner.tracker.loadResult(false)
        .report();
    owner.onLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
  }

  @Override
  public void onAdLoaded(RewardedAd rewardedAd) {
    super.onAdLoaded(rewardedAd);
    if (AdmobRewardedAd.debugEnabled) {
      Log.v("GameRewardedAd",
          "onRewardedAdLoaded()->  thread = " + Thread.currentThread()
              .getName()
              + " , user want show = "
              + owner.userWantsShow);
    }

    LOG.d("Reward AD onAdLoaded.");

    // Store the ad before a pending show request tries to display it.
    owner.rewardedAd = rewardedAd;
    rewardedAd.setFullScreenContentCallback(owner.fullScreenCallback);

    if (owner.userWantsShow) {
      // The flag is cleared first, so inside showWhenLoaded doShow sees only wantShow=true; that
      // call also records a fresh show request.
      owner.userWantsShow = false;
      owner.showWhenLoaded(owner.showListener);
    }

    owner.tracker.loadResult(true)
        .report();

    // The success hook runs only after any pending show has started.
    owner.onLoadSucceeded();
  }
}
