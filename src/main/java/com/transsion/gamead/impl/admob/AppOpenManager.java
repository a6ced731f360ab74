/*
 * Loads and shows app-open ads for the whole process. It registers for activity callbacks to track
 * the current activity and for process lifecycle events; each time the app comes to the foreground
 * it records the start time and, if enabled, tries to show. A loaded ad is kept for four hours; if
 * a load finishes within showDelaySeconds of the last start, it is shown at once. After a
 * dismissal or a failed show the ad is dropped and a new load begins. Load, show, click and close
 * events are reported through the AppOpenEvent.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AppOpenEvent;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  @Nullable
  private AppOpenAd appOpenAd = null;
  private String adUnitId;
  /**
   * Last started or resumed activity, passed to show; starts null.
   */
  private Activity activity;
  /**
   * Load time in epoch milliseconds; 0 before the first load.
   */
  private long loadedTime = 0;
  private Application application;
  GameAdLoadListener listener ;
  /**
   * With 0, a finished load does not show on its own, since elapsed time is never below zero.
   */
  int showDelaySeconds = 0;
  /**
   * Set at each process start; while 0 the elapsed time is the whole epoch, so no auto-show
   * happens.
   */
  long startTime = 0;

  /**
   * Stops a second AppOpenAd.load from starting while one is running; both load callbacks clear
   * it.
   */
  boolean loading = false ;
  AppOpenEvent adStats ;

  public AppOpenManager(@NonNull String adUnitId, AppOpenEvent adStats){
    this.adStats = adStats;
    this.adUnitId = adUnitId;
    this.application = AdInitializer.get().application;
    // Registering in the constructor lets the manager track the foreground activity before any
    // load.
    this.application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Cleared only if the destroyed activity is the one held, since another may have started
    // since.
    if (this.activity == activity) {
      this.activity = null ;
    }
  }

  /**
   * Fires when the whole process comes to the foreground; startTime is recorded first so a load
   * finishing later measures elapsed time from this start.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    startTime = System.currentTimeMillis();
    if (AdInitializer.get().appOpenEnabled) {
      showAd();
    }
    Log.d("AppOpenManager", "onStart");
  }

  public void loadAd() {
    // A valid ad is kept rather than replaced by a new load.
    if (isAdAvailable()) {
      return;
    }
    if(!loading){
      loading = true;
      loadCallback =
              new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                  loading = false;
                  appOpenAd = ad;
                  loadedTime = (new Date()).getTime();
                  GameSDKUtils.LOG.d("AppOpen AD onAdLoaded.");
                  adStats.loadResult(true).report();
                  if(listener!=null){
                    listener.onAdLoaded();
                  }

                  // Example: showDelaySeconds 3 and load done 2000 ms after start gives 2000 <
                  // 3000, so it shows and the delay is zeroed so later reloads do not auto-show;
                  // at 4000 ms the ad is only kept.
                  long current = System.currentTimeMillis();
                  if(current-startTime< showDelaySeconds*1000L){
                    showAd();
                    showDelaySeconds = 0;
                  }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  loading = false;
                  GameSDKUtils.LOG.d("AppOpen AD onAdFailedToLoad. "+loadAdError.getCode()+";"+loadAdError.getMessage());
                  adStats.loadResult(false).report();
                  if(listener!=null){
                    listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                  }
                }
              };
      AdRequest request =new AdRequest.Builder().build();
      AppOpenAd.load(
              application,
              adUnitId,
              request,
              AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
              loadCallback);
    }

  }

  /**
   * Valid only when an ad is held and it was loaded under four hours ago; loaded 3h59m ago is
   * valid, 4h is not.
   */
  public boolean isAdAvailable() {
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  public void showAd() {
    // When an ad is already showing or none is valid, the else branch starts a load instead, so a
    // foreground start with no ad triggers loading.
    if ( !showing && isAdAvailable()) {
      Log.d("AppOpenManager", "Will show ad.");

      FullScreenContentCallback fullScreenContentCallback =
              new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                  // Set the reference to null so isAdAvailable() returns false.
                  appOpenAd = null;
                  // Clears the flag shared by all instances so the next ad can show.
                  showing = false;
                  loadAd();
                  adStats.close().report();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  // An ad that failed to show is dropped and the next one loads.
                  appOpenAd = null;
                  loadAd();
                  adStats.showResult(false).report();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  showing = true;
                  adStats.showResult(true).report();

                }

                @Override
                public void onAdClicked() {
                  super.onAdClicked();
                  adStats.click().report();
                }
              };
      // The callback is attached before show so every event of this display is caught.
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(activity);
    } else {
      Log.d("AppOpenManager", "Can not show ad.");
      loadAd();
    }
  }

  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // With loadedTime still 0, the difference is the full epoch time, far beyond any hour count.
    long dateDifference = (new Date()).getTime() - this.loadedTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /**
   * Static, so one ad on screen blocks showAd in every AppOpenManager instance.
   */
  private static boolean showing = false;
}
