/*
 * Writes a debug log line with the owning native ad's unit id when that ad's video starts and
 * again when it ends. It keeps no other state and changes nothing.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.VideoController;
import com.transsion.gamecore.util.GameSDKUtils;

/** Logs the video of a native ad as it plays. */
class NativeVideoLifecycleCallbacks extends VideoController.VideoLifecycleCallbacks {
    final AdmobNativeAd owner;

    NativeVideoLifecycleCallbacks(AdmobNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoStart() {
        GameSDKUtils.LOG.d("Native ad video start. " + owner.adUnitId);
    }

    @Override
    public void onVideoEnd() {
        GameSDKUtils.LOG.d("Native ad video end. " + owner.adUnitId);
    }
}
