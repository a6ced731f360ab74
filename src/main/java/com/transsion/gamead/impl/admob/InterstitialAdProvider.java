/*
 * Loads and shows interstitial ads for one activity. The constructor checks the activity and then
 * the unit id, storing error -1 or -2 and returning early, before the stats event and full-screen
 * callback are created. Loading goes from loadWithListener to requestAd, which posts a
 * LoadInterstitialTask to the main thread with an InterstitialLoadCallback. Both show methods pass
 * through showOnMainThread to doShow, which shows a loaded ad or restarts loading and records
 * userWantsShow so the load callback can show it later. After a dismissal the ad is dropped and a
 * new load starts.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.proguard.AdLoader;
import com.transsion.gamead.proguard.InterstitialEvent;
import com.transsion.gamead.proguard.InterstitialAdApi;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public class InterstitialAdProvider extends AdLoader implements InterstitialAdApi {

  /**
   * Used both to load the ad and to show it.
   */
  final Activity activity;
  InterstitialAd interstitialAd;
  String adUnitId;
  GameAdShowListener showListener ;

  /**
   * 0 means built without errors; doShow reports it only when nonzero.
   */
  private int errorCode ;
  private String errorMessage;

  InterstitialEvent interstitialEvent ;

  /**
   * Volatile so a write on one thread is seen on another; doShow sets it and
   * InterstitialLoadCallback reads and clears it.
   */
  volatile boolean userWantsShow ;//点击显示广告
  FullScreenContentCallback fullScreenCallback;

  public final static boolean debugEnabled = AdInitializer.get().debuggable||Log.isLoggable("GameInterstitialAd", Log.VERBOSE);

  private InterstitialAdProvider(@NonNull AdmobInterstitialBuilder builder) {
    super("GameInterstitialAd");

    activity =  builder.activity ;
    // The activity is checked first, so -1 wins when both checks fail.
    if(activity==null||activity.isDestroyed()){
      interstitialAd = null;
      errorCode = -1;
      errorMessage = "activity is null or destroyed";
      return ;
    }

    String id = AdManager.getInterstitialUnitId();
    if (id == null || id.trim().length() == 0) {
      interstitialAd = null;
      errorCode = -2;
      errorMessage = "no place id.";
      return;
    }

    this.adUnitId = id;
    interstitialEvent = new InterstitialEvent(id);

    if(debugEnabled){
      Log.v("GameInterstitialAd", "setAdUnitId()-> adUnitId = " + id);
    }

    fullScreenCallback = new FullScreenContentCallback() {
      @Override
      public void onAdShowedFullScreenContent() {
        if(showListener!=null){
          showListener.onShow();
        }
        interstitialEvent.showResult(true).report();
        GameSDKUtils.LOG.d("Interstitial AD onShow.");
      }

      @Override
      public void onAdDismissedFullScreenContent() {
        // Cleared so doShow will not show a dismissed ad; reloading reuses the stored load
        // listener.
        interstitialAd = null;
        loadWithListener(adLoadListener);
        if(showListener!=null){
          showListener.onClose();
        }
        interstitialEvent.close().report();
        GameSDKUtils.LOG.d("Interstitial AD onClose.");
      }


      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        if(showListener!=null){
          showListener.onShowFailed(adError.getCode(),adError.getMessage());
        }

        interstitialEvent.showResult(false).report();

        GameSDKUtils.LOG.d("Interstitial AD onShowFailed. code = "+adError.getCode()+" message = "+adError.getMessage());
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        if(showListener!=null){
          showListener.onAdImpression();
        }
      }

      @Override
      public void onAdClicked() {
        super.onAdClicked();
        interstitialEvent.click().report();
        if(showListener!=null){
          showListener.onClick();
        }
      }
    };
  }

  @Override
  protected void retryLoad() {
    // Reloads through requestAd directly, keeping the current listener.
    requestAd();
  }

  /**
   * 请求广告
   */
  private void requestAd(){

    // Without a unit id no load is started.
    if(TextUtils.isEmpty(adUnitId)){
      Log.e("GameSDK","interstitial ad unit id is null");
      return ;
    }
    onLoadStart();
    AdRequest adRequest = new AdRequest.Builder().build();

    GameSDKUtils.LOG.d("Interstitial AD begin load."+"isTestDevice = "+adRequest.isTestDevice(AdInitializer.get().application));

    InterstitialAdLoadCallback loadCallback=new InterstitialLoadCallback(this);

    Handler handler = GameCoreInitializer.get().mainThreadHandler;
    // The load always runs from the main-thread handler, even when requestAd is called on another
    // thread.
    handler.post(new LoadInterstitialTask( this,adRequest, loadCallback));
  }

  /**
   * 加载广告
   * @param adLoadListener 广告加载成功或失败时会收到回调
   */
  public void loadWithListener(@NonNull GameAdLoadListener adLoadListener) {
    // Stored before the loading check, so a call during a running load replaces the listener
    // without starting a second request.
    this.adLoadListener = adLoadListener;
    if(isLoading()){
      return;
    }
    requestAd();
  }

  /**
   * 当广告加载成功时展示
   * @param showListener 广告显示状态监听
   */
  public void showIfReady(GameAdShowListener showListener){
    this.showListener = showListener;
    // Unlike showWhenLoaded, no show request is reported and no unit id check is made here.
    showOnMainThread(false,showListener);

  }

  /**
   * 展示广告
   * @param showListener 广告显示状态监听
   */
  public void showWhenLoaded(@NonNull final GameAdShowListener  showListener){
    this.showListener = showListener;
    // Returns with no listener callback when there is no unit id.
    if(TextUtils.isEmpty(adUnitId)){// 无广告id
      return;
    }
    interstitialEvent.showRequest().report();
    if(activity==null){// 无法显示广告
      return;
    }

    showOnMainThread(true,showListener);
  }

  private void showOnMainThread(final boolean showNow, final GameAdShowListener showListener) {
    // The ad is shown only from the main thread; other threads post the work to the main handler.
    Thread mainThread = Looper.getMainLooper().getThread();
    if (Thread.currentThread() == mainThread) {
      doShow(showNow,showListener);
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          doShow(showNow,showListener);
        }
      });
    }
  }

  private void doShow(boolean showNow,GameAdShowListener showListener){

    // showWhenLoaded passes true and showIfReady false; false still carries over a show request
    // that is already pending.
    boolean wantShowAfterLoad = showNow||userWantsShow ;

    GameSDKUtils.LOG.d("Interstitial AD begin show");
    // A loaded ad is shown at once and any pending show request is cleared.
    if(interstitialAd!=null){
      userWantsShow = false;
      interstitialAd.show(activity);
      return;
    }

    // With no ad, the current load is cancelled and a fresh one started.
    cancelLoad();
    loadWithListener(adLoadListener);
    userWantsShow = wantShowAfterLoad;

    if(showListener!=null && errorCode!=0){
      // A construction error is reported first; then network or not-ready may follow.
      showListener.onShowFailed(errorCode, errorMessage);
    }
    GameSDKUtils.LOG.d("Interstitial AD onShowFailed. code = "+errorCode+" message = "+errorMessage);

    // A state of -1 reports a network error with code 2 and returns before the not-ready check.
    int state = NetStateSync.getNetState();
    if(state==-1){
      if(debugEnabled) {
        Log.v("GameInterstitialAd", "show()-> load fail and current net is lost");
      }
      if(showListener!=null){
        showListener.onShowFailed(2,"network error");
      }

      GameSDKUtils.LOG.d("Interstitial AD onShowFailed. code = 2 message = network error");
      return ;
    }
    // Only showIfReady reaches here with false; example: no ad, network up, no error gives a new
    // load plus onShowFailed(-3, "not ready").
    if (!wantShowAfterLoad){
      if(showListener!=null){
         showListener.onShowFailed(-3,"not ready");
      }
      GameSDKUtils.LOG.d("Interstitial AD onShowFailed. code = -3 message = not ready");
    }

    userWantsShow = wantShowAfterLoad;
    if(debugEnabled) {
      Log.v("GameInterstitialAd", "show()-> load fail ! reload");
    }
  }


  public static class AdmobInterstitialBuilder {

    private final Activity activity ;
    /**
     * Accepts a null activity; the provider records error -1 for it.
     */
    public AdmobInterstitialBuilder(Activity activity) {
      this.activity = activity;
    }

    public InterstitialAdProvider build(){
      return new InterstitialAdProvider(this);
    }

  }

}
