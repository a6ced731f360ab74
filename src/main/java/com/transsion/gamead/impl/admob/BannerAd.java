/*
 * Shows an adaptive banner in a container view of an activity. AdmobBannerBuilder finds the
 * container by id or creates one; the constructor checks the unit id and container and stores
 * error code -2 or -1 instead of failing. show reports a request and calls showBanner, which
 * replaces any old AdView in the container and either sets up the new view at once or waits for
 * the container to be measured. setupAdView sizes the banner from the width in dp, adds it and
 * starts loading. adSetupState keeps setup from running twice or after destroy, and
 * BannerEventListener forwards ad events to stats, the caller and AdLoader.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.R;
import com.transsion.gamead.proguard.BannerAdApi;
import com.transsion.gamead.proguard.AdLoader;
import com.transsion.gamead.proguard.BannerEvent;
import com.transsion.gamecore.util.GameSDKUtils;

public class BannerAd extends AdLoader implements BannerAdApi {

    /**
     * The caller's listener, read by BannerEventListener for close, impression and opened events.
     */
    private GameAdBannerListener bannerListener ;
    private final ViewGroup container;
    private final BannerEventListener eventListener;

    /**
     * Null when built without problems; -2 for a missing unit id, -1 for a missing container or
     * activity; every later show fails with it.
     */
    private final Integer errorCode;
    private String errorMessage;
    /**
     * Field initializers run before the constructor body, so the unit id is already read when the
     * constructor checks it.
     */
    private final String adUnitId = AdManager.getBannerUnitId();
    private AdView adView;
    static final boolean debugEnabled = Log.isLoggable("GameBannerAd", Log.VERBOSE);

    /**
     * Created with the unit id even when that id is null or blank.
     */
    private BannerEvent bannerEvent = new BannerEvent(adUnitId);
    /**
     * State 1 may last until the container is measured; destroy setting 0 makes a pending
     * setupAdView return without adding the view.
     */
    private int adSetupState = 0; // 0-新建状态  1-处理中  2-正常显示

    /**
     * 加载并显示广告。
     * @param bannerAdListener 广告加载状态回调
     */
    public void show(@NonNull GameAdBannerListener bannerAdListener){
        // The same listener is stored both here and as AdLoader's adLoadListener, which retryLoad
        // casts back.
        this.bannerListener = bannerAdListener;
        this.adLoadListener = bannerAdListener;
        bannerEvent.showRequest().report();
        showBanner(bannerAdListener);
    }


    @Override
    protected void retryLoad() {
        // showBanner builds only in state 0, so the failed banner is set back to be rebuilt.
        adSetupState = 0;
        showBanner((GameAdBannerListener) adLoadListener);
    }

    /**
     * 释放广告的资源
     */
    public void destroy(){
        // Does nothing for a banner built with an error or before any AdView was created.
        if(errorCode!=null){
            return ;
        }
        if(adView==null){
            return;
        }
        adSetupState = 0;

        // The field is cleared before removal, so later calls see no view to destroy.
        AdView ad = adView;
        adView = null;

        container.removeView(ad);
        // Clearing the id keeps a later lookup for banner_ad from finding this view, and clearing
        // the listener stops its events reaching this banner.
        ad.setId(0);
        ad.setAdListener(null);
        ad.destroy();
    }

    private BannerAd(@NonNull AdmobBannerBuilder builder) {
        super("GameBannerAd");

        ViewGroup container = builder.container;
        Activity activity = builder.activity;

        Integer errorCode = null;
        String errorMsg = "";
        // The unit id is checked first, so -2 wins when both checks fail.
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            errorCode = -2;
            errorMsg = "no place id.";

        } else if (container == null || activity == null || activity.isDestroyed()) {
            errorCode = -1;
            errorMsg = "activity is null or destroyed";
        }

        // On error, container and eventListener stay null; showBanner reports the error and
        // returns before using them.
        if (errorCode != null) { // 有错则记录错误信息
            eventListener = null;
            this.container = null;
            this.errorCode = errorCode;
            this.errorMessage = errorMsg;
        } else {
            this.eventListener = new BannerEventListener(this,bannerEvent);
            this.container = container;
            this.errorCode = null;
        }

    }


    /**
     * 构建AdView，并加载广告
     */
    final void setupAdView(AdView adView, ViewGroup container, int width) {
        // Setup proceeds only while state is 1, for example not after destroy reset it while
        // waiting for a width.
        if(adSetupState!=1){
            if(debugEnabled) {
                Log.v("GameBannerAd", "setupAdView()-> adSetupState = " + adSetupState + " ad may be has closed");
            }
            return;
        }

        WindowManager wm = (WindowManager) AdInitializer.get().application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
        int dpWidth = (int) (width / displayMetrics.density);

        if(debugEnabled){
            Log.v("GameBannerAd", "setupAdView()-> size = " + width + " , formatSize = " + dpWidth);
        }

        // The adaptive size depends on this width and on the current orientation.
        AdSize size =AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(),
                dpWidth);

        adView.setAdSize(size);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(adView);

        AdRequest adRequest =new AdRequest.Builder() .build();

        if(debugEnabled){
            Log.v("GameBannerAd", "setupAdView()-> isTestDevice = " + adRequest.isTestDevice(AdInitializer.get().application));
        }
        adView.loadAd(adRequest);
        // State 2 means loading was requested; the result arrives later through eventListener.
        adSetupState = 2;
    }




    /**
     * 构建Banner广告
     */
    private void showBanner(@NonNull  GameAdBannerListener bannerAdListener) {

        // Only state 0 starts setup; in states 1 and 2 a call does nothing and the listener hears
        // nothing, while an error is reported on every call.
        boolean goSetup = false;
        if (errorCode != null) { // 有错则检查
            if(bannerAdListener!=null) {
                bannerAdListener.onAdFailedToLoad(errorCode, errorMessage);
            }
        } else if (adSetupState == 0) {
            goSetup = true;
        }

        if (!goSetup) {
            return;
        }else {
            GameSDKUtils.LOG.d("Banner AD begin show");
        }

        adSetupState = 1;

        final ViewGroup container = this.container;
        // Removes an AdView with the banner id left in this container by an earlier show or
        // another BannerAd.
        View oldView = container.findViewById(R.id.banner_ad);
        if (oldView instanceof AdView) { // 清理旧广告
            AdView old = (AdView) oldView;
            container.removeView(old);
            old.setId(0);
            old.setAdListener(null);
            old.destroy();
        }

        Application application = AdInitializer.get().application;
        // Built with the application context, not the activity.
        final AdView ad = new AdView(application);
        ad.setId(R.id.banner_ad);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(eventListener);

        if(debugEnabled){
            Log.v("GameBannerAd", "createAdView()-> adUnitId = " + adUnitId);
        }
        // Stored so destroy can remove and release it.
        this.adView = ad;


        // A width of 0 means the container is not measured yet, so setup waits for a pre-draw
        // pass.
        int width = container.getMeasuredWidth();
        if(width>0){
            setupAdView(ad, container, width);
        }else {
            ViewTreeObserver vto = container.getViewTreeObserver();
            vto.addOnPreDrawListener(new BannerPreDrawListener(this, container, ad));
        }

    }


    public static class AdmobBannerBuilder {
        private final Activity activity;
        private final ViewGroup container;
        /**
         * Uses an existing ViewGroup with the container id, creates one only when no such view
         * exists and params are given; otherwise the container is null and building records error
         * -1.
         */
        public AdmobBannerBuilder(@NonNull Activity activity, @Nullable ViewGroup.LayoutParams params) {
            this.activity = activity;
            if(activity==null){
                container = null;
            }else {
                View root = activity.findViewById(R.id.banner_ad_container);
                if(root instanceof ViewGroup){
                    this.container = (ViewGroup) root;
                }else if(root==null&&params!=null){
                    this.container= createContainer(activity,params);
                }else{
                    this.container = null;
                }
            }
        }



        /**
         * Validation happens in the constructor, so build returns a banner even when setup is
         * impossible.
         */
        public BannerAd build(){

            return new BannerAd(this);
        }
    }

    /**
     * The new FrameLayout carries the container id, so a later builder on the same activity finds
     * it instead of creating another.
     */
    static ViewGroup  createContainer(@NonNull Activity activity, @NonNull ViewGroup.LayoutParams params){
        ViewGroup container = new FrameLayout(activity);
        container.setId(R.id.banner_ad_container);
        activity.addContentView(container,params);
        return container;
    }

    /**
     * Holds the owning banner to reach its caller listener and AdLoader result methods.
     */
    private static class BannerEventListener extends AdListener {

        BannerEvent adStats ;
        BannerAd owner;
        private BannerEventListener(BannerAd bannerAd,BannerEvent adStats){
            this.owner = bannerAd;
            this.adStats = adStats;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            adStats.click().report();
        }

        @Override
        public void onAdClosed() {
            GameSDKUtils.LOG.d("Banner AD onAdClosed");
            adStats.close().report();
            if(owner.bannerListener!=null){
                owner.bannerListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            GameSDKUtils.LOG.d("Banner AD onAdFailedToLoad-> reason = "+error.toString());
            adStats.loadResult(false).report();
            // Load failures go to AdLoader's onLoadFailed, not straight to the caller's listener.
            owner.onLoadFailed(error.getCode(),error.getMessage());
        }


        @Override
        public void onAdImpression() {
            GameSDKUtils.LOG.d("Banner AD onAdImpression");
            // A successful show is counted at impression, not at load.
            adStats.showResult(true).report();
            if(owner.bannerListener!=null){
                owner.bannerListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            GameSDKUtils.LOG.d("Banner AD onAdLoaded");
            adStats.loadResult(true).report();
            owner.onLoadSucceeded();
        }

        @Override
        public void onAdOpened() {
            GameSDKUtils.LOG.d("Banner AD onAdOpened");
            if(owner.bannerListener!=null){
                owner.bannerListener.onAdOpened();
            }
        }
    }

}
