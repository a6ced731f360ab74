package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.StandIn;

import java.util.Map;

/** Stand-in for the AnyThink ad SDK, an outside ad service: requests one native ad at a time. */
public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Ignored here; the SDK reads these for its requests.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        StandIn.answer(placementId, () -> {
            loaded = new NativeAd(placementId);
            listener.onNativeAdLoaded();
        }, listener::onNativeAdLoadFail);
    }

    /** The ad loaded last, handed out once; null when none is waiting. */
    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
