package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here): a native ad of
 * plain text and a coloured icon. Its view reports the impression and the clicks.
 */
public final class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final String adUnitId;
    final AdListener adListener;
    private final MediaContent mediaContent;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        VideoController controller = new VideoController();
        this.mediaContent = () -> controller;
    }

    /**
     * The headline, body and call to action are fixed text in this stub, while the real ad's
     * assets come from the ad that was served.
     */
    public String getHeadline() {
        return "Sample ad for " + adUnitId;
    }

    public String getBody() {
        return "A stand-in native ad";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(46, 125, 50));
            }
        };
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * This stub only sets a flag, whereas the real destroy releases the ad's resources.
     */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
