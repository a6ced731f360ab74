package com.anythink.core.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.FullScreenOverlay;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service (no ads are fetched here): what its
 * formats share. A load answers on the main thread: an empty placement id fails, any other loads.
 * A full-screen ad is a plain overlay on the activity, closed by its Close button.
 */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public interface Failure {
        void onError(AdError error);
    }

    public static void answer(String placementId, Runnable loaded, Failure failed) {
        MAIN.post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                failed.onError(new AdError("3001", "placement id is empty"));
            } else {
                loaded.run();
            }
        });
    }

    /** Shows the overlay; onShown runs once it is on screen, onClosed when Close is pressed. */
    public static void showFullScreen(Activity activity, String label, Runnable onShown, Runnable onClicked, Runnable onClosed) {
        MAIN.post(() -> {
            FullScreenOverlay.show(activity, label, Color.rgb(74, 20, 140), onClicked, onClosed);
            onShown.run();
        });
    }
}
