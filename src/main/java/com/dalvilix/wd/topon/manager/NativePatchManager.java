/*
 * Shows an AnyThink native ad as a floating patch in a FrameLayout that is laid over the
 * activity's decor view, sized and placed from manifest meta-data keyed by the position param.
 * initAd must run before loadAd or showAd, because it sets the real ad id, the start time and the
 * delay handler. showAd passes blank-time, interval, switch, daily-count, readiness and rate
 * gates, counts the show in shared preferences and, after a delay, calls loadAd. loadAd requests
 * an ad sized to the patch, and the load callback swaps in the new NativeAd, which showNativeAd
 * renders into a reused ATNativeAdView. A Handler timer repeats showAd every refresh interval;
 * closePatch and destroyAd cancel pending work.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.topon.render.NativePatchRender;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.PatchWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * topon SDK原生贴片广告
 */
public class NativePatchManager extends PatchWrapper {

    private static final String TAG = "NativePatchManager";
    /**
     * Parsed from the SHOW_LOG meta-data in the constructor and passed to the log calls that
     * accept it.
     */
    private boolean showLog;

    private ATNative atNative;
    private FrameLayout mPatchContainer;
    /**
     * Patch width and height in dp, kept when the size meta-data is missing or malformed; a width
     * of 0 or less means the full screen width with wrap height.
     */
    private int mWidth = 300;
    private int mHeight = 60;
    /**
     * Epoch millis of the last call that passed the blank-time and interval gates; it starts at 0,
     * so the first interval check passes.
     */
    private long lastShowTime;
    private Handler delayHandler;
    /**
     * Set in initAd; the blank-time gate in showAd measures from here.
     */
    private long initTime;
    /**
     * Only read and reset in closePatch here; when true, that one close keeps the refresh timer
     * running.
     */
    private boolean mClickCloseBtn = false;
    /**
     * Second '_' part of mAdId, the placement id handed to ATNative; empty until initAd runs.
     */
    private String realAdId;
    /**
     * Created once in loadAd and reused for every render; closePatch's removeAllViews or the close
     * button detaches it.
     */
    private ATNativeAdView anyThinkNativeAdView;
    private NativeAd nativeAd;

    // 刷新
    private int mRefreshInterval;
    /**
     * True once loadAd has posted the timer, so later loads, which every passing showAd triggers,
     * don't restart it; closePatch and destroyAd clear it.
     */
    private boolean mRefreshRunning = false;
    /**
     * Set by initRefreshInterval only when the interval is positive.
     */
    private boolean mNeedRefresh = false;
    private Handler mRefreshHandler = new Handler();
    /**
     * Each tick runs showAd through all its gates; the pending copy is removed before re-posting
     * so only one tick is queued. With an interval of 10, ticks come every 10000 ms.
     */
    private Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.e(TAG, "mRefreshRunnable---run");
            showAd();
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            if (mNeedRefresh) {
                mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshInterval * 1000);
            }
        }
    };

    /**
     * Collects constructor arguments; build passes them to the constructor, which attaches the
     * container to the activity at once.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public NativePatchManager.Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public NativePatchManager.Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public NativePatchManager.Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public NativePatchManager.Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * 位置参数，区分同一形式的不同广告对象，在同一页面有多个广告位的时候
         */
        public NativePatchManager.Builder setParam(int param) {
            this.param = param;
            return this;
        }

        public NativePatchManager build() {
            NativePatchManager nativePatchManager = new NativePatchManager(this);
            return nativePatchManager;
        }
    }

    @Override
    public void initAd() {
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();

        // Example: "NativeBanner2_b123" gives realAdId "b123"; an id with no '_' is used whole,
        // and with more parts only the second one is taken.
        String[] adIdArr = mAdId.split("_");
        if (adIdArr.length >= 2) {
            realAdId = adIdArr[1];
        } else {
            realAdId = mAdId;
        }
        LogUtils.e(TAG, "initAd 传递的mAdId:" + mAdId);
    }

    @Override
    public void loadAd() {
        // The activity reference can return null; nothing is requested then and no listener is
        // told.
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，无法加载原生Banner广告");
            return;
        }

        if (TextUtils.isEmpty(realAdId)) {
            LogUtils.e(TAG, "realAdId为空，无法加载原生Banner广告,请先初始化原生banner广告");
            return;
        }

        // The ATNative and its listener are created once and reused for later requests; closePatch
        // sets it to null so the next loadAd builds a new one.
        if (atNative == null) {
            atNative = new ATNative(mActivity.get(), realAdId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    LogUtils.e(TAG, "onNativeAdLoaded");
                    // The previous ad is destroyed before it is replaced, so a refresh does not
                    // keep two loaded ads.
                    if (nativeAd != null) {
                        nativeAd.destory();
                    }
                    // closePatch may have cleared atNative while the request was in flight; the ad
                    // is then dropped.
                    if (atNative == null) {
                        return;
                    }
                    nativeAd = atNative.getNativeAd();
                    if (nativeAd != null) {
                        if (mListener != null) {
                            // Ready is reported before rendering; a null ad reports a failure
                            // instead and nothing is rendered.
                            mListener.onAdReady(mParam);
                        }
                        showNativeAd();
                    } else {
                        if (mListener != null) {
                            mListener.onAdFailed(mParam, "error:null==nativeAd,广告无法展示");
                        }
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    LogUtils.e(TAG, "onNativeAdLoadFail,error:" + adError.getFullErrorInfo());
                    if (mListener != null) {
                        mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                    }

                }
            });
        }


        int width;
        int height;
        // Example: size "320*50" requests 320x50 dp converted to pixels; width 0 requests the
        // screen width in pixels with WRAP_CONTENT height, the same rule showNativeAd uses for the
        // view.
        if (mWidth <= 0) {
            width = mActivity.get().getResources().getDisplayMetrics().widthPixels;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;

        } else {
            width = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth);
            height = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mHeight);

        }

        if (anyThinkNativeAdView == null) {
            anyThinkNativeAdView = new ATNativeAdView(mActivity.get());
        }

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        // The size extras are set again on each request, then makeAdRequest loads asynchronously
        // and the result arrives in the listener above.
        atNative.setLocalExtra(localMap);
        atNative.makeAdRequest();

        // The timer starts only with the first load, or the first after closePatch or destroyAd
        // cleared mRefreshRunning; with refresh disabled this block only logs.
        if (!mRefreshRunning) {
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            if (mNeedRefresh) {
                mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshInterval * 1000);
                mRefreshRunning = true;
            }
            LogUtils.e(TAG, "loadAd---启动定时任务");
        }
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'原生贴片广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'原生贴片广告'展示失败");
            }
            return false;
        }

        // interval and blankTime are in seconds and are compared as millis. Example: blankTime 5
        // refuses every call in the first 5000 ms after initAd, and interval 30 refuses a call
        // 20000 ms after the last passing one.
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime - initTime < blankTime * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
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
        // The time is stored before the remaining gates, so a call later refused by the switch,
        // limit, readiness or rate check still starts a new interval.
        lastShowTime = currentTime;

        // 校验当天展示次数
        String currentDay = WdUtils.getCurrentDay();
        // The per-day key includes mParam so each position is counted apart, and a new day reads a
        // new key that starts at 0.
        String nativePatchKey = currentDay + "_native_patch_" + mParam;
        int count = (int) SharedPrefsUtils.get(mActivity.get(),
                "wd_share",
                nativePatchKey,
                0);

        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);
        // When isFree is true the show is refused before the daily count is checked.
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告是否打开", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999992,请检查广告是否打开");
            }
            return false;
        }

        // A limit of -1 means no daily cap; otherwise the count must stay below the limit, so
        // limit 3 allows counts 0, 1 and 2.
        if (count >= limit && limit != -1) {
            LogUtils.e(TAG, "原生贴片广告展示次数超过上限", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999992,原生贴片广告展示次数超过上限");
            }
            return false;
        }

        // canShow here is the inherited field: the local of the same name below only exists from
        // its declaration on.
        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'原生贴片广告'展示失败", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999992,'openId'数据还未请求到，'原生贴片广告'展示失败");
            }
            return false;
        }

        // 是否触发展示概率
        float rate = mAdBean.getShowRate();
        // WdUtils.rate decides from the configured rate; a false result refuses this show without
        // counting it.
        boolean canShow = WdUtils.rate(rate);
        if (!canShow) {
            LogUtils.e(TAG, "本次不展示'原生贴片广告'---展示概率:" + rate);
            if (mListener != null) {
                mListener.onAdFailed(mParam,"9999994,本次不展示'原生贴片广告'");
            }
            return false;
        }

        // 展示次数+1
        SharedPrefsUtils.put(mActivity.get(), "wd_share", nativePatchKey, count + 1);
        LogUtils.e(TAG, "showAd方法调用成功");

        // The ad is not loaded yet; loading and rendering happen after the configured delay.
        showDelay();

        return true;

    }

    /**
     * 展示原生贴片
     */
    private void showNativeAd() {

        // Reached from the load callback, so nativeAd normally holds the ad just loaded.
        if (nativeAd == null) {
            LogUtils.e(TAG, "null==nativeAd,原生贴片广告展示失败");
            return;
        }

        if (anyThinkNativeAdView != null) {
            // Old ad content is cleared before the new ad renders into the same view.
            anyThinkNativeAdView.removeAllViews();
            // The ad view is attached only when it has no parent. closePatch and the close button
            // both detach it, so it is attached again on the next render.
            // A width of 0 or less is the full screen width with wrap height, as loadAd requests.
            if (anyThinkNativeAdView.getParent() == null) {
                mPatchContainer.addView(anyThinkNativeAdView,
                        new FrameLayout.LayoutParams(
                                mWidth <= 0 ? mActivity.get().getResources().getDisplayMetrics().widthPixels
                                        : DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth),
                                mWidth <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                                        : DensityUtils.dp2px(mActivity.get().getApplicationContext(), mHeight)));
            }

        }

        // Listeners are set on each new ad; only clicks are forwarded to mListener, the rest are
        // logged.
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                //Called when the ad is shown.
                LogUtils.e(TAG, "onAdImpressed" + ",广告源：" + AdUtil.getAdPlatform(atAdInfo.getNetworkFirmId()) + ",广告平台的广告id：" + atAdInfo.getNetworkPlacementId());
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                //Called when the ad is clicked.
                LogUtils.e(TAG, "onAdClicked");
                if (mListener != null) {
                    mListener.onAdClick(mParam);
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                //Called when playing for this ad's video.
                LogUtils.e(TAG, "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                //Called when finishing playing for this ad's video.
                LogUtils.e(TAG, "onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                //Called when video playing progress for this ad's video.
                LogUtils.e(TAG, "onAdVideoProgress");
            }
        });

        // Callback when the ad's close button is clicked.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.e(TAG, "onAdCloseButtonClick");
                // Only the view is detached: the ad is not destroyed, closePatch is not called,
                // onAdClose is not sent and the refresh timer keeps running, so the next render
                // attaches it again.
                if (atNativeAdView.getParent() != null) {
                    ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
                }

            }
        });

        Context context = mActivity.get().getApplicationContext();
        String layoutResName = "";
        // The first '_' part of mAdId, or NativeBanner1, is only logged; the layout loaded below
        // is fixed.
        String[] adIdArr = mAdId.split("_");
        if (adIdArr.length >= 2) {
            layoutResName = adIdArr[0];
        } else {
            layoutResName = "NativeBanner1";
        }

        // 始终使用同一布局
        LogUtils.e(TAG, "nativePatch:" + layoutResName + ",此次使用布局：pld_topon_native_patch1", showLog);
        // The layout id is looked up by name in the app's resources.
        NativePatchRender nativePatchRender = new NativePatchRender(mActivity.get(), ResourceUtils.getLayoutId(context, "pld_topon_native_patch1"));

        // Render and prepare for the ad layout.
        nativeAd.renderAdView(anyThinkNativeAdView, nativePatchRender);
        // renderAdView runs first, then prepare binds the render's click view to the ad.
        nativeAd.prepare(anyThinkNativeAdView, nativePatchRender.getClickView(), null);
    }

    private void showDelay() {
        // delayTime is in millis, unlike the second-based interval and blank time; showAd has
        // already returned true before the load starts.
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", showLog);
        // Each passing showAd posts its own load, so repeated shows can queue several loads;
        // closePatch and destroyAd drop them all.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayTime);
    }

    @Override
    public void closePatch() {
        // Removing the container's children detaches the ad view; the container itself stays on
        // the decor view.
        mPatchContainer.removeAllViews();
        // A load still pending from showAd would show the patch again after the close.
        delayHandler.removeCallbacksAndMessages(null);

        // Dropping atNative makes an in-flight load callback return early and makes the next
        // loadAd create a fresh ATNative.
        if (atNative != null) {
            atNative = null;
        }
        if (nativeAd != null) {
            nativeAd.destory();
            nativeAd = null;
        }

        // Normally the timer stops here; with mClickCloseBtn set, this one close keeps it running
        // and the flag is reset.
        if (!mClickCloseBtn) {
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            mRefreshRunning = false;
            LogUtils.e(TAG, "closePatch---停止定时任务");

        } else {
            mClickCloseBtn = false;
        }

        if (mListener != null) {
            mListener.onAdClose(mParam);
        }
    }


    /**
     * The ad is destroyed, and the refresh timer and pending loads are cancelled; the container
     * stays on the decor view, and a later showAd starts the timer again.
     */
    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destory();
        }
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mRefreshRunning = false;
        delayHandler.removeCallbacksAndMessages(null);
    }


    protected NativePatchManager(Activity activity, String adId, String openId, int limit, int param) {
        super();

        // Boolean.parseBoolean gives true only for "true" in any letter case, so missing meta-data
        // turns logging off.
        showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));

        // init must come first, because the later steps read mActivity and mParam to build their
        // meta-data names.
        this.init(activity, adId, openId, limit, param);
        this.initPosition();
        this.initSize();
        this.initRefreshInterval();

        // 创建容器
        mPatchContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams;
        // Only the width is fixed here; the height wraps the ad view, whose own size showNativeAd
        // sets.
        if (mWidth > 0) {
            layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity, mWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = mPositionBean.getGravity();
        layoutParams.topMargin = mPositionBean.getTopMargin();
        layoutParams.bottomMargin = mPositionBean.getBottomMargin();
        layoutParams.leftMargin = mPositionBean.getLeftMargin();
        layoutParams.rightMargin = mPositionBean.getRightMargin();
        mPatchContainer.setLayoutParams(layoutParams);

        // Adding to the decor view lays the patch over the whole window, placed by the gravity and
        // margins above.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        viewGroup.addView(mPatchContainer);
    }

    public NativePatchManager(NativePatchManager.Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    private void initPosition() {
        // Example: param 2 reads the native_patch_position_2 meta-data.
        String positionMetaName = "native_patch_position_" + mParam;
        mPositionBean = this.initPosition(mActivity.get(), positionMetaName);
        LogUtils.e(TAG, "'原生贴片广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    /**
     * 初始化宽高
     */
    private void initSize() {
        String sizeMetaName = "native_patch_size_" + mParam;
        LogUtils.e(TAG, "initSize---metaName:" + sizeMetaName);
        String size = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), sizeMetaName);
        if (TextUtils.isEmpty(size)) {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + sizeMetaName + "'属性不能为空");
        } else if (size.contains("*")) {
            String[] sizeArr = size.split("\\*");
            mWidth = Integer.parseInt(sizeArr[0]);
            mHeight = Integer.parseInt(sizeArr[1]);
        } else {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + sizeMetaName + "'属性配置错误: 宽高必须以'*'分隔");
        }
        LogUtils.e(TAG, "'原生贴片广告'(param=" + mParam + ") 尺寸(dp) width:" + mWidth + ", height:" + mHeight);
    }

    private void initRefreshInterval() {
        String refreshMetaName = "native_patch_refresh_interval_" + mParam;
        LogUtils.e(TAG, "initRefreshInterval---metaName:" + refreshMetaName);
        String interval = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), refreshMetaName);
        if (TextUtils.isEmpty(interval)) {
            // Missing meta-data gives a 10 second refresh; 0 or a negative value disables refresh.
            mRefreshInterval = 10 ;
        } else {
            mRefreshInterval = Integer.parseInt(interval);
        }

        if (mRefreshInterval > 0) {
            mNeedRefresh = true;
        }
        LogUtils.e(TAG, "'原生贴片广告'轮播时间间隔(s): " + mRefreshInterval);
    }
}
