/*
 * Routes game ad requests (reward, interstitial, banner, native and float) to providers from
 * AdProviders, gated by AdInitializer's totalSwitch. Each entry point checks the switch first;
 * when it is off, a check helper reports code -4 to whichever listeners are non-null, and the
 * request stops. Reward, interstitial and float loads are handed to SingleThreadPoolUtil. View
 * work (banner show and close, float show and close, native hide) runs on the main thread, inline
 * when already there or else posted to AdInitializer's mainThreadHandler. Package code reaches the
 * instance methods through execute.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.transsion.gamead.impl.admob.AdmobNativeAd;
import com.transsion.gamead.impl.admob.AdmobRewardedAd;
import com.transsion.gamead.impl.admob.BannerAd;
import com.transsion.gamead.impl.admob.InterstitialAdProvider;
import com.transsion.gamead.proguard.BannerAdApi;
import com.transsion.gamead.proguard.FloatAd;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

/**
 * Holds no state of its own; the static helpers near the end are the main-thread bodies that the
 * instance methods post.
 */
public final class AdController {

  /**
   * Created lazily by execute and showNativeAd without locking; volatile only makes the write
   * visible, so two threads may each build one.
   */
  private static volatile AdController instance;

  private AdController() {

  }

  /** Returns true when the ad switch is off; the listeners are then told the request failed. */
  private static boolean checkSwitchDisabled(GameAdLoadListener loadListener, GameAdShowListener showListener) {
    // When totalSwitch is true the switch counts as on and nothing is reported; every other case
    // returns true.
    AdInitializer initializer = AdInitializer.get();
    if (initializer.totalSwitch) {
      return false;
    }
    // Listeners hear the failure on the main thread: inline when already there, otherwise posted,
    // in which case this method has already returned true before they run.
    if (loadListener != null || showListener != null) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        if (loadListener != null) {
          loadListener.onAdFailedToLoad(-4, "switch disabled");
        }
        if (showListener != null) {
          showListener.onShowFailed(-4, "switch disabled");
        }
      } else {
        initializer.mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            if (loadListener != null) {
              loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (showListener != null) {
              showListener.onShowFailed(-4, "switch disabled");
            }
          }
        });
      }
    }
    return true;
  }

  /**
   * Unlike closeNativeAd, this makes no main-thread check and calls showInView on the caller's
   * thread.
   */
  public void showNativeAd(GameNativeAdView gameNativeAdView, final GameNativeAdViewBinder binder, final GameAdShowListener listener) {
    // Unlike the other entry points, this returns silently (no listener callback) when totalSwitch
    // is false.
    if (!AdInitializer.get().totalSwitch) {
      return;
    }
    // Setting the shared instance here means a later execute reuses this object rather than
    // building one.
    if (instance == null) {
      instance = new AdController();
    }
    ((AdmobNativeAd) AdProviders.getNativeAd()).showInView(gameNativeAdView, binder, listener);
  }

  void loadRewardAd(final Activity activity, final GameAdLoadListener listener) {
    // Only the load listener is passed, so a disabled switch yields onAdFailedToLoad(-4) and
    // nothing is queued.
    if (checkRewardDisabled(listener, null)) {
      return;
    }
    // The provider's load is handed to SingleThreadPoolUtil rather than run on the caller's
    // thread.
    SingleThreadPoolUtil.execute(new Runnable() {
      @Override
      public void run() {
        ((AdmobRewardedAd) AdProviders.getRewardAd(activity)).loadWithListener(listener);
      }
    });
  }

  /**
   * Both reward show paths call the provider on the caller's thread; they differ only in choosing
   * showIfReady here versus showWhenLoaded in loadRewardShow.
   */
  void showRewardAd(final Activity activity, final GameAdRewardShowListener listener) {
    if (checkRewardDisabled(null, listener)) {
      return;
    }
    ((AdmobRewardedAd) AdProviders.getRewardAd(activity)).showIfReady(listener);
  }

  void loadRewardShow(final Activity activity, final GameAdRewardShowListener listener) {
    if (checkRewardDisabled(null, listener)) {
      return;
    }
    ((AdmobRewardedAd) AdProviders.getRewardAd(activity)).showWhenLoaded(listener);
  }

  /**
   * Uses checkSwitchDisabled, which reports to listeners like checkRewardDisabled but writes no
   * log line.
   */
  void loadInterstitialAd(final Activity activity, final GameAdLoadListener listener) {
    if (checkSwitchDisabled(listener, null)) {
      return;
    }
    SingleThreadPoolUtil.execute(new Runnable() {
      @Override
      public void run() {
        ((InterstitialAdProvider) AdProviders.getInterstitialAd(activity)).loadWithListener(listener);
      }
    });
  }

  /**
   * Reuses the banner check, so native ads are hidden only while totalSwitch is true; with no
   * listener, a disabled switch only logs.
   */
  public void closeNativeAd() {
    if (isMainThread()) {
      if (!checkBannerDisabled(null)) {
        ((AdmobNativeAd) AdProviders.getNativeAd()).hide();
      }
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          closeNativeAdOnMain(AdController.this);
        }
      });
    }
  }

  /**
   * The interstitial show paths skip the pool and call the provider directly on the caller's
   * thread.
   */
  void loadInterstitialShow(final Activity activity, final GameAdShowListener listener) {
    if (checkSwitchDisabled(null, listener)) {
      return;
    }
    ((InterstitialAdProvider) AdProviders.getInterstitialAd(activity)).showWhenLoaded(listener);
  }

  void showInterstitialAd(final Activity activity, final GameAdShowListener listener) {
    if (checkSwitchDisabled(null, listener)) {
      return;
    }
    ((InterstitialAdProvider) AdProviders.getInterstitialAd(activity)).showIfReady(listener);
  }

  /**
   * checkBannerDisabled calls its listener on the current thread, so the whole check-and-show is
   * moved to the main thread first; there, a disabled switch calls onAdFailedToLoad(-4) inline.
   */
  void loadBannerAsync(final Activity activity, final ViewGroup.LayoutParams params, final GameAdBannerListener listener) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!checkBannerDisabled(listener)) {
        ((BannerAd) AdProviders.getBannerAd(activity, params)).show(listener);
      }
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          loadBanner(AdController.this, activity, params, listener);
        }
      });
    }
  }

  /**
   * The switch check happens inside closeBannerOnMain, after the hop to the main thread.
   */
  void closeBanner(final Activity activity) {
    if (isMainThread()) {
      closeBannerOnMain(this, activity);
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          closeBannerOnMain(AdController.this, activity);
        }
      });
    }
  }

  void showFloatAd(final Activity activity, final ViewGroup.LayoutParams params, final GameAdShowListener listener) {
    // true shows directly; loadFloatShow passes false to load before showing.
    showFloatOrLoad(activity, params, listener, true);
  }

  /**
   * With both listeners null, the check only logs and returns true; the provider is then looked up
   * with null params.
   */
  void closeFloatAd(final Activity activity) {
    if (checkFloatDisabled(null, null)) {
      return;
    }
    if (isMainThread()) {
      AdProviders.getFloatAd(activity, null).close();
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          AdProviders.getFloatAd(activity, null).close();
        }
      });
    }
  }

  /**
   * The pooled AdLoadRunnable only posts its work back to the main thread.
   */
  void loadFloatAd(final Activity activity, final ViewGroup.LayoutParams params, final GameAdLoadListener listener) {
    if (checkFloatDisabled(listener, null)) {
      return;
    }
    SingleThreadPoolUtil.execute(new AdLoadRunnable(this, activity, null, listener));
  }

  private static boolean isMainThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }

  /**
   * show true calls showDirectly, false calls loadAndShow; the off-main branch defers the switch
   * check to showFloatOnMain.
   */
  private void showFloatOrLoad(final Activity activity, final ViewGroup.LayoutParams params, final GameAdShowListener listener, final boolean show) {
    if (isMainThread()) {
      if (!checkFloatDisabled(null, listener)) {
        FloatAd floatAd = AdProviders.getFloatAd(activity, params);
        if (show) {
          floatAd.showDirectly(listener);
        } else {
          floatAd.loadAndShow(listener);
        }
      }
    } else {
      // The show flag is captured so that the posted showFloatOnMain makes the same showDirectly
      // or loadAndShow choice.
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          showFloatOnMain(AdController.this, activity, params, listener, show);
        }
      });
    }
  }

  void loadFloatShow(final Activity activity, final ViewGroup.LayoutParams params, final GameAdShowListener listener) {
    showFloatOrLoad(activity, params, listener, false);
  }

  /**
   * Unlike the other checks, this calls the listener on whatever thread it runs on; each caller in
   * this class invokes it on the main thread.
   */
  private static boolean checkBannerDisabled(GameAdBannerListener listener) {
    AdInitializer initializer = AdInitializer.get();
    if (initializer.totalSwitch) {
      return false;
    }
    GameSDKUtils.LOG.w("bannerDoUnavailableCallback()-> total switch is disabled");
    if (listener != null) {
      listener.onAdFailedToLoad(-4, "switch disabled");
    }
    return true;
  }

  /**
   * Same as checkSwitchDisabled, but it logs first and calls the show listener before the load
   * listener.
   */
  private static boolean checkFloatDisabled(GameAdLoadListener loadListener, GameAdShowListener showListener) {
    AdInitializer initializer = AdInitializer.get();
    if (initializer.totalSwitch) {
      return false;
    }
    GameSDKUtils.LOG.w("gameFloatDoUnavailableCallback()-> total switch is disabled");
    if ((showListener != null) || (loadListener != null)) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        if (showListener != null) {
          showListener.onShowFailed(-4, "switch disabled");
        }
        if (loadListener != null) {
          loadListener.onAdFailedToLoad(-4, "switch disabled");
        }
      } else {
        initializer.mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            if (showListener != null) {
              showListener.onShowFailed(-4, "switch disabled");
            }
            if (loadListener != null) {
              loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
          }
        });
      }
    }
    return true;
  }

  /**
   * Reward variant: logs, then reports like checkSwitchDisabled, load listener first.
   */
  private static boolean checkRewardDisabled(GameAdLoadListener loadListener, GameAdRewardShowListener showListener) {
    AdInitializer initializer = AdInitializer.get();
    if (initializer.totalSwitch) {
      return false;
    }
    GameSDKUtils.LOG.w("gameRewardDoUnavailableCallback()-> total switch is disabled");
    if (loadListener != null || showListener != null) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        if (loadListener != null) {
          loadListener.onAdFailedToLoad(-4, "switch disabled");
        }
        if (showListener != null) {
          showListener.onShowFailed(-4, "switch disabled");
        }
      } else {
        initializer.mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            if (loadListener != null) {
              loadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (showListener != null) {
              showListener.onShowFailed(-4, "switch disabled");
            }
          }
        });
      }
    }
    return true;
  }

  /**
   * Runs the task synchronously on the caller's thread with the shared instance; any thread hop is
   * up to the task's own calls.
   */
  static void execute(AdControllerTask task) {
    if (instance == null) {
      instance = new AdController();
    }
    task.run(instance);
  }

  /**
   * Lets package code act on the controller without holding a reference to it.
   */
  interface AdControllerTask {
    void run(AdController adController);
  }

  /**
   * Main-thread body posted by loadBannerAsync; it does the same check-and-show as that method's
   * inline branch.
   */
  static void loadBanner(AdController adController, Activity activity, ViewGroup.LayoutParams params, GameAdBannerListener listener) {
    if (!checkBannerDisabled(listener)) {
      ((BannerAd) AdProviders.getBannerAd(activity, params)).show(listener);
    }
  }

  static void closeBannerOnMain(AdController adController, Activity activity) {
    // A close before any show finds no banner and builds none, so the next show builds it with
    // its own layout params.
    BannerAdApi banner = ActivityLifecycleObserver.getHolder(activity).banner;
    if (!checkBannerDisabled(null) && banner != null) {
      ((BannerAd) banner).destroy();
    }
  }

  /**
   * Posted by showFloatOrLoad and repeats its main-thread branch, so the switch is read when the
   * post runs, not when it was queued.
   */
  static void showFloatOnMain(AdController adController, Activity activity, ViewGroup.LayoutParams params,
                              final GameAdShowListener listener, boolean show) {
    if (!checkFloatDisabled(null, listener)) {
      FloatAd floatAd = AdProviders.getFloatAd(activity, params);
      if (show) {
        floatAd.showDirectly(listener);
      } else {
        floatAd.loadAndShow(listener);
      }
    }
  }

  /**
   * Posted by closeNativeAd; mirrors its inline branch.
   */
  static void closeNativeAdOnMain(AdController adController) {
    if (!checkBannerDisabled(null)) {
      ((AdmobNativeAd) AdProviders.getNativeAd()).hide();
    }
  }
}
