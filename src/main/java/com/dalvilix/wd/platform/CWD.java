/*
 * Keeps one ad wrapper per numeric slot in a static table. The init methods build a manager for a
 * slot and register it with a shared logging listener; the show and close methods look the slot up
 * and act on it. init must run first with the host activity, because every call goes through that
 * activity's UI thread and is dropped with a log line otherwise. Table reads and writes happen
 * only inside those UI-thread tasks, so all access stays on one thread. Setting up a slot again
 * replaces its wrapper.
 */
package com.dalvilix.wd.platform;

import android.app.Activity;
import android.os.Looper;
import com.dalvilix.utils.LogUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.dalvilix.wd.listener.WAdListener;
import com.dalvilix.wd.topon.manager.AutoInterstitialManager;
import com.dalvilix.wd.topon.manager.AutoRewardManager;
import com.dalvilix.wd.topon.manager.BannerManager;
import com.dalvilix.wd.topon.manager.InterstitialManager;
import com.dalvilix.wd.topon.manager.RewardManager;
import com.dalvilix.wd.wrapper.AdWrapper;
import com.dalvilix.wd.wrapper.BannerWrapper;

import java.lang.ref.WeakReference;

/**
 * The game's ad calls, by slot. The game script calls from its own thread and timers from theirs:
 * each call runs on the UI thread of the activity the bridge was started with. Ad ids that start
 * with "auto_" go to the auto-loading managers. What the ads do is logged under the tag CWD.
 */
public final class CWD {
    private static final String TAG = "CWD";
    /**
     * Maps each slot number to its wrapper; a later init for the same slot overwrites the entry.
     */
    private static final SparseArray<AdWrapper> slots = new SparseArray<>();
    /**
     * Held weakly so a finished activity can still be collected, and volatile because init and the
     * ad calls may come from different threads. It starts empty, so any call made before init only
     * logs.
     */
    private static volatile WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * One listener serves all slots; each callback carries the slot number, which keeps the log
     * lines apart.
     */
    private static final WAdListener LISTENER = new WAdListener() {
        @Override
        public void onAdReady(int param) {
            LogUtils.e(TAG, "slot " + param + ": ready");
        }

        @Override
        public void onAdFailed(int param, String message) {
            LogUtils.e(TAG, "slot " + param + ": failed, " + message);
        }

        @Override
        public void onAdClick(int param) {
            LogUtils.e(TAG, "slot " + param + ": clicked");
        }

        @Override
        public void onAdShow(int param) {
            LogUtils.e(TAG, "slot " + param + ": shown");
        }

        @Override
        public void onAdClose(int param) {
            LogUtils.e(TAG, "slot " + param + ": closed");
        }

        @Override
        public void onAdComplete(int param) {
            LogUtils.e(TAG, "slot " + param + ": completed, reward granted");
        }
    };

    private CWD() {
    }

    /** The activity the ads show on. */
    public static void init(Activity host) {
        // Calling this again with another activity redirects every later call to it.
        activity = new WeakReference<>(host);
    }

    /**
     * Runs the task at once when already on the main thread and otherwise posts it to the
     * activity's UI thread. With no live activity the task is dropped, not queued.
     */
    private static void onUiThread(Runnable task) {
        Activity host = activity.get();
        if (host == null) {
            LogUtils.e(TAG, "no activity: call CCBridge.init first");
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            host.runOnUiThread(task);
        }
    }

    private static void add(int slot, AdWrapper wrapper) {
        // Every wrapper gets the shared logging listener, replacing any listener set on it before.
        wrapper.setListener(LISTENER);
        slots.put(slot, wrapper);
    }

    /**
     * The arguments are captured and used later on the UI thread, and activity.get() is read again
     * there, so it sees the activity current when the task runs.
     */
    public static void initBanner(String adId, String openId, int slot, int limit) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                add(slot, new BannerManager.Builder().setContext(activity.get()).setAdId(adId)
                        .setOpenId(openId).setLimit(limit).setParam(slot).build());
            }
        });
    }

    public static void initInterstitialAd(String adId, String openId, int slot, int limit) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // startsWith is case-sensitive: "auto_inter" picks the auto-loading manager, while
                // "Auto_inter" picks the plain one.
                add(slot, adId.startsWith("auto_")
                        ? new AutoInterstitialManager.Builder().setContext(activity.get()).setAdId(adId)
                        .setOpenId(openId).setLimit(limit).setParam(slot).build()
                        : new InterstitialManager.Builder().setContext(activity.get()).setAdId(adId)
                        .setOpenId(openId).setLimit(limit).setParam(slot).build());
            }
        });
    }

    public static void initRewardVideo(String adId, String openId, int slot, int limit) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Same id rule as for interstitials, choosing between the auto-loading and plain
                // reward managers.
                add(slot, adId.startsWith("auto_")
                        ? new AutoRewardManager.Builder().setContext(activity.get()).setAdId(adId)
                        .setOpenId(openId).setLimit(limit).setParam(slot).build()
                        : new RewardManager.Builder().setContext(activity.get()).setAdId(adId)
                        .setOpenId(openId).setLimit(limit).setParam(slot).build());
            }
        });
    }

    /**
     * Shared by all three show methods. Only the slot number decides what shows, so passing a
     * banner slot to showRewardVideo shows that banner.
     */
    private static void show(int slot) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdWrapper wrapper = slots.get(slot);
                if (wrapper == null) {
                    // Both init and show go through the UI thread in call order, so a show called
                    // right after init from one thread finds its slot. Unknown slots are logged
                    // and ignored.
                    LogUtils.e(TAG, "slot " + slot + " was not set up");
                } else {
                    wrapper.showAd();
                }
            }
        });
    }

    /**
     * The three show methods differ only in name; each forwards to show.
     */
    public static void showBanner(int slot) {
        show(slot);
    }

    public static void showInterstitialAd(int slot) {
        show(slot);
    }

    public static void showRewardVideo(int slot) {
        show(slot);
    }

    /**
     * Only a slot holding a BannerWrapper is closed; an empty or non-banner slot is ignored
     * without a log line.
     */
    public static void closeBanner(int slot) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdWrapper wrapper = slots.get(slot);
                if (wrapper instanceof BannerWrapper) {
                    ((BannerWrapper) wrapper).closeBanner();
                }
            }
        });
    }

    public static void showToast(String text) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is logged as well as shown briefly on screen.
                LogUtils.e(TAG, "toast: " + text);
                Toast.makeText(activity.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
