// Stand-in for part of the outside ad services (Google Mobile Ads, AnyThink): not this project's code.
package standin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * What the ad-service stand-ins (Google Mobile Ads, AnyThink) show for a full-screen ad: a plain
 * overlay on the activity with its label in white and a Close button.
 */
public final class FullScreenOverlay {
    private FullScreenOverlay() {
    }

    public static void show(Activity activity, String label, int background, Runnable onClicked, Runnable onClosed) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(background);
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
    }
}
