/*
 * Shows a native banner ad from the ATNative SDK in a FrameLayout laid over the activity's decor
 * view, with position, dp size and rotation interval read from manifest metadata per mParam.
 * showAd applies the gates: blank time after initAd, minimum call interval, free flag, a daily cap
 * kept in SharedPreferences, canShow and a show rate. When all pass, showDelay posts loadAd.
 * loadAd requests an ad and starts the rotation timer, and onNativeAdLoaded renders it through
 * showNativeAd. Each timer tick calls showAd again. initAd sets delayHandler, initTime and
 * realAdId, so it must run before showAd, loadAd, closeBanner or destroyAd.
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
import com.dalvilix.wd.topon.render.NativeBannerRender;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: '原生Banner广告管理类'
 */

public class NativeBannerManager extends BannerWrapper {
    private static final String TAG = "NativeBannerManager";

    //是否打印展示log日志
    private boolean showLog;
    //上一次调用展示广告的时间戳
    private long lastShowTime;
    //初始化广告的时间戳
    private long initTime;
    //延迟展示广告类
    private Handler delayHandler;

    //'原生Banner广告'宽高--单位：dp
    private int mWidth = 300;
    /**
     * The 300x60 dp defaults stay unless the manifest size entry is found and split. A width of
     * zero or less makes loadAd and showNativeAd use the full screen width with wrapped height.
     */
    private int mHeight = 60;
    //是否点击了关闭按钮
    private boolean mClickCloseBtn = false;
    //广告轮播时间间隔--单位：s
    private int mRefreshInterval;
    //是否已启动定时轮播器
    private boolean mRefreshRunning = false;
    //是否需要轮播
    private boolean mNeedRefresh = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * manager, so rotation ticks run on that thread.
     */
    private Handler mRefreshHandler = new Handler();
    //定时展示广告类
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick goes through every gate in showAd, so a refused tick leaves the timer
            // running. Removing before reposting keeps at most one tick pending; an interval of 10
            // reposts after 10000 ms.
            LogUtils.e(TAG, "mRefreshRunnable---run");
            showAd();
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            if (mNeedRefresh) {
                mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshInterval * 1000);
            }
        }
    };

    private FrameLayout mBannerContainer;
    private ATNativeAdView anyThinkNativeAdView;
    private ATNative atNative;
    private NativeAd nativeAd;
    private String realAdId;

    /**
     * init gets the activity and param before the three metadata readers, which build their keys
     * from mParam and read through mActivity. The container layout then depends on the size and
     * position they load.
     */
    protected NativeBannerManager(Activity context, String adId, String openId, int limit, int param) {
        // Boolean.parseBoolean gives true only for "true" in any case; a missing entry (null) or
        // any other text turns show logging off.
        showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(context.getApplicationContext(), "SHOW_LOG"));
        init(context, adId, openId, limit, param);
        initPosition();
        initSize();
        initRefreshInterval();
        mBannerContainer = new FrameLayout(context);
        FrameLayout.LayoutParams lp;
        // The width is converted from dp to pixels, while the height always wraps; 300 dp at
        // density 2.0 gives 600 px.
        if (mWidth > 0) {
            lp = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.gravity = mPositionBean.getGravity();
        lp.topMargin = mPositionBean.getTopMargin();
        lp.bottomMargin = mPositionBean.getBottomMargin();
        lp.leftMargin = mPositionBean.getLeftMargin();
        lp.rightMargin = mPositionBean.getRightMargin();
        mBannerContainer.setLayoutParams(lp);

        ((ViewGroup) context.getWindow().getDecorView()).addView(mBannerContainer);
    }

    public NativeBannerManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    /**
     * 初始化'原生Banner广告'位置信息
     */
    private void initPosition() {
        // With param 1 the key is "native_banner_position_1"; the size and interval keys follow
        // the same pattern.
        String positionName = "native_banner_position_" + mParam;
        mPositionBean = initPosition(mActivity.get(), positionName);
        LogUtils.e(TAG, "'原生Banner广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    /**
     * 初始化'原生Banner广告'尺寸信息
     */
    private void initSize() {
        String sizeName = "native_banner_size_" + mParam;
        LogUtils.e(TAG, "initSize---metaName:" + sizeName);
        String metaSize = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), sizeName);
        if (TextUtils.isEmpty(metaSize)) {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + sizeName + "'属性不能为空");
        } else {
            // The value must look like "320*50". split takes a regex, hence the escaped '*', and
            // parseInt throws on parts that are not whole numbers.
            if (!metaSize.contains("*")) {
                LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + sizeName + "'属性配置错误: 宽高必须以'*'分隔");
            } else {
                String[] split = metaSize.split("\\*");
                mWidth = Integer.parseInt(split[0]);
                mHeight = Integer.parseInt(split[1]);
            }
        }
        LogUtils.e(TAG, "'原生Banner广告'(param=" + mParam + ") 尺寸(dp) width:" + mWidth + ", height:" + mHeight);
    }

    /**
     * 初始化'原生Banner广告'轮播时间间隔
     */
    private void initRefreshInterval() {
        String refreshIntervalName = "native_banner_refresh_interval_" + mParam;
        LogUtils.e(TAG, "initRefreshInterval---metaName:" + refreshIntervalName);
        String metaValue = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), refreshIntervalName);
        if (TextUtils.isEmpty(metaValue)) {
            // A missing interval defaults to 10 seconds. A configured 0 or negative value leaves
            // mNeedRefresh false, so no rotation is ever posted.
            mRefreshInterval = 10;
        } else {
            mRefreshInterval = Integer.parseInt(metaValue);
        }

        if (mRefreshInterval > 0) {
            mNeedRefresh = true;
        }
        LogUtils.e(TAG, "'原生Banner广告'轮播时间间隔(s): " + mRefreshInterval);
    }

    @Override
    public void closeBanner() {
        //移除所有已展示的广告视图
        mBannerContainer.removeAllViews();
        // A load still pending from showAd would show the banner again after the close.
        delayHandler.removeCallbacksAndMessages(null);
        // A true flag marks a close that came from the close button. Timers keep running then, and
        // the flag is cleared so that the next close counts as a normal one.
        if (!mClickCloseBtn) {
            //非点击关闭按钮则需要停止定时任务
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            mRefreshRunning = false;
            LogUtils.e(TAG, "closeBanner---停止定时任务");
        } else {
            mClickCloseBtn = false;
        }
        if (mListener != null) {
            mListener.onAdClose(mParam);
        }
    }

    @Override
    public void initAd() {
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();
        // An id such as "NativeBanner1_abc" keeps "abc" for the SDK request and leaves the prefix
        // to showNativeAd. An id without '_' is used whole.
        String[] strings = mAdId.split("_");
        if (strings.length >= 2) {
            realAdId = strings[1];
        } else {
            realAdId = mAdId;
        }
        LogUtils.e(TAG, "initAd 传递的mAdId:" + mAdId);
    }

    @Override
    public void loadAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，无法加载原生Banner广告");
            return;
        }

        if (TextUtils.isEmpty(realAdId)) {
            LogUtils.e(TAG, "realAdId为空，无法加载原生Banner广告,请先初始化原生banner广告");
            return;
        }

        // A new loader is built on every call. The success callback destroys the previously held
        // ad before taking the new one, so only one NativeAd is kept at a time.
        atNative = new ATNative(mActivity.get(), realAdId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.e(TAG, "onNativeAdLoaded");
                if (nativeAd != null) {
                    nativeAd.destory();
                }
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
        int width;
        int height;
        // The same size rule as the container is handed to the SDK in pixels through the key_width
        // and key_height local extras.
        if (mWidth <= 0) {
            width = mActivity.get().getResources().getDisplayMetrics().widthPixels;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            width = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth);
            height = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mHeight);
        }

        // The ad view is created once and reused for every later load.
        if (anyThinkNativeAdView == null) {
            anyThinkNativeAdView = new ATNativeAdView(mActivity.get());
        }

        Map<String, Object> localParams = new HashMap<>();
        localParams.put("key_width", width);
        localParams.put("key_height", height);
        atNative.setLocalExtra(localParams);
        atNative.makeAdRequest();

        // Rotation starts only on the first load after construction or after a stop; closeBanner
        // and destroyAd clear mRefreshRunning, so a later load starts it again.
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
            LogUtils.e(TAG, "activity对象为空，'原生Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,activity对象为空，'原生Banner广告'展示失败");
            }
            return false;
        }
        int reqInterval = mAdBean.getInterval();
        long emptyStart = mAdBean.getBlankTime();
        long time = System.currentTimeMillis();
        // Blank time is in seconds from initAd. With a blank time of 30, a call 12 s after init
        // gives 12000 < 30000 and is refused.
        if ((time - initTime) < emptyStart * 1000) {
            LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
            }
            return false;
        }
        // lastShowTime starts at 0, so the first call passes this gate. With an interval of 5,
        // calls less than 5000 ms apart are refused.
        if ((time - lastShowTime) < reqInterval * 1000) {
            LogUtils.e(TAG, "间隔时间不够" + reqInterval + "秒，调用过于频繁，此次不调用", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "间隔时间不够" + reqInterval + "秒，调用过于频繁，此次不调用");
            }
            return false;
        }
        // The timestamp is stored before the remaining gates, so a call refused later by the free
        // flag, cap, canShow or rate still restarts the interval window.
        lastShowTime = time;//设置调用方法时间
        // The count is kept per day and per param in the "wd_share" preferences and starts at 0
        // when absent.
        String key = WdUtils.getCurrentDay() + "_native_banner_" + mParam;
        int value = (Integer) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);
        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告是否打开", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,请检查广告是否打开");
            }
            return false;
        }
        // A limit of -1 means no cap. With a limit of 3, a stored count of 3 refuses the call.
        if (value >= limit && limit != -1) {
            LogUtils.e(TAG, "原生Banner广告展示次数超过上限", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,原生Banner广告展示次数超过上限");
            }
            return false;
        }

        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'原生Banner广告'展示失败", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992,'openId'数据还未请求到，'原生Banner广告'展示失败");
            }
            return false;
        }

        // This is the last gate. Only after it passes is the day's count raised, so refused calls
        // never use up the cap.
        float rate = mAdBean.getShowRate();
        boolean ratePass = WdUtils.rate(rate);
        if (!ratePass) {
            LogUtils.e(TAG, "本次不展示'原生banner'---展示概率:" + rate);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994,本次不展示'原生banner'");
            }
            return false;
        }

        //达到上述所有显示要求
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, ++value);
        LogUtils.e(TAG, "showAd方法调用成功");
        // true means a load has been scheduled, not that an ad is shown; load failures still reach
        // the listener as onAdFailed later.
        showDelay();
        return true;
    }

    /**
     * Runs only from onNativeAdLoaded after nativeAd was checked for null. Old content is cleared
     * first, and the view is re-added when it has no parent, for example after the close button
     * removed it.
     */
    private void showNativeAd() {
        if (anyThinkNativeAdView != null) {
            anyThinkNativeAdView.removeAllViews();
            if (anyThinkNativeAdView.getParent() == null) {
                // A width of zero or less is the screen width with wrapped height, as loadAd asks.
                mBannerContainer.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(
                        mWidth <= 0 ? mActivity.get().getResources().getDisplayMetrics().widthPixels : DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth),
                        mWidth <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtils.dp2px(mActivity.get().getApplicationContext(), mHeight)));
            }
        }

        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                LogUtils.e(TAG, "onAdImpressed,广告源：" + AdUtil.getAdPlatform(entity.getNetworkFirmId()) + ",广告平台的广告id：" + entity.getNetworkPlacementId());
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                LogUtils.e(TAG, "onAdClicked");
                if (mListener != null) {
                    mListener.onAdClick(mParam);
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                LogUtils.e(TAG, "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                LogUtils.e(TAG, "onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                LogUtils.e(TAG, "onAdVideoProgress");
            }
        });

        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                LogUtils.e(TAG, "onAdCloseButtonClick");
                // The close button only detaches the view and reports the close; the rotation
                // timer keeps running, so a later tick can load and re-add it.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (mListener != null) {
                    mListener.onAdClose(mParam);
                }
            }
        });

        Context applicationContext = mActivity.get().getApplicationContext();
        // The prefix before '_' in mAdId names the layout style, and an id without '_' falls back
        // to NativeBanner1.
        String[] strings = mAdId.split("_");
        String nativeBanner;
        if (strings.length >= 2) {
            nativeBanner = strings[0];
        } else {
            nativeBanner = "NativeBanner1";
        }
        String layoutName = "pld_topon_native_banner1";
        if ("NativeBanner1".equals(nativeBanner)) {
            layoutName = "pld_topon_native_banner1";
        }
        LogUtils.e(TAG, "nativeBanner:" + nativeBanner + ",此次使用布局：" + layoutName, showLog);
        // The layout id is looked up by name at runtime. The ad is rendered into the shared view,
        // then prepared with the render's click view as the click target.
        NativeBannerRender anyThinkRender = new NativeBannerRender(mActivity.get(), ResourceUtils.getLayoutId(applicationContext, layoutName));
        nativeAd.renderAdView(anyThinkNativeAdView, anyThinkRender);
        nativeAd.prepare(anyThinkNativeAdView, anyThinkRender.getClickView(), null);
    }

    /**
     * delay time,unit is ms
     */
    private void showDelay() {
        // The delay is in milliseconds; 2000 runs loadAd two seconds later. Posting on
        // delayHandler lets closeBanner and destroyAd cancel a load that is still waiting.
        int delayTime = mAdBean.getDelayTime();
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", showLog);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayTime);
    }

    @Override
    public void destroyAd() {
        // Only the current ad is destroyed. The container and ad view stay attached to the decor
        // view.
        if (nativeAd != null)
            nativeAd.destory();
        // Rotation and pending loads stop; a later showAd starts the rotation again.
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mRefreshRunning = false;
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Setters that are not called leave null or 0. build passes these straight to the constructor,
     * which reads the activity at once, so setContext has to be called first.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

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

        public NativeBannerManager build() {
            return new NativeBannerManager(this);
        }
    }

}
