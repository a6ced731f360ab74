/*
 * Waits for a banner container to be measured: each pre-draw pass returns until the width is
 * positive, then removes itself and hands that width to setupAdView. Returning true lets drawing
 * continue in both cases.
 */
package com.transsion.gamead.impl.admob;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdView;

/**
 * 保证在获得容器宽度后加载广告
 */
class BannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final BannerAd owner;
    final ViewGroup container;
    final AdView adView;

    BannerPreDrawListener(BannerAd bannerAd, ViewGroup container, AdView adView) {
        this.owner = bannerAd;
        this.container = container;
        this.adView = adView;
    }

    @Override
    public boolean onPreDraw() {
        int width = container.getMeasuredWidth();
        if(width<=0){
            return true;
        }
        // Removed before setup so setup runs once per listener.
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.setupAdView(adView, container, width);

        return true;
    }

}
