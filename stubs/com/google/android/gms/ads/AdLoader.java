package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here): loads a native
 * ad made of plain text and colours for the unit id.
 */
public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        StandIn.answer(builder.adUnitId, () -> {
            builder.nativeListener.onNativeAdLoaded(new NativeAd(builder.adUnitId, builder.adListener));
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        }, error -> {
            if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub, unlike the real SDK, which applies them (such as
         * whether video starts muted) to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
