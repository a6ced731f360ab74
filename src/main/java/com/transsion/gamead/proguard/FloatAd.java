/*
 * Shows a cached floating image ad in a container on top of an Activity, and sends clicks to a
 * transparent activity in the ad's package or to a download URL. The constructor registers with
 * the shared cache as a listener and finds or creates the container. loadAndShow and showDirectly
 * store the show listener and call displayAd, which picks an ad from FloatAdCache.getInstance()
 * and fills the view. showState (0 idle, 4 requested, 5 showing) and pendingClose are shared by
 * displayAd, closeAd and onCacheLoaded: a request made while nothing is cached stays at 4, so the
 * next cache load displays it. Results go to both the show listener and the tracking listener.
 */
package com.transsion.gamead.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.FloatAdView;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.R;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class FloatAd extends AdLoader implements FloatAdCache.CacheListener {
    /**
     * Read once when the class loads, from the VERBOSE loggability of the "GameFloatAd" tag; it
     * only gates the verbose constructor log.
     */
    public static final boolean DEBUG = Log.isLoggable("GameFloatAd", Log.VERBOSE);
    /**
     * 代表当前的展示状态 0: 未展示 4: 请求展示 5: 展示中
     */
    private final AtomicInteger showState = new AtomicInteger(0);
    /**
     * 代表需要关闭广告 该状态只有在广告展示的时候再次请求展示时会设置
     */
    private volatile boolean pendingClose;
    /**
     * 浮窗广告容器层级所在
     */
    private ViewGroup container;
    /**
     * 浮窗广告View
     */
    public FloatAdView adView;
    /**
     * 缓存管理
     */
    private final FloatAdCache cache;
    /**
     * May be null; every use in this class checks for null first.
     */
    final AdTrackingListener trackingListener;
    /**
     * Activity实例
     */
    public final Activity activity;
    /**
     * 显示监听器
     */
    GameAdShowListener showListener;

    /**
     * The activity must be non-null here, because attachContainer calls findViewById on it.
     */
    public FloatAd(Activity activity, ViewGroup.LayoutParams layoutParams, AdTrackingListener trackingListener) {
        super("Float");
        this.activity = activity;
        this.cache = AdManager.getAdCache();
        // addListener appends without checking for duplicates, so each constructed FloatAd adds
        // its own entry and receives the load and fetch callbacks.
        cache.addListener(this);
        attachContainer(layoutParams);
        this.trackingListener = trackingListener;
        if (DEBUG) {
            Log.v("GameFloatAd", "GameFloatAd()-> ");
        }
    }

    /**
     * Returns null when there is no container. Otherwise the 180x100 dp size is converted to
     * pixels (at density 2.0 that is 360x200 px), and the view is added invisible so it shows
     * nothing until displayAd fills it.
     */
    private FloatAdView createAdView() {
        if (container != null) {
            Context context = container.getContext();
            FloatAdView adView = new FloatAdView(context);
            adView.setId(R.id.float_ad);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, metrics);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            adView.setLayoutParams(params);
            container.addView(adView);
            adView.requestLayout();
            adView.setVisibility(View.INVISIBLE);

            return adView;
        }

        return null;
    }

    /**
     * 加载图片 必须运行在UI线程
     */
    private boolean displayAd() {
        GameSDKUtils.LOG.d("Float: AD begin show");
        AdInfo adInfo = FloatAdCache.getInstance().pickAd();
        if (adInfo == null) {
            // The show state is left unchanged here, so a request from loadAndShow stays at 4 and
            // onCacheLoaded displays an ad once one is cached.
            notifyShowResult(null, false, "noCache");
            return false;
        }
        if (trackingListener != null) {
            trackingListener.onShowStart(adInfo);
        }
        // Without layout params and a container on screen there is no view to show the ad in.
        if (adView == null && container == null) {
            notifyShowResult(adInfo, false, "noContainer");
            return false;
        }
        // The view is marked as showing before any view work, and the previous state is kept so it
        // can be restored if the activity is gone; last == 5 means the view is already attached
        // and in use.
        int last = showState.getAndSet(5);
        // A successful display clears any close requested by loadAndShow() while a previous ad was
        // showing.
        pendingClose = false;
        if (adView == null) {
            // Reached only with a non-null container, because the check above rules out adView and
            // container both being null.
            adView = createAdView();
        } else if (last != 5) {
            // Moves a view that lost its parent or sits in another ViewGroup into the current
            // container, for example after attachContainer switched to a new container.
            ViewParent parent = adView.getParent();
            if (parent != container) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                    container.addView(adView);
                } else if (parent == null) {
                    container.addView(adView);
                }
            }
        }
        // The view is filled and shown only while the activity is alive; otherwise the show fails
        // and the state goes back.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            adView.setFloatAdInfo(adInfo);
            AppCompatImageView imageView = adView.getAdView();
            // The image is loaded from the local file in adInfo.imageFile.
            imageView.setImageURI(Uri.fromFile(adInfo.imageFile));
            adView.setVisibility(View.VISIBLE);
            // New listeners bound to this ad replace those from any earlier show.
            imageView.setOnClickListener(new FloatAdClickListener(this, adInfo));
            adView.getCloseLayout().setOnClickListener(new FloatAdDismissListener(this));
        } else {
            // Restoring the old state keeps a pending request (4) alive for a later cache load.
            showState.set(last);
            notifyShowResult(adInfo, false, "activityFinishing");
            return false;
        }
        notifyShowResult(adInfo, true, null);
        return true;
    }

    /**
     * 启动透传广告
     *
     * @param adInfo 广告信息
     * @return 是否启动成功
     */
    public boolean launchTransparent(AdInfo adInfo) {
        // Starts an explicit intent for a fixed activity class in adInfo.pkg, passing the host
        // package, the ad id and the image URL. Any exception, such as the package lacking that
        // activity, gives false without a tracking report, and handleClick then falls back to the
        // URLs.
        boolean launched;

        String pkg = adInfo.pkg;
        try {
            Intent intent = new Intent();
            intent.setClassName(pkg, "com.transsion.game.analytics.TransparentActivity");
            intent.putExtra("pkg", activity.getPackageName());
            intent.putExtra("floatId", adInfo.id);
            intent.putExtra("imgUrl", adInfo.imageUrl);
            activity.startActivity(intent);
            if (trackingListener != null) {
                trackingListener.onOpenResult(adInfo, new AdResult<>(true, null, pkg));
            }
            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
            launched = false;
        }
        return launched;
    }

    @Override
    protected void retryLoad() {

    }

    /**
     * A close from code, reported to tracking with fromUser false.
     */
    public void close() {
        closeAd(false);
    }

    void closeAd(boolean fromUser) {
        // Without an activity, container or view there is nothing to remove.
        if (activity == null || container == null || adView == null) {
            return;
        }
        GameSDKUtils.LOG.d("Float AD onClose. userOperator = " + fromUser);

        // The state always returns to 0. The view is removed and the listeners are told only if it
        // was showing or a close is pending; for a request still waiting at 4, this just cancels
        // it.
        int last = showState.getAndSet(0);
        if (last == 5 || pendingClose) {
            AdInfo adInfo = adView.getFloatAdInfo();
            adView.setFloatAdInfo(null);
            container.removeView(adView);
            if (showListener != null) {
                showListener.onClose();
            }
            if (trackingListener != null && adInfo != null) {
                trackingListener.onClose(adInfo, fromUser);
            }
        }
        pendingClose = false;
    }

    /**
     * 需要单独添加一个ViewGroup在Activity的最上层
     */
    public void attachContainer(ViewGroup.LayoutParams layoutParams) {
        // An existing container with this id in the activity is reused, so a second FloatAd on the
        // same activity shares the first one's container.
        View container = activity.findViewById(R.id.float_ad_container);
        if (container == null && layoutParams != null) {
            container = new FrameLayout(activity);
            // The caller's params object is changed to wrap content and keeps its other settings.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setId(R.id.float_ad_container);
            activity.addContentView(container, layoutParams);
        } else if (container != null && layoutParams != null) {
            // An existing container takes the caller's params exactly as given, with no
            // wrap-content override.
            container.setLayoutParams(layoutParams);
        }

        // Kept only when it is a ViewGroup and the activity is alive. Otherwise it is null,
        // createAdView returns null, and displayAd fails with "noContainer" while no view exists.
        this.container = container instanceof ViewGroup && !activity.isDestroyed() && !activity.isFinishing() ? (ViewGroup) container : null;
        // The view is created only once; a later attach keeps it, and displayAd moves it into the
        // new container.
        if (this.adView == null) {
            this.adView = createAdView();
        }
    }

    /**
     * On failure the show listener always gets the same fixed code and "not ready", whatever the
     * reason; the specific message goes only to the tracking listener.
     */
    private void notifyShowResult(AdInfo adInfo, boolean success, String message) {
        if (showListener != null) {
            if (success) {
                showListener.onShow();
                showListener.onAdImpression();
                GameSDKUtils.LOG.d("Float AD onShow");
            } else {
                showListener.onShowFailed(-3, "not ready");
                GameSDKUtils.LOG.d("Float AD onShowFailed. not ready");
            }
        }
        if (trackingListener != null) {
            trackingListener.onShowResult(adInfo, new AdResult<>(success, message, null));
        }
    }

    /**
     * 直接展示已缓存的悬浮广告，不改变请求展示状态
     *
     * @param listener 监听器
     */
    public void showDirectly(GameAdShowListener listener) {
        // Stored before any check, replacing the previous listener; closeAd reports to whichever
        // listener was set last.
        showListener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
            return;
        }
        // On failure displayAd has told the listeners.
        displayAd();
    }

    /**
     * 展示悬浮广告
     *
     * @param listener 监听器
     */
    public void loadAndShow(GameAdShowListener listener) {
        showListener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onShowFailed(-1, "activity is null or destroyed");
            }
            GameSDKUtils.LOG.d("Float AD onShowFailed. activity is null or destroyed");
            return;
        }
        // Marks a show request. If an ad was showing (5), pendingClose lets closeAd still remove
        // it even though the state is no longer 5. A successful displayAd then sets 5 and clears
        // the flag; with no cached ad the state stays 4 and the flag stays set.
        int last = showState.getAndSet(4);
        GameSDKUtils.LOG.v("Float: loadAndShow()-> current show status = " + last);
        if (last == 5) {
            pendingClose = true;
        }
        displayAd();

    }

    /**
     * When the image cache already holds ads, the new listener is told at once, so it must be
     * non-null in that case.
     */
    public void setLoadListener(GameAdLoadListener listener) {
        adLoadListener = listener;
        if (cache.hasPending()) {
            adLoadListener.onAdLoaded();
        }
    }

    /**
     * Returns false for an empty URL or an appId query value of "0". Play Store links get a
     * referrer parameter, other links get utm_source set to the app key when it is missing, and
     * the result is opened with ACTION_VIEW in a new task.
     */
    private boolean openUrl(Activity activity, String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) return false;
        Uri uri = Uri.parse(targetUrl);
        String appId = uri.getQueryParameter("appId");
        if (!TextUtils.isEmpty(appId) && appId.equals("0")) return false;
        if (uri.getHost().contains("play.google.com")) {
            try {
                // The referrer comes from the ad now held by the view; if the view holds none, the
                // Play URL is opened unchanged.
                AdInfo adInfo = adView.getFloatAdInfo();
                if (adInfo != null) {
                    // The Play referrer is built from the package name, app key and ad id, then
                    // URL-encoded once as a single value for the referrer parameter.
                    String referrer = "utm_source=" + CoreUtil.getContext().getPackageName()
                            + "&utm_medium=float&utm_term=" + GameCoreInitializer.get().appKey
                            + "&utm_content=" + adInfo.id + "&utm_campaign=none";
                    // URLEncoder turns '=' into %3D and '&' into %26, so
                    // "utm_source=a.b&utm_medium=float" becomes
                    // "utm_source%3Da.b%26utm_medium%3Dfloat".
                    referrer = URLEncoder.encode(referrer, "UTF-8");
                    /*              utm_source=      YOUR PACKAGE NAME
                     *              &utm_medium=     YOUR AD TYPE
                     *              &utm_term=       YOUR APP KEY
                     *              &utm_content=    AD ID
                     *              &utm_campaign=   none
                     * */
                    String query = uri.getEncodedQuery();
                    // The referrer is appended to any existing encoded query with '&', so "id=x"
                    // becomes "id=x&referrer=utm_source%3D...".
                    uri = uri.buildUpon().encodedQuery((query == null ? "" : query + "&") + "referrer=" + referrer).build();
                }

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
        } else {
            String source = uri.getQueryParameter("utm_source");
            if (TextUtils.isEmpty(source)) {
                String appKey = AdInitializer.get().getAppKey();
                // appendQueryParameter encodes the app key value.
                uri = uri.buildUpon().appendQueryParameter("utm_source", appKey).build();
            }
        }
        boolean isSuccess;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * The order is: report the open, try the transparent activity, then the backup URL, then the
     * primary URL. If the transparent launch succeeds, launchTransparent has already reported the
     * result. Otherwise the result carries the URL that opened, or null when both URLs failed.
     */
    static void handleClick(FloatAd adLoader, AdInfo adInfo, Activity activity) {
        String url;
        boolean isSuccess;
        if (adLoader.trackingListener != null) {
            adLoader.trackingListener.onOpen(adInfo);
        }
        if (!adLoader.launchTransparent(adInfo)) {
            isSuccess = adLoader.openUrl(activity, adInfo.downUrlBackup);
            if (!isSuccess) {
                isSuccess = adLoader.openUrl(activity, adInfo.downUrl);
                url = isSuccess ? adInfo.downUrl : null;
            } else {
                url = adInfo.downUrlBackup;
            }
            if (isSuccess) {
                if (adLoader.trackingListener != null) {
                    adLoader.trackingListener.onOpenResult(adInfo, new AdResult<>(true, null, url));
                }
            } else {
                if (adLoader.trackingListener != null) {
                    adLoader.trackingListener.onOpenResult(adInfo, new AdResult<>(false, null, url));
                }
            }
        }
    }

    /**
     * Posting this method to the main handler makes it run again there, so the code below touches
     * the view on the main thread only.
     */
    @Override
    public void onCacheLoaded() {
        // An image download ends on OkHttp's thread; the view is touched on the main thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCacheLoaded();
                }
            });
            return;
        }
        // The state is read before the load listener runs, so only a request already pending at
        // that moment triggers displayAd here.
        boolean isShowState = showState.get() == 4;
        if (adLoadListener != null) {
            adLoadListener.onAdLoaded();
        }
        GameSDKUtils.LOG.d("Float AD onAdLoaded ");
        if (isShowState) {
            displayAd();
        }
    }

    /**
     * Fetch progress is only forwarded to the tracking listener.
     */
    @Override
    public void onAdFetched(AdInfo adInfo) {
        if (trackingListener != null) {
            trackingListener.onLoadStart(adInfo);
        }
    }

    @Override
    public void onAdFetchResult(AdInfo adInfo, boolean success, String message) {
        if (trackingListener != null) {
            trackingListener.onLoadResult(adInfo, new AdResult<>(success, message, null));
        }
    }
}
