/*
 * Receives interstitial load results for its provider. On failure it reports the stat, drops any
 * pending show and passes the code and message to onLoadFailed. On success it stores the ad, shows
 * it through showWhenLoaded if a show was pending, attaches the full-screen callback and calls
 * onLoadSucceeded.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.transsion.gamecore.util.GameSDKUtils;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final InterstitialAdProvider owner ;
    InterstitialLoadCallback(InterstitialAdProvider interstitialAdProvider){
        owner = interstitialAdProvider;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        owner.interstitialEvent.loadResult(false).report();

        GameSDKUtils.LOG.d("Interstitial AD onAdFailedToLoad. reason = "+error.toString());

        // Clears a pending show so a later successful load does not show the ad unasked.
        owner.userWantsShow = false;
        owner.onLoadFailed(error.getCode(),error.getMessage());
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        super.onAdLoaded(ad);
        // Stored before the pending check so doShow finds the ad and shows it.
        owner.interstitialAd = ad;

        GameSDKUtils.LOG.d("Interstitial AD onAdLoaded.");
        if(owner.userWantsShow){
            owner.userWantsShow = false;
            // Goes through showWhenLoaded, so a second show request stat is reported for this
            // show.
            owner.showWhenLoaded(owner.showListener);
        }
        owner.interstitialEvent.loadResult(true).report();
        ad.setFullScreenContentCallback(owner.fullScreenCallback);
        owner.onLoadSucceeded();
    }
}
