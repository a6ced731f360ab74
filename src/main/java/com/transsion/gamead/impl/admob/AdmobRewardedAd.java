/*
 * Loads and shows an AdMob rewarded ad for one Activity. The constructor sets the unit id, the
 * tracker and the full-screen callback only when the activity is alive and a non-blank reward unit
 * id is set; that callback clears the ad and starts a reload after a dismissal or a failed show.
 * Each load is posted to the main thread as a RewardedAdLoadTask, and AdmobRewardedLoadCallback
 * stores the result in rewardedAd. Show calls move to the main thread. When no ad is ready,
 * showWhenLoaded leaves userWantsShow set, so the next successful load shows the ad straight away.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.gamecore.util.GameSDKUtils.LOG;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.proguard.RewardAdApi;
import com.transsion.gamead.proguard.AdLoader;
import com.transsion.gamead.proguard.RewardEvent;
import com.transsion.gamecore.GameCoreInitializer;

public class AdmobRewardedAd extends AdLoader implements RewardAdApi {

  /**
   * This builder is the only way to make an instance, since the constructor is private; it fixes
   * the activity the ad shows on.
   */
  public static class AdmobRewardBuilder {

    private final Activity activity;

    public AdmobRewardBuilder(Activity activity) {
      this.activity = activity;
    }

    public AdmobRewardedAd build() {
      return new AdmobRewardedAd(this);
    }
  }

  /**
   * The load callback attaches this to each loaded ad; it stays null when the constructor returned
   * early.
   */
  FullScreenContentCallback fullScreenCallback;
  /**
   * Written by the load callback, read by doShow, and cleared after a dismissal or a failed show,
   * so each loaded ad is shown at most once.
   */
  RewardedAd rewardedAd;
  GameAdRewardShowListener showListener;
  final Activity activity;
  String adUnitId;
  /**
   * Set when a show was wanted but no ad was ready; a failed load clears it and a successful load
   * uses it up. It is volatile so a write on one thread is seen on another.
   */
  volatile boolean userWantsShow;
  RewardEvent tracker;

  static final boolean debugEnabled =
      AdInitializer.get().debuggable || Log.isLoggable("GameRewardedAd", Log.VERBOSE);

  private AdmobRewardedAd(AdmobRewardBuilder builder) {
    super("GameRewardedAd");
    this.activity = builder.activity;

    //disable the case
    if (this.activity == null || this.activity.isDestroyed()) {
      rewardedAd = null;
      return;
    }

    String adUnitId = AdManager.getRewardUnitId();
    // A null, empty or whitespace-only unit id leaves the instance in the same inert state as a
    // missing activity.
    if (adUnitId != null && adUnitId.trim()
        .length() != 0) {
      this.adUnitId = adUnitId;
      this.tracker = new RewardEvent(adUnitId);

      this.fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
          super.onAdClicked();
          tracker.click()
              .report();
          if (showListener != null) {
            showListener.onClick();
          }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
          // Set the ad reference to null so you don't show the ad a second time.
          rewardedAd = null;
          tracker.close()
              .report();
          // A replacement load starts here after a dismissal unless one is already running.
          reloadIfNeeded(adLoadListener);
          if (showListener != null) {
            showListener.onClose();
          }
          LOG.d("Reward AD onClose.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          super.onAdFailedToShowFullScreenContent(adError);
          // An ad that failed to show is not shown again; the next one loads.
          rewardedAd = null;
          reloadIfNeeded(adLoadListener);
          if (showListener != null) {
            showListener.onShowFailed(adError.getCode(), adError.getMessage());
          }
          tracker.showResult(false)
              .report();
          LOG.d("Reward AD onShowFailed. code = " + adError.getCode() + " message = " + adError.getMessage());
        }

        @Override
        public void onAdImpression() {
          super.onAdImpression();
          if (showListener != null) {
            showListener.onAdImpression();
          }
        }

        @Override
        public void onAdShowedFullScreenContent() {

          if (showListener != null) {
            showListener.onShow();
          }
          LOG.d("Reward AD onShow.");
          tracker.showResult(true)
              .report();

        }
      };
    }
  }

  /**
   * Skips when a load is already running, so at most one request is in flight from this path.
   */
  private void reloadIfNeeded(GameAdLoadListener loadListener) {
    if (isLoading()) {
      return;
    }
    requestAd();
  }

  @Override
  protected void retryLoad() {
    requestAd();
  }

  private void requestAd() {
    if (TextUtils.isEmpty(adUnitId)) {
      Log.e("GameSDK", "reward ad unit id is null");
      return;
    }
    onLoadStart();
    // Each request gets its own load callback bound to this owner.
    AdmobRewardedLoadCallback adLoadCallback = new AdmobRewardedLoadCallback(this);
    AdRequest adRequest = new AdRequest.Builder().build();
    LOG.d("Reward AD begin load."
            + "isTestDevice = " + adRequest.isTestDevice(AdInitializer.get().application));

    // The load itself is posted to the main-thread handler, so requestAd returns before
    // RewardedAd.load runs.
    GameCoreInitializer.get().mainThreadHandler.post(
        new RewardedAdLoadTask(this, adRequest, adLoadCallback));
  }

  public void loadWithListener(GameAdLoadListener listener) {
    this.adLoadListener = listener;
    if(!isLoading())
      requestAd();
  }

  /**
   * Unlike showWhenLoaded, this reports no show request and passes false, so a missing ad is not
   * queued; a pending show from an earlier showWhenLoaded still stays set.
   */
  public void showIfReady(GameAdRewardShowListener listener) {
    this.showListener = listener;
    showOnMainThread(false, listener);
  }

  public void showWhenLoaded(GameAdRewardShowListener listener) {
    if (TextUtils.isEmpty(adUnitId)) {
      return;
    }
    tracker.showRequest()
        .report();

    this.showListener = listener;
    showOnMainThread(true, listener);
  }

  private void showOnMainThread(boolean wantShow, GameAdRewardShowListener callback) {
    // Runs inline on the main thread and is posted there otherwise, so callers may use any thread.
    if (Thread.currentThread() == Looper.getMainLooper()
        .getThread()) {
      doShow(wantShow, callback);
    } else {
      AdInitializer.get().mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          doShow(wantShow, callback);
        }
      });
    }
  }

  private void doShow(boolean wantShow, GameAdRewardShowListener callback) {
    LOG.d("Reward AD begin show");
    // For example, showWhenLoaded with no ad sets the flag; a later showIfReady with no ad
    // computes true || false and keeps it set.
    final boolean userRequestedShow = userWantsShow || wantShow;

    // With no ad, the pending wish is remembered, -3 "not ready" is reported, and the load is
    // cancelled and restarted.
    if (rewardedAd == null) {
      this.userWantsShow = userRequestedShow;

      if (callback != null) {
        callback.onShowFailed(-3, "not ready");
      }
      LOG.d("Reward AD onShowFailed. code = -3 message = not ready");
      cancelLoad();
      reloadIfNeeded(adLoadListener);
      return;
    }

    if (activity != null) {
      // The pending flag is cleared before showing so the next load does not show again.
      userWantsShow = false;
      rewardedAd.show(activity, new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
          if (debugEnabled) {
            Log.v("GameRewardedAd", "onUserEarnedReward()-> ");
          }
          if (callback != null) {
            callback.onUserEarnedReward(new RewardItemWrapper(rewardItem));
          }
          tracker.rewardEarned()
              .report();
          LOG.d("Reward AD onUserEarnedReward. type = " + rewardItem.getType() + " amount = " + rewardItem.getAmount());
        }
      });
    } else {
      if (callback != null) {
        callback.onShowFailed(-1, "activity is null or destroyed");
      }
      LOG.d("Reward AD onShowFailed. code = -1 message = activity is null or destroyed");
    }
  }

  /**
   * Wraps the SDK's RewardItem as a GameRewardItem, passing each read through to it.
   */
  private static class RewardItemWrapper implements GameRewardItem {

    private final RewardItem rewardItem;

    private RewardItemWrapper(RewardItem rewardItem) {
      this.rewardItem = rewardItem;
    }

    @Override
    public int getAmount() {
      return rewardItem.getAmount();
    }

    @Override
    public String getType() {
      return rewardItem.getType();
    }
  }
}
