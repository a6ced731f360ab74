/*
 * Shows a floating-ball ad through the AdHelper float API of the com.transsion.gamead SDK, placed
 * by the same "banner_position_<param>" metadata as the banner. initAd records the start time,
 * creates the handler and loads at once, with load results sent to mListener. showAd applies the
 * same checks as the banner, except the random rate, using its own daily key. It then calls
 * showFloat with the layout params prepared at construction. showAd does not reload, so each show
 * relies on the load started in initAd.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;

public class FloatManager extends BannerWrapper {

    private static final String TAG = "FloatManager";

    /**
     * Built once in the constructor from the position metadata and handed to the SDK on every
     * show. No view is added to the window here.
     */
    private FrameLayout.LayoutParams mFloatContainerLayoutParams;

    private Handler delayHandler;

    /**
     * Stays 0 if initAd returned early. showAd refuses in that case anyway, since the activity is
     * null.
     */
    private long initTime;

    /**
     * Starts at 0 and is set once the interval check passes, before the free and cap checks run.
     */
    private long lastShowTime;

    private boolean showLog;

    private String realAdId;

    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder() {
        }

        public Builder setContext(Activity activity) {
            this.activity = activity;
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

        public FloatManager build() {
            return new FloatManager(this);
        }
    }

    public FloatManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    /**
     * Unlike the banner, it creates no container view. The SDK places the float using
     * mFloatContainerLayoutParams.
     */
    protected FloatManager(Activity activity, String adId, String openId, int limit, int param) {
        /*是否输出日志*/
        this.showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));

        init(activity, adId, openId, limit, param);

        initPosition();

        mFloatContainerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mFloatContainerLayoutParams.gravity = mPositionBean.getGravity();
        mFloatContainerLayoutParams.topMargin = mPositionBean.getTopMargin();
        mFloatContainerLayoutParams.bottomMargin = mPositionBean.getBottomMargin();
        mFloatContainerLayoutParams.leftMargin = mPositionBean.getLeftMargin();
        mFloatContainerLayoutParams.rightMargin = mPositionBean.getRightMargin();
    }

    private void initPosition(){
        mPositionBean = initPosition(mActivity.get(), "banner_position_" + mParam);
        LogUtils.e(TAG, "'Banner广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    @Override
    public void closeBanner() {
        // Closing is left entirely to the SDK and does not touch delayHandler.
        com.transsion.gamead.AdHelper.closeFloat(mActivity.get());
    }

    @Override
    public void initAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'悬浮球广告'初始化失败");
            return;
        }

        delayHandler = new Handler();
        initTime = System.currentTimeMillis();

        // The load starts straight after init, so onAdReady can arrive before any showAd call.
        loadAd();
    }

    @Override
    public void loadAd() {
        // Load results reach mListener with mParam. Show events go to gameAdShowListener instead.
        com.transsion.gamead.AdHelper.loadFloat(mActivity.get(), new GameAdLoadListener() { // 加载float广告
            @Override
            public void onAdLoaded() {
                LogUtils.e(TAG, "onAdLoaded");
                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                LogUtils.e(TAG, "onAdFailedToLoad,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                }
            }
        });
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'Float广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "activity对象为空，'Float广告'展示失败");
            }
            return false;
        }

        // Here canShow is checked before the time checks, so a refusal at this point leaves
        // lastShowTime unchanged.
        if (!canShow) {
            LogUtils.e(TAG, "广告开关数据还未请求到，'Float广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "广告开关数据还未请求到，'Float广告'展示失败");
            }
            return false;
        }

        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "空白时间内不允许展示广告");
            }
            return false;
        }
        if (currentTime - lastShowTime < interval * 1000) {
            LogUtils.e(TAG, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        lastShowTime = currentTime;

        // The "_icon_" key keeps this daily count separate from the banner's "_banner_" count for
        // the same param and day.
        String key = WdUtils.getCurrentDay() + "_icon_" + mParam;
        int showNum = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);

        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "广告开关未打开或使用了错误的广告开关");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "广告开关未打开或使用了错误的广告开关");
            }
            return false;
        }
        // A limit of -1 means no cap. Reaching the cap is reported with code 9999993, which
        // differs from the banner's code for the same case.
        if (showNum >= limit && limit != -1) {
            LogUtils.e(TAG, "展示次数已达上限，'Float广告'展示失败---已展示次数:" + showNum);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999993" + "," + "展示次数已达上限，'Float广告'展示失败");
            }
            return false;
        }

        // The count goes up before the SDK reports a show, so a later onShowFailed still counts
        // toward the cap.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, showNum + 1);
        LogUtils.e(TAG, "showAd方法调用成功");
        showFloatAd();
        return true;
    }

    private void showFloatAd(){
        com.transsion.gamead.AdHelper.showFloat(mActivity.get(), mFloatContainerLayoutParams, gameAdShowListener);
    }

    /**
     * Only the handler is cleared. The float itself is removed by closeBanner, not here. initAd
     * must run again before delayHandler exists once more.
     */
    @Override
    public void destroyAd() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    /**
     * 悬浮球广告展示状态事件
     */
    private GameAdShowListener gameAdShowListener = new GameAdShowListener() {
        @Override
        public void onShow() { // 广告展示
            LogUtils.e(TAG, "onShow");
            if (mListener != null) {
                mListener.onAdShow(mParam);
            }
        }

        @Override
        public void onShowFailed(int errorCode, String errorMsg) {
            LogUtils.e(TAG, "onAdFailedToLoad :" + errorCode + ",message");
            if (mListener != null) {
                // Show failures are reported as "code,message", without the prefix used for load
                // failures.
                mListener.onAdFailed(mParam, errorCode + "," + errorMsg);
            }
        }

        @Override
        public void onClose() { // 关闭广告时回调
            LogUtils.e(TAG, "onClose");
            if (mListener != null) {
                mListener.onAdClose(mParam);
            }
        }

        @Override
        public void onClick() {
            LogUtils.e(TAG, "onClick");
            if (mListener != null) {
                mListener.onAdClick(mParam);
            }
        }

        @Override
        public void onAdImpression() {
            LogUtils.e(TAG, "onAdImpression");
        }

    };

}
