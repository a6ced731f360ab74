package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

import standin.FullScreenOverlay;

/**
 * Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here): what its
 * formats share. A load answers on the main thread: an empty unit id fails, any other loads.
 * A full-screen ad is a plain overlay on the activity, closed by its Close button.
 */
public final class StandIn {
    public static final String DOMAIN = "com.google.android.gms.ads";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void answer(String adUnitId, Runnable loaded, ErrorListener failed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                failed.onError(new LoadAdError(1, "Invalid request: missing ad unit id", DOMAIN));
            } else {
                loaded.run();
            }
        });
    }

    public interface ErrorListener {
        void onError(LoadAdError error);
    }

    /**
     * Shows the overlay once the caller's message is done, as the real ad's own screen opens
     * later; the callback is the ad's at that time. onShown runs once it is shown (a rewarded ad
     * grants its reward there).
     */
    public static void showFullScreen(Activity activity, String label, Supplier<FullScreenContentCallback> callbackOfAd, Runnable onShown) {
        MAIN.post(() -> {
            FullScreenContentCallback callback = callbackOfAd.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has no activity to show on", DOMAIN));
                }
                return;
            }
            FullScreenOverlay.show(activity, label, Color.rgb(30, 58, 95), () -> {
                if (callback != null) callback.onAdClicked();
            }, () -> {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onShown != null) {
                onShown.run();
            }
        });
    }
}
