/*
 * Shows a TopOn banner in a FrameLayout that the constructor adds to the activity's decor view.
 * Its position and size come from manifest metadata keyed by mParam. initAd records the start time
 * and creates the delay handler. showAd passes the request through a series of checks: blank
 * period since init, interval since the last show, free flag, daily show cap kept in shared
 * preferences, canShow and a random rate. It then clears any current banner and posts loadAd after
 * the configured delay. loadAd builds or reuses the banner view, sizes it in pixels and forwards
 * SDK callbacks to mListener along with mParam.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.BannerWrapper;

import java.util.HashMap;
import java.util.Map;

public class BannerManager extends BannerWrapper {

    private static final String TAG = "BannerManager";

    /**宽*/
    private int mWidth = 300;

    /**高*/
    private int mHeight = 60;

    /**
     * Created in initAd and used by showDelay to post the delayed loadAd. closeBanner clears its
     * queue.
     */
    private Handler delayHandler;

    /**
     * Start of the blank period checked in showAd, taken from the last initAd call.
     */
    private long initTime;

    /**
     * Starts at 0, so the first interval check always passes. It is set as soon as the interval
     * check passes, even if a later check then refuses the show.
     */
    private long lastShowTime;

    /**
     * Null until the first loadAd. closeBanner destroys it and resets it to null, so the next
     * loadAd builds a fresh view.
     */
    private ATBannerView atBannerView;

    /**
     * Attached to the decor view once, in the constructor. Banners come and go inside it, but the
     * container itself stays.
     */
    private FrameLayout mBannerContainer;

    /**
     * Read from the SHOW_LOG metadata and passed only to some of the log calls.
     */
    private boolean showLog;

    /**
     * Holds the arguments and does no checks. build dereferences activity in the constructor, so
     * setContext must get a non-null Activity.
     */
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

        public BannerManager build() {
            return new BannerManager(this);
        }


    }

    public BannerManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    /**
     * The order matters: init must set mActivity and mParam first, because initPosition and
     * initSize read both.
     */
    protected BannerManager(Activity activity, String adId, String openId, int limit, int param) {
        /*是否输出日志*/
        this.showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));

        init(activity, adId, openId, limit, param);

        initPosition();

        initSize();

        mBannerContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity and margins come from the position metadata, so the banner's place is fixed by
        // the manifest rather than by the caller.
        params.gravity = mPositionBean.getGravity();

        params.topMargin = mPositionBean.getTopMargin();
        params.bottomMargin = mPositionBean.getBottomMargin();
        params.leftMargin = mPositionBean.getLeftMargin();
        params.rightMargin = mPositionBean.getRightMargin();
        mBannerContainer.setLayoutParams(params);
        // The container sits over the whole window and does not need a layout from the caller.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.addView(mBannerContainer);
    }

    private void initPosition(){
        // The metadata key includes the param, so param 2 reads "banner_position_2".
        mPositionBean = initPosition(mActivity.get(), "banner_position_" + mParam);
        LogUtils.e(TAG, "'Banner广告'(param=" + mParam + ") 位置:" + mPositionBean.toString());
    }

    /**
     * 读取'宽'和'高'
     */
    private void initSize() {
        // For example, param 1 reads "banner_size_1" with the value "320*50", which gives mWidth
        // 320 and mHeight 50. A value that is missing or has no '*' keeps the defaults of 300 by
        // 60.
        String metaName = "banner_size_" + mParam;
        LogUtils.e(TAG, "initSize---metaName:" + metaName);
        String size = AppUtils.getApplicationMetaData(mActivity.get().getApplicationContext(), metaName);
        if (TextUtils.isEmpty(size)) {
            LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else {
            if(size.contains("*")){
                // The format is "W*H", for example "320*50". A non-numeric part throws
                // NumberFormatException, and a value like "320*" has no second element, so reading
                // widthAndHeight[1] throws.
                String[] widthAndHeight = size.split("\\*");
                mWidth = Integer.parseInt(widthAndHeight[0]);
                mHeight = Integer.parseInt(widthAndHeight[1]);
            }else{
                LogUtils.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性配置错误: 宽高必须以'*'分隔");
            }
        }

        LogUtils.e(TAG, "'Banner广告'(param=" + mParam +") 尺寸(dp) width:" + mWidth + ", height:" + mHeight);
    }

    @Override
    public void closeBanner() {
        // The view is destroyed before the reference is dropped, which stops its SDK loading and
        // refreshing instead of only detaching it.
        if(atBannerView != null){
            atBannerView.destroy();
            atBannerView = null;
        }
        mBannerContainer.removeAllViews();
        // A load still pending from showAd would show the banner again after the close.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initAd() {
        // The handler and initTime are set before the checks, so a show after a failed check
        // reaches loadAd, which logs the same failure instead of crashing in showDelay.
        delayHandler = new Handler();
        initTime = System.currentTimeMillis();
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，Banner广告加载失败");
            return;
        }
        if (TextUtils.isEmpty(mAdId)) {
            LogUtils.e(TAG, "mAdId为空，'Banner广告'初始化失败");
            return;
        }
    }

    @Override
    public void loadAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，Banner广告加载失败");
            return;
        }
        if (TextUtils.isEmpty(mAdId)) {
            LogUtils.e(TAG, "mAdId为空，'Banner广告'初始化失败");
            return;
        }
        // A view is reused only when closeBanner has not run since the last load.
        if(atBannerView == null){
            atBannerView = new ATBannerView(mActivity.get());
        }
        //广告位id
        atBannerView.setPlacementId(mAdId);
        //获取广告宽高
        int width;
        int height;
        // A non-positive mWidth uses the screen width in pixels, with height set to width/6.4; a
        // 1080-pixel screen gives a height of 168. A non-positive mHeight uses the same ratio on
        // the converted width; if dp2px returns 960, the height is 150.
        if (mWidth <= 0) {
            DisplayMetrics dm = mActivity.get().getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = (int) (width / 6.4f);
        } else if (mHeight <= 0) {
            width = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth);
            height = (int) (width / 6.4f);
        } else {
            width = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mWidth);
            height = DensityUtils.dp2px(mActivity.get().getApplicationContext(), mHeight);
        }

        // The SDK is asked for the same pixel size that was just computed.
        Map<String, Object> localMap = new HashMap<>();
        //指定请求广告大小(像素)
        localMap.put("key_width", width);
        localMap.put("key_height", height);
        atBannerView.setLocalExtra(localMap);
        // A reused view may already be in the container. Adding a view that already has a parent
        // throws, so the container is cleared first.
        mBannerContainer.removeAllViews();
        mBannerContainer.addView(atBannerView);
        // A new listener replaces the old one on each load. Every callback reports mParam so the
        // caller can tell banners apart.
        atBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogUtils.e(TAG, "onBannerLoaded");
                if (mListener != null) {
                    mListener.onAdReady(mParam);
                }
            }

            //广告加载失败
            @Override
            public void onBannerFailed(AdError adError) {
                LogUtils.e(TAG, "onBannerFailed,error:" + adError.getFullErrorInfo());
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
                }
            }

            //广告点击回调
            @Override
            public void onBannerClicked(ATAdInfo entity) {
                LogUtils.e(TAG, "onBannerClicked");
                if (mListener != null) {
                    mListener.onAdClick(mParam);
                }
            }

            //广告展示当时的回调
            @Override
            public void onBannerShow(ATAdInfo entity) {
                LogUtils.e(TAG, "onBannerShow,广告源：" + AdUtil.getAdPlatform(entity.getNetworkFirmId()) + ",广告平台的广告id：" + entity.getNetworkPlacementId());
                if (mListener != null) {
                    mListener.onAdShow(mParam);
                }
            }

            //  广告关闭的回调
            @Override
            public void onBannerClose(ATAdInfo entity) {
                LogUtils.e(TAG, "onBannerClose");
                if (mListener != null) {
                    mListener.onAdClose(mParam);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                LogUtils.e(TAG, "onBannerAutoRefreshed");
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogUtils.e(TAG, "onBannerAutoRefreshFail,error:" + adError.getFullErrorInfo());
            }
        });
        // The request is asynchronous: the result arrives through onBannerLoaded or
        // onBannerFailed.
        atBannerView.loadAd();
    }

    @Override
    public boolean showAd() {
        if (mActivity.get() == null) {
            LogUtils.e(TAG, "activity对象为空，'Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "activity对象为空，'Banner广告'展示失败");
            }
            return false;
        }

        // Both settings are in seconds. With blankTime 30, a show 20 s after initAd is refused.
        // With interval 10, a second successful check within 10 s is refused.
        int interval = mAdBean.getInterval();
        long blankTime = mAdBean.getBlankTime();
        long currentTime = System.currentTimeMillis();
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
        lastShowTime = currentTime;

        // The count is stored per day string and param. A new day string gives a new key that
        // starts at 0.
        String key = WdUtils.getCurrentDay() + "_banner_" + mParam;
        int showNum = (int) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
        // The cap comes from mAdBean, not from the builder's limit. A value of -1 means no cap.
        int limit = mAdBean.getShowLimit();
        LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);

        if (mAdBean.isFree()) {
            LogUtils.e(TAG, "请检查广告开关是否打开");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "请检查广告是否打开");
            }
            return false;
        }
        if (showNum >= limit && limit != -1) {
            LogUtils.e(TAG, "Banner广告展示次数超过上限", showLog);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "Banner广告展示次数超过上限");
            }
            return false;
        }

        // Each refusal from here on has already moved lastShowTime, so it starts a new interval.
        if (!canShow) {
            LogUtils.e(TAG, "'openId'数据还未请求到，'Banner广告'展示失败");
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999992" + "," + "'openId'数据还未请求到，'Banner广告'展示失败");
            }
            return false;
        }

        /*随机展示概率*/
        float rate = mAdBean.getShowRate();
        // WdUtils.rate decides whether this call shows. A false result is reported with the code
        // 9999994, which sets it apart from the gating failures.
        boolean flag = WdUtils.rate(rate);
        if (flag) {
        } else {
            LogUtils.e(TAG, "本次不展示'banner'---展示概率:" + rate);
            if (mListener != null) {
                mListener.onAdFailed(mParam, "9999994" + "," + "本次不展示'banner'");
            }
            return false;
        }

        // The show is counted here, before the delayed load runs, so loads that fail still use up
        // the daily cap.
        SharedPrefsUtils.put(mActivity.get(), "wd_share", key, showNum + 1);
        LogUtils.e(TAG, "showAd方法调用成功");

        //使用前先移除掉老的
        closeBanner();

        // The load is deferred rather than run inline. closeBanner above has already cancelled any
        // earlier pending load, so only the latest show's load remains.
        showDelay();

        return true;
    }

    private void showDelay(){
        // The delay is in milliseconds, and 0 posts the load to the next turn of the handler's
        // looper.
        int delayTime = mAdBean.getDelayTime();//延迟时间(毫秒)
        LogUtils.e(TAG, "延迟时间：" + delayTime + "毫秒", showLog);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //直接加载广告,展示
                loadAd();
            }
        }, delayTime);
    }

    @Override
    public void destroyAd() {
        // The same as a close: the banner view and its auto-refresh go, and any pending delayed
        // load is dropped; the handler stays for a later show.
        closeBanner();
    }

}
