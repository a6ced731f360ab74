/*
 * Draws a native interstitial ad into one developer layout, which is inflated once from layoutId
 * and detached from its old parent each time createView hands it out. renderAdView looks up the
 * named child views and empties them. A template ad then goes into the image area with the custom
 * fields hidden; otherwise the icon, the main media or image, and the texts are filled in one by
 * one. The views meant to take clicks go into mClickView, which is reset at the start of each
 * render and exposed through getClickView.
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

public class NativeInterstitialRender implements ATNativeAdRenderer<CustomNativeAd> {

    /**
     * Refilled by each renderAdView call and emptied when the call begins.
     */
    private List<View> mClickView = new ArrayList<>();//自定义的交互View
    private View mDevelopView;//开发者自定义的View
    private Context mContext;
    private int layoutId;//开发者自定义的View对应的layoutId

    public NativeInterstitialRender(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // The first call inflates without a parent; every later call returns the same view.
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        mNetworkFirmId = networkFirmId;
        // Detaching it lets the caller add it to another container, since a view may have only one
        // parent.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }
        return mDevelopView;
    }

    @Override
    public void renderAdView(View V, CustomNativeAd customNativeAd) {
        mClickView.clear();
        // Resolved by name through mContext on each render. The layout must contain views with
        // these names, of the TextView, FrameLayout, ATNativeImageView and ImageView types they
        // are cast to.
        int titleId = ResourceUtils.getViewId(mContext, "native_ad_title");
        int textId = ResourceUtils.getViewId(mContext, "native_ad_desc");
        int ctaTextId = ResourceUtils.getViewId(mContext, "native_ad_install_btn");
        int ratingId = ResourceUtils.getViewId(mContext, "native_ad_from");
        int mainImageId = ResourceUtils.getViewId(mContext, "native_ad_content_image_area");
        int iconImageId = ResourceUtils.getViewId(mContext, "native_ad_image");
        int adLogoId = ResourceUtils.getViewId(mContext, "native_ad_logo");
        int iv_close_id = ResourceUtils.getViewId(mContext, "iv_close");

        //每次渲染View之前，清空View
        ((TextView)V.findViewById(titleId)).setText("");
        ((TextView)V.findViewById(textId)).setText("");
        ((TextView)V.findViewById(ctaTextId)).setText("");
        ((TextView)V.findViewById(ratingId)).setText("");
        ((TextView)V.findViewById(titleId)).setText("");

        ((FrameLayout)V.findViewById(mainImageId)).removeAllViews();
        ((FrameLayout)V.findViewById(iconImageId)).removeAllViews();
        ((ATNativeImageView)V.findViewById(adLogoId)).setImageDrawable(null);
        //获取广告主体渲染控件
        View adMediaView = customNativeAd.getAdMediaView(((FrameLayout)V.findViewById(mainImageId)), ((FrameLayout)V.findViewById(mainImageId)).getWidth());
        // Template ads hide the custom fields; the media view fills the container, laid out or
        // not.
        if(customNativeAd.isNativeExpress()) {
            //渲染模板化View
            V.findViewById(titleId).setVisibility(View.GONE);
            // In this branch only the image area and the source text are left as they were; the
            // other custom views are hidden.
            V.findViewById(textId).setVisibility(View.GONE);
            V.findViewById(ctaTextId).setVisibility(View.GONE);
            V.findViewById(adLogoId).setVisibility(View.GONE);
            V.findViewById(iconImageId).setVisibility(View.GONE);
            V.findViewById(iv_close_id).setVisibility(View.GONE);

            // The media view is removed from any old parent before it is added to the image area.
            if (adMediaView.getParent() != null){
                ((ViewGroup)adMediaView.getParent()).removeView(adMediaView);
            }
            ((FrameLayout)V.findViewById(mainImageId)).addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            //渲染自渲染View
            V.findViewById(titleId).setVisibility(View.VISIBLE);
            V.findViewById(textId).setVisibility(View.VISIBLE);
            V.findViewById(ctaTextId).setVisibility(View.VISIBLE);
            V.findViewById(adLogoId).setVisibility(View.VISIBLE);
            V.findViewById(iconImageId).setVisibility(View.VISIBLE);
            V.findViewById(iv_close_id).setVisibility(View.VISIBLE);

            // Self-drawn ads receive the close view through ExtraInfo.
            CustomNativeAd.ExtraInfo extraInfo = new CustomNativeAd.ExtraInfo.Builder().setCloseView((ImageView) V.findViewById(iv_close_id)).build();
            customNativeAd.setExtraInfo(extraInfo);
            //设置AdChoice图标
            if(customNativeAd.getAdChoiceIconUrl() != null && !TextUtils.isEmpty(customNativeAd.getAdChoiceIconUrl())) {
                ((ATNativeImageView)V.findViewById(adLogoId)).setImage(customNativeAd.getAdChoiceIconUrl());
            }
            //广告图标，如果返回的adIconView为空，则加载网络图片
            View adIconView = customNativeAd.getAdIconView();
            // Built on every render, but used only if the ad returns no icon view.
            ATNativeImageView iconView = new ATNativeImageView(mContext);
            // With no icon view from the ad, the icon URL is loaded into the new view, which then
            // takes clicks.
            if (adIconView == null) {
                ((FrameLayout)V.findViewById(iconImageId)).addView(iconView);
                iconView.setImage(customNativeAd.getIconImageUrl());
                mClickView.add(iconView);
            } else {
                ((FrameLayout)V.findViewById(iconImageId)).addView(adIconView);
            }
            // When the ad gives no media view, a new image view loads the main image URL, fills
            // the area and is added to the clickable views.
            if(adMediaView != null) {
                if (adMediaView.getParent() != null){
                    ((ViewGroup)adMediaView.getParent()).removeView(adMediaView);
                }
                ((FrameLayout)V.findViewById(mainImageId)).addView(adMediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                ATNativeImageView mainView = new ATNativeImageView(mContext);
                mainView.setImage(customNativeAd.getMainImageUrl());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mainView.setLayoutParams(params);
                ((FrameLayout)V.findViewById(mainImageId)).addView(mainView, params);
                mClickView.add(mainView);
            }

            ((TextView)V.findViewById(titleId)).setText(customNativeAd.getTitle());
            ((TextView)V.findViewById(textId)).setText(customNativeAd.getDescriptionText());
            ((TextView)V.findViewById(ctaTextId)).setText(customNativeAd.getCallToActionText());
            // An empty or null source text hides its view; otherwise the text is set and the view
            // is shown.
            if (TextUtils.isEmpty(customNativeAd.getAdFrom())) {
                V.findViewById(ratingId).setVisibility(View.GONE);
            } else {
                ((TextView)V.findViewById(ratingId)).setText(customNativeAd.getAdFrom() != null ? customNativeAd.getAdFrom() : "");
                V.findViewById(ratingId).setVisibility(View.VISIBLE);
            }
            //标题、描述和按钮加入可点击列表
            mClickView.add(((TextView)V.findViewById(titleId)));
            mClickView.add(((TextView)V.findViewById(textId)));
            mClickView.add(((TextView)V.findViewById(ctaTextId)));
        }
    }

    /**
     * Gives the live list, which the next render replaces in place.
     */
    public List<View> getClickView() {
        return mClickView;
    }

    private int mNetworkFirmId;
}
