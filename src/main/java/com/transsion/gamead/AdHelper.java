/*
 * Static entry points for the game: each method wraps one ad action in an
 * AdController.AdControllerTask and passes it to AdController.execute, which supplies the
 * controller that runs it. Banner, float, interstitial and reward calls forward the activity, any
 * layout params and the listener to the matching controller method. Native load and app-open show
 * first check the initializer's total switch and then queue their own task on the single-thread
 * pool. enableAppOpen is the only method that acts at once, writing a flag on the initializer.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.transsion.gamecore.util.SingleThreadPoolUtil;

public final class AdHelper {

    /**
     * Closes only the banner for this activity, since each activity holds its own banner.
     */
    public static void closeBanner(final Activity activity) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.closeBanner(activity);
            }
        });
    }

    /**
     * Like closeBanner, acts only on the float ad held for the given activity.
     */
    public static void closeFloat(final Activity activity) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.closeFloatAd(activity);
            }
        });
    }

    /**
     * Takes no activity because the native ad is not tied to one.
     */
    public static void closeNative() {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.closeNativeAd();
            }
        });
    }

    /**
     * Decides whether the app-open ad shows when the process comes to the foreground; get()
     * throws NullPointerException if init has not run.
     */
    public static void enableAppOpen(boolean enable) {
        AdInitializer initializer = AdInitializer.get();
        // The field is volatile, so the new value is seen by whichever thread later decides on the
        // app-open ad.
        initializer.appOpenEnabled = enable;
    }

    /**
     * Passes null as the controller's second argument and forwards only the activity and load
     * listener.
     */
    public static void loadFloat(final Activity activity, final GameAdLoadListener loadListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadFloatAd(activity, null, loadListener);
            }
        });
    }

    /**
     * Only loads; showing is a separate call, either showInterstitial or
     * showInterstitialWhenLoaded.
     */
    public static void loadInterstitial(final Activity activity, final GameAdLoadListener loadListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadInterstitialAd(activity, loadListener);
            }
        });
    }

    /**
     * Native ads are not bound to an activity, so loading goes through a NativeLoadTask on the
     * single-thread pool instead of a controller method.
     */
    public static void loadNative(final GameAdLoadListener loadListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                // Nothing is loaded while the total switch is off
                if (AdInitializer.get().totalSwitch) {
                    SingleThreadPoolUtil.submit(new NativeLoadTask(controller, loadListener));
                }
            }
        });
    }

    public static void loadReward(final Activity activity, final GameAdLoadListener loadListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadRewardAd(activity, loadListener);
            }
        });
    }

    /**
     * showDelaySeconds goes unchanged to AppOpenShowTask, which runs on the single-thread pool
     * only after the total-switch check passes.
     */
    public static void showAppOpen(final int showDelaySeconds, final GameAdLoadListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                // Nothing is shown while the total switch is off
                if (AdInitializer.get().totalSwitch) {
                    SingleThreadPoolUtil.execute(new AppOpenShowTask(controller, showDelaySeconds, showListener));
                }
            }
        });
    }

    /**
     * Routes to the controller's loadBannerAsync with the layout params and listener; there is no
     * separate banner load entry point.
     */
    public static void showBanner(final Activity activity, final ViewGroup.LayoutParams layoutParams, final GameAdBannerListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadBannerAsync(activity, layoutParams, showListener);
            }
        });
    }

    /**
     * Goes to showFloatAd, while showFloatWhenLoaded below goes to loadFloatShow with the same
     * three arguments.
     */
    public static void showFloat(final Activity activity, final ViewGroup.LayoutParams layoutParams, final GameAdShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.showFloatAd(activity, layoutParams, showListener);
            }
        });
    }

    /**
     * Same arguments as showFloat but handed to the controller's loadFloatShow.
     */
    public static void showFloatWhenLoaded(final Activity activity, final ViewGroup.LayoutParams layoutParams, final GameAdShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadFloatShow(activity, layoutParams, showListener);
            }
        });
    }

    /**
     * Goes to showInterstitialAd; loadInterstitial must run first for an ad to be there, or use
     * showInterstitialWhenLoaded.
     */
    public static void showInterstitial(final Activity activity, final GameAdShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.showInterstitialAd(activity, showListener);
            }
        });
    }

    /**
     * Routes to loadInterstitialShow instead of showInterstitialAd.
     */
    public static void showInterstitialWhenLoaded(final Activity activity, final GameAdShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadInterstitialShow(activity, showListener);
            }
        });
    }

    /**
     * The container and binder pass straight to showNativeAd, where the binder's view ids are
     * used.
     */
    public static void showNative(final GameNativeAdView container, final GameNativeAdViewBinder binder, final GameAdShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.showNativeAd(container, binder, showListener);
            }
        });
    }

    /**
     * Takes a reward listener rather than a plain show listener, and forwards it to showRewardAd.
     */
    public static void showReward(final Activity activity, final GameAdRewardShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.showRewardAd(activity, showListener);
            }
        });
    }

    /**
     * Routes to loadRewardShow with the same activity and reward listener as showReward.
     */
    public static void showRewardWhenLoaded(final Activity activity, final GameAdRewardShowListener showListener) {
        AdController.execute(new AdController.AdControllerTask() {
            @Override
            public void run(@NonNull AdController controller) {
                controller.loadRewardShow(activity, showListener);
            }
        });
    }
}
