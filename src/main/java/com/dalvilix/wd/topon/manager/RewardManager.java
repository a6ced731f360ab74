/*
 * Wraps one rewarded-video ad so that it is loaded at start, loaded again after each close, and
 * shown only after a chain of checks passes. initAd records the start time, creates the Handler
 * and calls loadAd. loadAd builds a fresh ad object whose listener passes each ad event to
 * mListener with mParam and keeps isAdReady in step. showAd checks, in order, the activity, the
 * blank period after start, the interval between calls, the free flag, the daily show count,
 * canShow and a random rate. It then counts the show and calls showDelay, which posts the real
 * show after the configured delay; delayHandler exists only after initAd, so initAd has to run
 * before a show reaches showDelay.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.RewardVideoWrapper;

public class RewardManager extends RewardVideoWrapper {

    /**
     * Caps the retries after failed loads; loadFailCount goes back to 0 only when a load succeeds.
     */
    private final int MAX_LOAD_COUNT = 3;
    private static final String TAG = "RewardVideoManager";

    private ATRewardVideoAd mRewardVideoAd;
    /**
     * Starts at 0, so the interval check in showAd always passes on the first call.
     */
    private long lastShowTime;
    private long initTime;
    private int loadFailCount;
    private boolean showLog;
    /**
     * Created with the no-argument constructor in initAd, so it posts to the looper of the thread
     * that called initAd.
     */
    private Handler delayHandler;

    protected RewardManager(Activity context, String adId, String openId, int limit, int param) {
        // parseBoolean gives true only for the text "true", in any case, so a missing or other
        // value leaves showLog false; showLog is passed only to some of the log calls.
        this.showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(context.getApplicationContext(), "SHOW_LOG"));
        init(context, adId, openId, limit, param);
    }

    public RewardManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    @Override
    public void initAd() {
        // If the activity is gone, no handler is created and no load starts.
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'激励视频'初始化失败");
            return;
        }
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();
        loadAd();
    }

    @Override
    public void loadAd() {
        // Cleared before the new object is built, so a show cannot rely on the ad from an earlier
        // load.
        isAdReady = false;
        // A new ad object is made on every load, and the listener is set before load() is called.
        mRewardVideoAd = new ATRewardVideoAd(mActivity.get(), mAdId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                LogUtils.e(TAG, "onRewardedVideoAdLoaded");
                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
                loadFailCount = 0;
                isAdReady = true;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                LogUtils.e(TAG, "onRewardedVideoAdFailed,error:" + adError.getFullErrorInfo());
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                }
                // Each failure retries while the count is below 3. After four failures in a row
                // (the first load plus three retries, with the count at 0, 1, 2 and then 3), the
                // check fails and loading stops.
                if (loadFailCount < MAX_LOAD_COUNT) {
                    loadAd();
                    loadFailCount++;
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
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
                // The next ad starts loading as soon as this one closes, and isAdReady stays false
                // until that load succeeds.
                loadAd();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                LogUtils.e(TAG, "onReward");
                if (mListener != null) {
                    mListener.onAdComplete(mParam);//完成回调，即观看广告成功后给与奖励
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                LogUtils.e(TAG, "onRewardedVideoAdPlayClicked");
                if (mListener != null) {
                    mListener.onAdClick(mParam);
                }
            }
        });
        mRewardVideoAd.load();
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'激励视频'展示失败");
            }
            return false;
        }

        // Both values are in seconds and are multiplied by 1000 to compare with millisecond times.
        int interval = mAdBean.getInterval();//调用间隔时间，这里以秒为单位
        long blankTime = mAdBean.getBlankTime();//空白时间，这里以秒为单位
        long currentTime = System.currentTimeMillis();
        // Example: with blankTime 30 and a call 20 s after initAd, 20000 < 30000 and the show is
        // refused.
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        // Example: with interval 10, a call 6 s after the last accepted one is refused because
        // 6000 < 10000.
        if (currentTime - lastShowTime < interval * 1000) {
            LogUtils.e(TAG, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        // Set before the remaining checks run, so a call that a later check refuses still starts a
        // new interval.
        lastShowTime = currentTime;

        //广告限次
        String sharedKey = WdUtils.getCurrentDay() + "_reward_video_" + mParam;
        // The key contains the current day, so the count starts again at 0 each day.
        int showCount = (Integer) SharedPrefsUtils.get(mActivity.get(), "wd_share", sharedKey, 0);
        // A limit of -1 means no daily cap, because of the check below.
        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);

        // When the ad config is marked free, every show is refused here, before the count is
        // checked.
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告是否打开");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,请检查广告是否打开");
            }
            return false;
        }
        // Example: with limit 5 and 5 shows stored for today, the show is refused.
        if (showCount >= limit && limit != -1) {
            LogUtils.e(TAG, "展示次数已达上限，'激励视频'展示失败---已展示次数:" + showCount);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'激励视频'展示失败");
            }
            return false;
        }
        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'激励视频'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'激励视频'展示失败");
            }
            return false;
        }

        //控制概率展示
        float rate = mAdBean.getShowRate();
        if (!WdUtils.rate(rate)) {
            LogUtils.e(TAG, "本次不展示'原生插屏广告'---展示概率:" + rate, showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'原生插屏广告'");
            }
            return false;
        }

        // The count is saved before readiness is checked. A call that passes every check counts
        // toward the daily limit and returns true, even when showDelay then reports that the ad is
        // not ready.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", sharedKey, showCount + 1);
        LogUtils.e(TAG, "showAd方法调用成功");
        //展示广告
        showDelay();
        return true;
    }

    /**
     * Shows only an ad that has finished loading, and waits delayTime milliseconds first, using
     * delayHandler.
     */
    private void showDelay() {
        if (!isAdReady) {
            LogUtils.e(TAG, "激励视频未准备好，请稍后重新展示");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,激励视频未准备好，请稍后重新展示");
            }
            return;
        }
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间："+delayTime+"毫秒",showLog);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is read again when the delay ends, since it may have been released
                // meanwhile; then the show fails.
                if (mActivity.get() == null) {
                    if (mListener != null) {
                        mListener.onAdFailed(mParam, "9999992,activity对象为空，'激励视频'展示失败");
                    }
                    return;
                }
                // Shows the ad object created by the most recent loadAd call.
                mRewardVideoAd.show(mActivity.get());
            }
        }, delayTime);
    }

    @Override
    public void destroyAd() {
        // The shows still pending are dropped; the handler and the ad object are kept.
        if (delayHandler != null){
            delayHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Gathers the constructor arguments one by one; a field left unset stays null or 0, so an
     * unset limit is 0, not -1.
     */
    public static class Builder {

        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder() {
        }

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

        public RewardManager build() {
            return new RewardManager(this);
        }

    }
}
