package com.anythink.core.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
            FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(Color.rgb(74, 20, 140));
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            Button close = new Button(activity);
            close.setText("Close");
            overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            overlay.setOnClickListener(v -> onClicked.run());
            close.setOnClickListener(v -> {
                decor.removeView(overlay);
                onClosed.run();
            });
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onShown.run();
        });
    }
}
