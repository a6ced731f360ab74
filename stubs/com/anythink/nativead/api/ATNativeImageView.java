package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service: an image view that would fetch its
 * picture; here no picture can be fetched, so it shows a plain grey area for any address.
 */
public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setBackgroundColor(url == null || url.isEmpty() ? Color.TRANSPARENT : Color.rgb(158, 158, 158));
    }
}
