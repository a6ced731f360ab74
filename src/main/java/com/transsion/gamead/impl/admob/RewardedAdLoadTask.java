/*
 * A Runnable that starts a rewarded load with the owner's activity and unit id; requestAd posts it
 * to the main-thread handler, so RewardedAd.load runs there.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedAdLoadTask implements Runnable {

  final AdmobRewardedAd owner;
  final AdRequest request;
  final RewardedAdLoadCallback callback;

  RewardedAdLoadTask(AdmobRewardedAd owner, AdRequest adRequest,
      RewardedAdLoadCallback loadCallback) {
    this.owner = owner;
    this.request = adRequest;
    this.callback = loadCallback;
  }

  @Override
  public void run() {
    // The activity and unit id are read when the task runs, not when it is posted.
    RewardedAd.load(owner.activity, owner.adUnitId, request, callback);
  }
}
