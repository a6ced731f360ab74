package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here): the banner
 * view. A load shows a plain "Ad" strip and reports loaded, then impression.
 */
public class AdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        StandIn.answer(adUnitId, () -> {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(255, 214, 102));
            label.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            // A missing ad size falls back to 50 dp in this stub, whereas the real AdView throws
            // if the size or unit id is unset when loadAd is called.
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((adSize == null ? 50 : adSize.height) * density)));
            label.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked();
            });
            if (listener != null) {
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        }, error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
