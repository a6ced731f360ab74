/*
 * Creates the ad provider objects lazily. App-open, native, reward and interstitial providers sit
 * in static fields and are built when found null. The activity passed to the reward and
 * interstitial getters matters only at that first build. Banner and float ads belong to one
 * activity each: they are stored in that activity's ActivityLifecycleObserver holder and built
 * under a lock with a re-check.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.transsion.gamead.impl.admob.AdmobAppOpenAd;
import com.transsion.gamead.impl.admob.AdmobNativeAd;
import com.transsion.gamead.impl.admob.AdmobRewardedAd.AdmobRewardBuilder;
import com.transsion.gamead.impl.admob.BannerAd.AdmobBannerBuilder;
import com.transsion.gamead.impl.admob.InterstitialAdProvider.AdmobInterstitialBuilder;
import com.transsion.gamead.proguard.AppOpenAdApi;
import com.transsion.gamead.proguard.RewardAdApi;
import com.transsion.gamead.proguard.BannerAdApi;
import com.transsion.gamead.proguard.NativeAdApi;
import com.transsion.gamead.proguard.AdTrackingListener;
import com.transsion.gamead.proguard.FloatAd;
import com.transsion.gamead.proguard.InterstitialAdApi;
import com.transsion.gamecore.track.TrackerHelper;

public class AdProviders {

    static AppOpenAdApi appOpenAd;
    static NativeAdApi nativeAd;
    static RewardAdApi rewardAd;
    static InterstitialAdApi interstitialAd;

    private static final Object bannerLock = new Object();
    private static final Object rewardLock = new Object();
    private static final Object interstitialLock = new Object();
    private static final Object appOpenLock = new Object();
    private static final Object nativeLock = new Object();
    private static final Object floatLock = new Object();


    public static AppOpenAdApi getAppOpenAd() {
        Log.d("GameSDK", "getAppOpen");
        if (appOpenAd == null) {
            synchronized (appOpenLock) {
                appOpenAd = new AdmobAppOpenAd();
            }
        }
        return appOpenAd;
    }

    public static NativeAdApi getNativeAd() {
        if (nativeAd == null) {
            synchronized (nativeLock) {
                nativeAd = new AdmobNativeAd();
            }
        }
        return nativeAd;
    }

    public static RewardAdApi getRewardAd(Activity activity) {
        if (rewardAd == null) {
            synchronized (rewardLock) {
                // Later calls return the provider built with the first activity, whatever activity
                // they pass.
                rewardAd = new AdmobRewardBuilder(activity).build();
            }
        }
        return rewardAd;
    }

    public static InterstitialAdApi getInterstitialAd(Activity activity) {
        if (interstitialAd == null) {
            synchronized (interstitialLock) {
                interstitialAd = new AdmobInterstitialBuilder(activity).build();
            }
        }
        return interstitialAd;
    }

    public static BannerAdApi getBannerAd(Activity activity, ViewGroup.LayoutParams layoutParams) {
        // The holder comes from ActivityLifecycleObserver, so a banner lives until that activity's
        // destroy event drops the holder.
        ActivityLifecycleObserver.ActivityHolder holder = ActivityLifecycleObserver.getHolder(activity);
        BannerAdApi banner = holder.banner;
        if (banner == null) {
            // Re-read inside the lock so two threads racing on one activity keep a single banner;
            // this one lock is shared by all activities.
            synchronized (bannerLock) {
                banner = holder.banner;
                if (banner == null) {
                    banner = holder.banner = new AdmobBannerBuilder(activity, layoutParams).build();
                }
            }
        }
        return banner;
    }

    public static FloatAd getFloatAd(Activity activity, ViewGroup.LayoutParams layoutParams) {
        ActivityLifecycleObserver.ActivityHolder holder = ActivityLifecycleObserver.getHolder(activity);
        FloatAd floatAd = holder.floatAd;
        if (floatAd == null) {
            synchronized (floatLock) {
                floatAd = holder.floatAd;
                if (floatAd == null) {
                    floatAd = new FloatAd(activity, layoutParams, TrackerHelper.getTracker(AdTrackingListener.class));
                    // Cached only when the float ad could be set up
                    if (floatAd.adView != null) {
                        // When adView is null, the new FloatAd is returned but not kept, so the
                        // next call builds another.
                        holder.floatAd = floatAd;
                    }
                }
            }
        } else {
            // A cached float ad is re-attached with the caller's current layout params on each
            // later call.
            floatAd.attachContainer(layoutParams);
        }
        return floatAd;
    }

}
