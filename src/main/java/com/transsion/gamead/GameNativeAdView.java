package com.transsion.gamead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The game's container for a native ad: it holds the ad's view, filling it. */
public class GameNativeAdView extends FrameLayout {
    public GameNativeAdView(Context context) {
        super(context);
    }

    public GameNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is added at MATCH_PARENT both ways, so it fills this frame. Children already
     * present are not removed here.
     */
    public void addNativeView(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
