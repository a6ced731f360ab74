package com.dalvilix.wd.listener;

/** Hears what an ad slot's ad did; each call names the slot (param). */
public interface WAdListener {
    /**
     * param is the slot number given when the slot was set up.
     */
    void onAdReady(int param);

    void onAdFailed(int param, String message);

    void onAdClick(int param);

    void onAdShow(int param);

    void onAdClose(int param);

    void onAdComplete(int param);
}
