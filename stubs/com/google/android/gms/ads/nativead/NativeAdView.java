package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads, an outside ad service: holds the asset views; setting its ad
 * reports the impression, and a click on the call to action reports a click.
 */
public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    /**
     * This stub reports the impression at once and wires a click only on a call-to-action view set
     * beforehand, while the real view records the impression when the ad is seen and records
     * clicks on its registered asset views.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> {
                if (ad.adListener != null) ad.adListener.onAdClicked();
            });
        }
        if (ad.adListener != null) {
            ad.adListener.onAdImpression();
        }
    }

    public void destroy() {
        removeAllViews();
        nativeAd = null;
    }
}
