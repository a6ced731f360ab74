package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.Map;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service (no ads are fetched here): the banner
 * view shows a plain "Ad" strip of the size asked (key_width, key_height) and reports loaded, then
 * shown; a tap on it reports a click.
 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String id) {
        placementId = id;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra = extra;
    }

    public void setBannerAdListener(ATBannerListener bannerListener) {
        listener = bannerListener;
    }

    public void loadAd() {
        StandIn.answer(placementId, () -> {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(255, 214, 102));
            int width = localExtra != null && localExtra.get("key_width") instanceof Integer ? (Integer) localExtra.get("key_width") : LayoutParams.MATCH_PARENT;
            int height = localExtra != null && localExtra.get("key_height") instanceof Integer ? (Integer) localExtra.get("key_height") : LayoutParams.WRAP_CONTENT;
            removeAllViews();
            addView(label, new LayoutParams(width, height));
            label.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClicked(new ATAdInfo(placementId));
            });
            if (listener != null) {
                listener.onBannerLoaded();
                listener.onBannerShow(new ATAdInfo(placementId));
            }
        }, error -> {
            if (listener != null) listener.onBannerFailed(error);
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
