/*
 * Renders a native ad into one layout that is inflated once and reused for every ad. createView
 * inflates the layout on first use, detaches it from any previous parent and returns it.
 * renderAdView then clears the widgets and takes one of two paths. In the express path only the
 * network's media view is shown, at full size. Otherwise it fills the title, description, button,
 * icon, main image and AdChoices logo, and collects the views that should respond to clicks.
 * getClickView returns that collection from the latest render.
 */
package com.dalvilix.wd.topon.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.dalvilix.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NativePatchRender implements ATNativeAdRenderer<CustomNativeAd> {
    private Context mContext;
    private int mNetworkFirmId;
    private View mDevelopView;
    /**
     * Cleared at the start of every renderAdView and refilled, so the list returned by
     * getClickView changes its contents after each later render.
     */
    private List<View> mClickView = new ArrayList<>();
    private int layoutId = 0;

    public NativePatchRender(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Inflates only on the first call, and with no parent, so every later call returns the
        // same view instance.
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        mNetworkFirmId = networkFirmId;
        // Detaches the view from its previous container so the caller can add it again, because
        // adding a view that already has a parent throws IllegalStateException.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) (mDevelopView.getParent())).removeView(mDevelopView);
        }
        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, final CustomNativeAd customNativeAd) {
        // Drops the clickable views of the previous ad, so they are not registered again for this
        // one.
        mClickView.clear();
        // Views are looked up by resource name through mContext. If the layout lacks any of these
        // eight names, findViewById returns null and the first call on that view throws
        // NullPointerException.
        TextView titleView = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_title"));
        TextView textView = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_desc"));
        TextView ctaView = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_install_btn"));
        TextView adFromView = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_from"));
        FrameLayout mainImageArea = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_content_image_area"));
        FrameLayout iconImageArea = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_image"));
        ATNativeImageView logoView = view.findViewById(ResourceUtils.getViewId(mContext,"native_ad_logo"));
        ImageView closePatchImg = view.findViewById(ResourceUtils.getViewId(mContext,"iv_close"));
        // The layout is reused, so text, child views and the logo left by the previous ad are
        // cleared first.
        titleView.setText("");
        textView.setText("");
        ctaView.setText("");
        adFromView.setText("");
        titleView.setText("");
        mainImageArea.removeAllViews();
        iconImageArea.removeAllViews();
        logoView.setImageDrawable(null);
        // Requested before the branch and sized by the area's current width and height, which are
        // 0 if the area has not been laid out yet.
        View mediaView = customNativeAd.getAdMediaView(mainImageArea, mainImageArea.getWidth(), mainImageArea.getHeight());
        // Express ads bring a complete view of their own, so all local widgets are hidden, the
        // media view fills the area, and no click views are collected.
        if (customNativeAd.isNativeExpress()) {
            titleView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            ctaView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            iconImageArea.setVisibility(View.GONE);
            closePatchImg.setVisibility(View.GONE);
            if (mediaView.getParent() != null) {
                ((ViewGroup) (mediaView.getParent())).removeView(mediaView);
            }
            mainImageArea.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            titleView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            ctaView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            iconImageArea.setVisibility(View.VISIBLE);
            closePatchImg.setVisibility(View.VISIBLE);
            // Passes the close image to the ad through ExtraInfo as its close view.
            CustomNativeAd.ExtraInfo extraInfo = new CustomNativeAd.ExtraInfo.Builder().setCloseView(closePatchImg).build();
            customNativeAd.setExtraInfo(extraInfo);
            View iconView = customNativeAd.getAdIconView();
            ATNativeImageView imageView=new ATNativeImageView(mContext);
            // Without a network icon view, the icon is loaded from its URL into a new image view
            // and registered as clickable. A network icon view is added but not registered.
            if (iconView == null) {
                iconImageArea.addView(imageView);
                imageView.setImage(customNativeAd.getIconImageUrl());
                mClickView.add(imageView);
            } else {
                iconImageArea.addView(iconView);
            }
            // The AdChoices logo is set only when a URL exists; otherwise it stays cleared from
            // the reset above.
            if (!TextUtils.isEmpty(customNativeAd.getAdChoiceIconUrl())) {
                logoView.setImage(customNativeAd.getAdChoiceIconUrl());
            }
            if (mediaView != null) {
                if (mediaView.getParent() != null) {
                    ((ViewGroup) (mediaView.getParent())).removeView(mediaView);
                }
                // A network media view keeps its own height (WRAP_CONTENT). The fallback image
                // below fills the area and is registered as clickable.
                mainImageArea.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ATNativeImageView mainView = new ATNativeImageView(mContext);
                mainView.setImage(customNativeAd.getMainImageUrl());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mainView.setLayoutParams(params);
                mainImageArea.addView(mainView, params);
                mClickView.add(mainView);
            }
            titleView.setText(customNativeAd.getTitle());
            textView.setText(customNativeAd.getDescriptionText());
            ctaView.setText(customNativeAd.getCallToActionText());
            // The source label is shown only when it is non-empty, and is collapsed otherwise.
            if (!TextUtils.isEmpty(customNativeAd.getAdFrom())) {
                adFromView.setText((customNativeAd.getAdFrom() != null) ? customNativeAd.getAdFrom() : "");
                adFromView.setVisibility(View.VISIBLE);
            } else {
                adFromView.setVisibility(View.GONE);
            }
            // In the non-express path the title, description and button are always clickable.
            mClickView.add(titleView);
            mClickView.add(textView);
            mClickView.add(ctaView);
        }
    }

    public List<View> getClickView() {
        return mClickView;
    }

}
