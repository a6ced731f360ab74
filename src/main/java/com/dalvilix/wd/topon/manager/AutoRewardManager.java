/*
 * Wraps the AnyThink auto-load rewarded-video API for one placement. It follows the same flow as
 * the interstitial manager: initAd registers the placement, and showAd gates on blank time,
 * interval, free flag, daily limit and rate before a delayed SDK show. The differences are that a
 * successful load sets isAdReady, that the SDK's own readiness is checked before the show is
 * posted, and that onReward is relayed as onAdComplete. initAd must run before showAd, because it
 * creates the handler and sets initTime. The daily counter lives in "wd_share" under a
 * reward-video key, so it is separate from the interstitial counts.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.RewardVideoWrapper;

/**
 * 自动加载-激励视频广告管理类
 */
public class AutoRewardManager extends RewardVideoWrapper {
    private final static String TAG = "AutoRewardManager";
    private boolean showLog;
    private long lastShowTime;
    /**
     * Created in initAd; it holds the pending shows that destroyAd removes.
     */
    private Handler delayHandler;
    private long initTime;


    /**
     * This constructor is public, unlike the interstitial one, so a Builder can also be passed to
     * it directly; unset fields arrive as null or 0.
     */
    public AutoRewardManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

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

        /**
         * No field is checked here; a missing activity fails in the constructor when its
         * application context is read.
         */
        public AutoRewardManager build() {
            AutoRewardManager rewardVideoAdHandler = new AutoRewardManager(this);
            return rewardVideoAdHandler;
        }
    }

    protected AutoRewardManager(Activity activity, String adId, String openId, int limit, int param) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so missing meta-data
        // leaves showLog false.
        this.showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(),
                "SHOW_LOG"));
        init(activity, adId, openId, limit, param);
    }

    /**
     * Left empty because the SDK loads the placement by itself after initAd.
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
        // The no-argument Handler binds to the calling thread's Looper, so initAd needs a thread
        // that has one, and the show runnable runs there.
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();

        // replace strips every "auto_", not just a leading one: "auto_r7" becomes "r7". The stored
        // id is what isAdReady and show later use.
        if (mAdId.startsWith("auto_")) {
            mAdId = mAdId.replace("auto_", "");
        }
        String[] adIds = new String[]{mAdId};
        ATRewardVideoAutoAd.init(mActivity.get(), adIds, new ATRewardVideoAutoLoadListener() {

            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
                LogUtils.e(TAG, "onRewardVideoAutoLoaded");
                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
                // Set after the listener is told; nothing in this class sets it back to false.
                isAdReady = true;
            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {
                LogUtils.e(TAG, "onRewardVideoAutoLoadFail,error:" + placementId + "," + adError.getFullErrorInfo());
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                }
            }
        });
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'激励视频'展示失败");
            }
            return false;
        } else if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'激励视频'展示失败");
            }
            return false;
        }
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
        // blankTime is in seconds: with 20, calls within 20000 ms of the last initAd are refused.
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        // interval is in seconds; with 30, a call 10 s after the last passing one is refused. This
        // message has no numeric prefix.
        if (currentTime - lastShowTime < interval * 1000) {
            LogUtils.e(TAG, "间隔时间不够"+interval+"秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够"+interval+"秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        // Recorded before the free, limit and rate checks, so a call refused by those checks still
        // restarts the interval.
        lastShowTime = currentTime;
        String day = WdUtils.getCurrentDay();
        // The key differs from the interstitial one only in its middle part, so each type has its
        // own daily count per param.
        String key = day + "_reward_video_" + mParam;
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
        // A limit of -1 disables this check. With a limit of 2, counts 0 and 1 pass and 2 is
        // refused.
        if (showCount >= showLimit && showLimit != -1) {
            LogUtils.e(TAG, "展示次数已达上限，'激励视频'展示失败---已展示次数:" + showCount);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'激励视频'展示失败");
            }
            return false;
        }
        float showRate = mAdBean.getShowRate();
        // The call is refused whenever WdUtils.rate returns false for showRate.
        if (!WdUtils.rate(showRate)) {
            LogUtils.e(TAG, "本次不展示'激励视频'---展示概率:" + showRate, showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'激励视频'");
            }
            return false;
        }
        // The count is raised before the readiness check in showDelay, so a show refused there
        // still counts toward today's limit.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, showCount + 1);
        LogUtils.e(TAG, "showAd方法调用成功");
        // showAd returns true even when showDelay then finds the ad not ready; that case is
        // reported only through onAdFailed.
        showDelay();
        return true;
    }

    /**
     * Asks the SDK whether the stripped mAdId is ready before posting. If it is not, onAdFailed is
     * sent and nothing is posted. Readiness is checked only now, not again when the delay ends.
     */
    private void showDelay() {
        LogUtils.e(TAG, "showReward,mAdId" + mAdId);
        if (!ATRewardVideoAutoAd.isAdReady(mAdId)) {
            LogUtils.e(TAG, "激励视频未准备好，请稍后重新展示");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,激励视频未准备好，请稍后重新展示");
            }
            return;
        }
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", showLog);
        // Runs after delayTime milliseconds unless destroyAd cancels it first.
        delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity is read when the delay ends; one gone by then fails the show.
                    if (mActivity.get() == null) {
                        if (mListener != null) {
                            mListener.onAdFailed(mParam, "9999992,activity对象为空，'激励视频'展示失败");
                        }
                        return;
                    }
                    ATRewardVideoAutoAd.show(mActivity.get(), mAdId, aTRewardVideoAutoEventListener);
                }
            }
            , delayTime);
    }

    /**
     * Passed to each SDK show; every event is forwarded with mParam.
     */
    private ATRewardVideoAutoEventListener aTRewardVideoAutoEventListener = new ATRewardVideoAutoEventListener() {

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            // The listener's onAdShow is sent when playback starts, since there is no separate
            // show event.
            LogUtils.e(TAG, "onRewardedVideoAdPlayStart,广告源：" + AdUtil.getAdPlatform(atAdInfo.getNetworkFirmId()) +
                    ",广告平台的广告id：" + atAdInfo.getNetworkPlacementId());
            if (mListener != null) {
                mListener.onAdShow(mParam);
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onRewardedVideoAdPlayEnd");
        }

        // A playback failure is reported but leaves isAdReady unchanged.
        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onRewardedVideoAdPlayFailed,error:" + adError.getFullErrorInfo());
            if (mListener != null) {
                mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
            }
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onRewardedVideoAdClosed");
            if (mListener != null) {
                mListener.onAdClose(mParam);
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onRewardedVideoAdPlayClicked");
            if (mListener != null) {
                mListener.onAdClick(mParam);
            }
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            LogUtils.e(TAG, "onReward");
            if (mListener != null) {
                mListener.onAdComplete(mParam);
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
