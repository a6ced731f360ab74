/*
 * Shows a TopOn native ad as a centred pop-up over a dimmed mask, both added to the activity's
 * decor view in the constructor. initAd must run first: it records the start of the blank period,
 * creates the handler and takes the placement id from the part of mAdId after the first
 * underscore. showAd runs a chain of gating checks and, if all pass, schedules loadAd after the
 * configured delay. A successful load renders the ad into the shared ATNativeAdView inside the
 * container, and the close button hides it again. destroyAd frees the ad and cancels a load that
 * is still scheduled.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.utils.ScreenUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.topon.render.NativeInterstitialRender;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.InterstitialWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 原生插屏广告封装类
 */
public class NativeInterstitialManager extends InterstitialWrapper {


    private static final String TAG = "NativeBannerManager";

    /**
     * Placement id passed to ATNative, set by initAd; loadAd refuses to run while it is empty.
     */
    private String realAdId;
    private ATNative atNative;
    /**
     * Most recently loaded ad; destroyed before it is replaced so only one is held at a time.
     */
    private NativeAd nativeAd;

    private boolean showLog;

    /**
     * Created once on the first loadAd and reused by every later render, so it may already be
     * attached to containerLayout.
     */
    private ATNativeAdView anyThinkNativeAdView;

    /**
     * Created in initAd, so showAd before initAd fails in showDelay; it posts to the looper of the
     * thread that called initAd.
     */
    private Handler delayHandler;
    /**
     * Start of the blank period checked against mAdBean's blank time in showAd.
     */
    private long initTime;

    /**
     * Starts at 0, so the first interval check in showAd always passes.
     */
    private long lastShowTime;

    private FrameLayout containerLayout;

    /**
     * Full-screen mask that stays GONE until an ad is rendered and is hidden again by close.
     */
    private FrameLayout mMaskFl;


    private NativeInterstitialManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    /**
     * Calls the inherited init before building views, so the fields it fills are ready before
     * initAd.
     */
    protected NativeInterstitialManager(Activity activity, String adId, String openId, int limit, int param) {
        super();
        showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));
        init(activity, adId, openId, limit, param);

        mMaskFl = new FrameLayout(activity);
        // Being clickable, the mask takes touches so the activity underneath gets none while the
        // ad shows.
        mMaskFl.setClickable(true);
        mMaskFl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ARGB colour with alpha 0x80, a half-transparent black.
        mMaskFl.setBackgroundColor(Color.parseColor("#80000000"));
        mMaskFl.setVisibility(View.GONE);

        int[] screenSize = ScreenUtils.getScreenSize(activity.getApplicationContext());
        // Uses the shorter screen side minus 20dp, so the width is the same in either orientation;
        // for example 1080x2340 px at 3 px per dp gives 1080 - 60 = 1020 px.
        int contentWidth = Math.min(screenSize[0], screenSize[1])-DensityUtils.dp2px(activity.getApplicationContext(),20f);
        LogUtils.e(TAG, "ScreenSize, width:" + screenSize[0] + ", height:" + screenSize[1]);
        LogUtils.e(TAG, "ScreenSize, 1dp=" + DensityUtils.dp2px(activity.getApplicationContext(), 1f));

        containerLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        containerLayout.setLayoutParams(layoutParams);

        // The mask is added before the container, so the container is drawn above it.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.addView(mMaskFl);
        rootView.addView(containerLayout);
    }

    /**
     * Fields left unset keep Java defaults (null or 0) and go to the constructor as they are.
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


        public NativeInterstitialManager build() {
            return new NativeInterstitialManager(this);
        }
    }

    /**
     * Splits mAdId on underscores: "NativeStyle2_b123" gives "b123", "A_b_c" gives only "b", and
     * an id with no underscore is used whole.
     */
    @Override
    public void initAd() {
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();

        String[] split = mAdId.split("_");
        if (split.length >= 2) {
            realAdId = split[1];
        } else {
            realAdId = mAdId;
        }
        LogUtils.e(TAG, "initAd 传递的mAdId:" + mAdId);
    }

    /**
     * Each call makes a new ATNative request. The load callback both reports onAdReady and puts
     * the ad on screen at once, so a load is itself a show.
     */
    @Override
    public void loadAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，无法加载原生插屏广告");
            return;
        }
        if (TextUtils.isEmpty(realAdId)) {
            LogUtils.e(TAG, "realAdId为空，无法加载原生Banner广告,请先初始化原生插屏广告");
            return;
        }
        atNative = new ATNative(mActivity.get(), realAdId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.e(TAG, "onNativeAdLoaded");

                // Frees the previous ad before replacing it, so repeated loads do not keep old ads
                // alive.
                if (nativeAd != null) {
                    nativeAd.destory();
                }

                // A load callback with no ad is reported as a failure and nothing is shown.
                nativeAd = atNative.getNativeAd();
                if (nativeAd == null) {
                    if (mListener != null) {
                        mListener.onAdFailed(mParam, "error:null==nativeAd,广告无法展示");
                    }
                    return;
                }

                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
                showNativeAd();
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                LogUtils.e(TAG, "onNativeAdLoadFail,error:" + adError.getFullErrorInfo());
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                }
            }
        });

        // The requested width is the full screen width in pixels, and the height is WRAP_CONTENT
        // (-2), not the narrower container width.
        int widthPixels = mActivity.get().getResources().getDisplayMetrics().widthPixels;

        if (anyThinkNativeAdView == null) {
            anyThinkNativeAdView = new ATNativeAdView(mActivity.get());
        }

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("key_width", widthPixels);
        localExtras.put("key_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        atNative.setLocalExtra(localExtras);

        atNative.makeAdRequest();
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'原生插屏广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "activity对象为空，'原生插屏广告'展示失败");
            }
            return false;
        }

        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();

        // Blank time and interval are in seconds, so both are scaled to milliseconds; for example
        // with blank time 30, a call 10 s after initAd is refused.
        long currentTime = System.currentTimeMillis();
        // 空白期检测
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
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

        // Set before the later checks, so a call refused for the free flag, the limit, canShow or
        // the rate still starts a new interval.
        lastShowTime = currentTime;

        String day = WdUtils.getCurrentDay();
        // Counter is kept per day and per mParam in the "wd_share" prefs; a new day gives a new
        // key, so counting starts again at 0.
        String key = day + "_" + "native_interstitial" + "_" + mParam;

        int count = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);
        // 广告免费标识
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告是否打开", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "请检查广告是否打开");
            }
            return false;
        }
        // A limit of -1 means no limit; with limit 3, a fourth call on the same day is refused
        // because count is then 3.
        if (count >= limit && limit != -1) {
            LogUtils.e(TAG, "原生插屏广告展示次数超过上限", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "原生插屏广告展示次数超过上限");
            }
            return false;
        }

        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'原生插屏广告'展示失败", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "'openId'数据还未请求到，'原生插屏广告'展示失败");
            }
            return false;
        }

        // Random gate: when WdUtils.rate returns false for this rate, the call fails with its own
        // error code.
        float showRate = mAdBean.getShowRate();
        if (!WdUtils.rate(showRate)) {
            LogUtils.e(TAG, "本次不展示'原生插屏广告'---展示概率:" + showRate);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994" + "," + "本次不展示'原生插屏广告'");
            }
            return false;
        }

        // Counted here, before the ad has loaded, so the limit counts accepted calls and not
        // impressions.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, count + 1);
        LogUtils.e(TAG, "showAd方法调用成功");
        showDelay();

        // True means only that a load is scheduled; readiness or failure is reported later through
        // mListener.
        return true;
    }

    //展示原生广告
    private void showNativeAd() {
        //需要展示广告自渲染
        if (anyThinkNativeAdView != null) {
            // A view already attached keeps its place; it is only re-added after close has cleared
            // the container, and only then is the mask shown again.
            anyThinkNativeAdView.removeAllViews();
            //将TopOn原生广告转化为自己的样式布局
            if (anyThinkNativeAdView.getParent() == null) {
                containerLayout.removeAllViews();
                mMaskFl.setVisibility(View.VISIBLE);

                containerLayout.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Listeners are set on each newly loaded ad, since loadAd replaces nativeAd.
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.e(TAG, "onAdImpressed,广告源：" + AdUtil.getAdPlatform(atAdInfo.getNetworkFirmId()) + ",广告平台的广告id：" + atAdInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.e(TAG, "onAdClicked");
                if (mListener != null) {
                    mListener.onAdClick(mParam);
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                LogUtils.e(TAG, "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                LogUtils.e(TAG, "onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                LogUtils.e(TAG, "onAdVideoProgress");
            }
        });

        // The ad's close button is the path that hides the pop-up and fires onAdClose.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.e(TAG, "onAdCloseButtonClick");
                close();
            }
        });

        Context applicationContext = mActivity.get().getApplicationContext();

        int layoutId = 0;
        // The part before the first underscore of mAdId is the style name, defaulting to
        // "NativeStyle1"; it is only logged here.
        String[] split = mAdId.split("_");
        String nativeStyle = "";
        if (split.length >= 2) {
            nativeStyle = split[0];
        } else {
            nativeStyle = "NativeStyle1";
        }

        if (nativeStyle.equals("NativeBanner1")) {

        }

        LogUtils.e(TAG, "nativeStyle:" + nativeStyle + ",此次使用布局：" + "pld_topon_native_interstitial1", showLog);

        // The layout is found by resource name at run time, so renaming that layout file changes
        // what this lookup returns.
        layoutId = ResourceUtils.getLayoutId(applicationContext, "pld_topon_native_interstitial1");
        NativeInterstitialRender nativeInterstitialRender = new NativeInterstitialRender(mActivity.get(), layoutId);
        nativeAd.renderAdView(anyThinkNativeAdView, nativeInterstitialRender);
        // Registers the render's click view for click handling; the null passed means no extra
        // layout parameters.
        nativeAd.prepare(anyThinkNativeAdView, nativeInterstitialRender.getClickView(), null);
    }


    /**
     * Delay is in milliseconds; with 0 the load still runs later on the handler's looper, never
     * inside showAd.
     */
    private void showDelay() {
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", showLog);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayTime);
    }

    /**
     * Only the current ad is freed; the mask and container stay attached to the decor view.
     */
    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destory();
        }
        // Loads still pending would show an ad after destroy.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    private void close() {
        // Clearing the container detaches the ad view, which lets the next showNativeAd attach it
        // again and show the mask.
        containerLayout.removeAllViews();
        mMaskFl.setVisibility(View.GONE);
        LogUtils.e(TAG, "close");
        if (mListener != null) {
            mListener.onAdClose(mParam);
        }
    }
}
