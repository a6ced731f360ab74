package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

/** Stand-in for the AnyThink ad SDK, an outside ad service (no ads are fetched here). */
public interface ATNativeAdRenderer<T> {
    View createView(Context context, int networkFirmId);

    void renderAdView(View view, T ad);
}
