package com.transsion.gamead;

/** Hears what became of an ad that was asked to show. */
public interface GameAdShowListener {
    void onShow();

    /**
     * AdmobNativeAd calls this with -3 and "not ready" when no ad is loaded.
     */
    void onShowFailed(int errorCode, String errorMessage);

    void onClose();

    void onClick();

    void onAdImpression();
}
