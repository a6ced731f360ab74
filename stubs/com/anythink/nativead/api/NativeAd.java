package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: one loaded native ad. Rendering puts
 * the renderer's view into the ad view; prepare makes the given views clickable and reports the
 * impression; the close view reports the dislike.
 */
public class NativeAd {
    private final CustomNativeAd ad;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean destroyed;

    NativeAd(String placementId) {
        ad = new CustomNativeAd(placementId);
        info = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer) {
        View content = renderer.createView(view.getContext(), info.getNetworkFirmId());
        view.removeAllViews();
        view.addView(content);
        renderer.renderAdView(content, ad);
    }

    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> {
                    if (eventListener != null) eventListener.onAdClicked(view, info);
                });
            }
        }
        if (ad.getExtraInfo() != null && ad.getExtraInfo().getCloseView() != null) {
            ad.getExtraInfo().getCloseView().setOnClickListener(v -> {
                if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, info);
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && eventListener != null) eventListener.onAdImpressed(view, info);
        });
    }

    /** Spelt as the SDK spells it. */
    public void destory() {
        destroyed = true;
    }
}
