package com.transsion.gamead;

/** A load listener that also hears the banner's impression, opening and closing. */
public interface GameAdBannerListener extends GameAdLoadListener {
    void onAdClosed();

    void onAdImpression();

    void onAdOpened();
}
