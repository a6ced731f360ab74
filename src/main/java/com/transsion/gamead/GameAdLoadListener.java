package com.transsion.gamead;

/** Hears whether an ad loaded. */
public interface GameAdLoadListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);
}
