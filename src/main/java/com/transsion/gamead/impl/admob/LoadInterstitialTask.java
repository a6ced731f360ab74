/*
 * Runnable that starts an interstitial load with the provider's activity and unit id, the prepared
 * request and the callback; requestAd posts it to the main-thread handler.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class LoadInterstitialTask implements Runnable {


    final InterstitialAdProvider owner ;
    final AdRequest request;
    final InterstitialAdLoadCallback callback;
    LoadInterstitialTask(InterstitialAdProvider owner, AdRequest request, InterstitialAdLoadCallback callback){
        this.owner = owner;
        this.request = request;
        this.callback = callback;
    }
    @Override
    public void run() {
        // The owner's activity and unit id are read when the task runs, not when it is posted.
        InterstitialAd.load(owner.activity,owner.adUnitId, request, callback);
    }
}
