/*
 * Wraps the AnyThink auto-load interstitial API for one placement. initAd registers the placement
 * and passes load results to mListener. showAd runs a chain of gates and then posts a delayed SDK
 * show. The gates read the ad bean's blank time, interval, free flag, daily limit and show rate,
 * together with initTime and lastShowTime kept on this object and a per-day counter in the
 * "wd_share" shared preferences. initAd must run before showAd, because it creates the handler and
 * sets initTime. Show, click, close and video-error events come back through one listener field
 * and are relayed with mParam.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.InterstitialWrapper;

/**
 * 自动加载-插屏广告管理类
 */

public class AutoInterstitialManager extends InterstitialWrapper {
    private final static String TAG = "AutoInterstitialManager";
    /**
     * Read once from the SHOW_LOG manifest meta-data and passed to the log calls that accept it.
     */
    private boolean showLog;
    /**
     * Stays zero until a call first passes the interval gate, so the first call never fails on
     * interval.
     */
    private long lastShowTime;
    /**
     * Created by initAd; every delayed show is posted to it, and destroyAd clears it.
     */
    private Handler delayHandler;
    /**
     * Start of the blank-time window; it is reset on every initAd call.
     */
    private long initTime;

    /**
     * Builder fields that were never set arrive here as null or 0.
     */
    private AutoInterstitialManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }


    /**
     * build does no checks, but setContext must be called first, because the constructor reads the
     * activity's application context.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder setContext(Activity context) {
            this.activity = context;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setParam(int param) {
            this.param = param;
            return this;
        }

        public AutoInterstitialManager build() {
            return new AutoInterstitialManager(this);
        }
    }


    protected AutoInterstitialManager(Activity activity, String adId, String openId, int limit, int param) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so absent or other
        // meta-data leaves showLog false.
        this.showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(),
                "SHOW_LOG"));
        init(activity, adId, openId, limit, param);
    }


    /**
     * Left empty because the SDK loads this placement by itself once initAd has registered it.
     */
    @Override
    public void loadAd() {
        //自动加载广告不需要手动调用load
    }

    @Override
    public void initAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'激励视频'初始化失败");
            return;
        }
        // The no-argument Handler binds to the current thread's Looper, so initAd must run on a
        // thread that has one, and delayed shows run on that thread.
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();

        // replace removes every "auto_", not only the leading one; for example "auto_b1" becomes
        // "b1". The stripped id is kept in mAdId, so the later show uses it too.
        if (mAdId.startsWith("auto_")) {
            mAdId = mAdId.replace("auto_", "");
        }
        String[] adIds = new String[]{mAdId};
        ATInterstitialAutoAd.init(mActivity.get(), adIds, new ATInterstitialAutoLoadListener() {
            @Override
            public void onInterstitialAutoLoaded(String placementId) {
                LogUtils.e(TAG, "onInterstitialAutoLoaded");
                // Load success only notifies the listener; unlike the reward manager, isAdReady is
                // not set here.
                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
            }

            @Override
            public void onInterstitialAutoLoadFail(String placementId, AdError adError) {
                LogUtils.e(TAG, "onInterstitialAutoLoadFail, error:" + placementId + "," + adError.getFullErrorInfo());
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                }
            }
        });
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'插屏广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'插屏广告'展示失败");
            }
            return false;
        } else if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'插屏广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'插屏广告'展示失败");
            }
            return false;
        }
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
        // blankTime is in seconds: with 30, any call within 30000 ms of the last initAd is
        // refused.
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        // interval is also in seconds: with 60, a call 45 s after the last call that passed is
        // refused. This failure message has no numeric prefix, unlike the others.
        if (currentTime - lastShowTime < interval * 1000) {
            LogUtils.e(TAG, "间隔时间不够"+interval+"秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够"+interval+"秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        // Set before the free, limit and rate checks, so a call that those checks refuse still
        // restarts the interval.
        lastShowTime = currentTime;
        String day = WdUtils.getCurrentDay();
        // One counter per day string and param; a new day string starts from the default of 0.
        String key = day + "_interstitial_" + mParam;
        int showCount = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int showLimit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + showLimit);
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告是否打开");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,请检查广告是否打开");
            }
            return false;
        }
        // A limit of -1 means no limit. With a limit of 3, counts 0 to 2 pass and 3 is refused.
        if (showCount >= showLimit && showLimit != -1) {
            LogUtils.e(TAG, "展示次数已达上限，'插屏广告'展示失败---已展示次数:" + showCount);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'插屏广告'展示失败");
            }
            return false;
        }
        float showRate = mAdBean.getShowRate();
        // The call is refused whenever WdUtils.rate returns false for the configured showRate.
        if (!WdUtils.rate(showRate)) {
            LogUtils.e(TAG, "本次不展示'插屏广告'---展示概率:" + showRate);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'插屏广告'");
            }
            return false;
        }
        // The show is counted before the delayed SDK show runs, so a show that fails later still
        // counts toward today's limit.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, showCount + 1);
        LogUtils.e(TAG, "showAd方法调用成功");

        showDelay();
        // true means the show was posted, not that the ad appeared; a later failure arrives only
        // through onAdFailed.
        return true;
    }

    /**
     * Posts the SDK show after the configured delay in milliseconds; nothing checks readiness
     * here, and a later destroyAd cancels a post not yet run.
     */
    private void showDelay() {
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间："+delayTime+"毫秒", showLog);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mActivity is read when the delay ends; an activity gone by then fails the show.
                if (mActivity.get() == null) {
                    if (mListener != null) {
                        mListener.onAdFailed(mParam, "9999992,activity对象为空，'插屏广告'展示失败");
                    }
                    return;
                }
                ATInterstitialAutoAd.show(mActivity.get(), mAdId, atInterstitialAutoEventListener);
            }
        }, delayTime);
    }

    /**
     * Passed to every SDK show call; each event is forwarded with the same mParam.
     */
    private ATInterstitialAutoEventListener atInterstitialAutoEventListener = new ATInterstitialAutoEventListener() {
        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            LogUtils.e(TAG, "onInterstitialAdClicked");
            if (mListener != null) {
                mListener.onAdClick(mParam);
            }
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo adInfo) {
            LogUtils.e(TAG, "onInterstitialAdShow");
            if (mListener != null) {
                mListener.onAdShow(mParam);
            }
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo adInfo) {
            LogUtils.e(TAG, "onInterstitialAdClose");
            if (mListener != null) {
                mListener.onAdClose(mParam);
            }
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            // Only logs the network source; the listener is not told when the video starts.
            LogUtils.e(TAG, "onInterstitialAdVideoStart,广告源："+ AdUtil.getAdPlatform(atAdInfo.getNetworkFirmId())+
                    ",广告平台的广告id："+atAdInfo.getNetworkPlacementId());
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onInterstitialAdVideoEnd");
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            LogUtils.e(TAG, "onInterstitialAdVideoError, error:" + adError.getFullErrorInfo());
            // isAdReady is cleared only here in this class; nothing here sets it back to true.
            isAdReady = false;
            if (mListener != null) {
                mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
            }
        }
    };

    @Override
    public void destroyAd() {
        // Drops the shows still pending; the handler stays for a later showAd.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }
}
