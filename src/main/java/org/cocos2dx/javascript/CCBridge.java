/*
 * Bridges static show and close calls to ad units set up through CWD. Banner, interstitial and
 * reward-video units are each addressed by a slot number. Showing the banner also starts, on a
 * separate thread, a Timer that re-shows it every 15 seconds. Closing cancels that Timer. The
 * shared fields t, timer and timerEnabel are changed under the CCBridge.class lock.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.dalvilix.wd.platform.CWD;

import java.util.Timer;
import java.util.TimerTask;

public class CCBridge {
    /**
     * Must run before any show call, since the static methods only pass slot numbers 1, 3, 4 and 6
     * registered here.
     */
    public void init(Activity app) {
        CWD.init(app);
        CWD.initBanner("b62fcab7d435d7","", 1,-1);;
        CWD.initInterstitialAd("auto_b62fcab7d5c299","",3,-1);
        CWD.initInterstitialAd("auto_b62fcab7d5c299","",4,-1);

        CWD.initRewardVideo("auto_b62fcab7e1d571","",6,-1);
    }

    public static void showNativeBanner() {
        CWD.showBanner(1);
        showNativeBannerTime(1);
        // closeNativeBanner returns early while this is 0, its default, so a close before the
        // first show touches neither the Timer nor CWD.
        nativeBannerId = 1;
    }

    public static void closeNativeBanner() {
        if (nativeBannerId == 0) {
            return;
        }
        synchronized (CCBridge.class) {
            // A show's thread that has not replaced the timer yet sees this and makes none.
            t = null;
            timer.cancel();
            timerEnabel = false;
        }
        CWD.closeBanner(1);
    }

    public static void showNativeInterstitial() {
        CWD.showInterstitialAd(3);
    }

    public static void showNativeInterstitial2() {
        CWD.showInterstitialAd(4);
    }

    public static void showRewardVideo() {
        Log.e("WD","showRewardVideo: 调用");
        CWD.showRewardVideo(6);
    }

    public static void closeNativePatch() {
    }

    public static void showNativeInterstitial3() {
    }

    public static void showNativePatch() {
    }

    public static int nativeBannerId;

    public static void closeNativePatch1() {
        closeNativeBanner();
    }

    public static void showNativePatch1() {
        showNativeBanner();
    }

    public static void toast() {
        CWD.showToast("play fail");
    }

    /**
     * Lives across shows and is only read or replaced while holding the CCBridge.class lock.
     */
    public static Timer timer = new Timer();
    public static Boolean timerEnabel = false;
    public static Thread t = null;

    // Restarts a timer that shows the banner again every 15 seconds.
    private static void showNativeBannerTime(final int entryId) {
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                // One thread at a time, and only the latest show's thread while the banner is open.
                synchronized (CCBridge.class) {
                    if (t != Thread.currentThread()) {
                        return;
                    }
                    if (timerEnabel) {
                        timerEnabel = false;
                        timer.cancel();
                    }
                    // A cancelled Timer cannot schedule again and throws IllegalStateException, so
                    // every restart needs a fresh one.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CWD.showBanner(1);
                        }
                    },0, 15000l);
                    timerEnabel = true;
                }
            }
        });
        if (!t.isInterrupted()) {
            t.interrupt();
        }
        // The caller returns right away, while the new thread waits for the lock.
        t.start();
    }
}
