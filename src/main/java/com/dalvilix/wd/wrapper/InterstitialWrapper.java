package com.dalvilix.wd.wrapper;

/** An ad slot of the Interstitial kind. */
public abstract class InterstitialWrapper extends AdWrapper {
}
