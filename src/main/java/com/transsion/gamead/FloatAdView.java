/*
 * Builds a float ad view in code: a FrameLayout stacking the ad image stretched to fill it, a
 * close strip at the top end with a label and icon, and an AD tag at the bottom start. The image
 * and close strip are exposed through getters. The view sets no image and no click handling
 * itself, and the attached AdInfo is only stored.
 */
package com.transsion.gamead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.transsion.gamead.bean.AdInfo;

/** 浮窗广告的视图 */
public class FloatAdView extends FrameLayout {

  /** 用户素材的视图 */
  private final AppCompatImageView adView;
  /** 关闭按钮区域 */
  private final LinearLayout closeLayout;

  private AdInfo adInfo;

  public FloatAdView(Context context) {
    super(context);
    adView = new AppCompatImageView(context);
    LayoutParams adLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    adView.setLayoutParams(adLp);
    // FIT_XY stretches the creative to the view's size without keeping its aspect ratio.
    adView.setScaleType(ImageView.ScaleType.FIT_XY);

    closeLayout = new LinearLayout(context);
    closeLayout.setOrientation(LinearLayout.HORIZONTAL);
    LayoutParams lp =
        new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.END;
    closeLayout.setLayoutParams(lp);
    // argb(128, 0, 0, 0) is black at about half opacity, so the ad stays partly visible under the
    // strip.
    closeLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
    closeLayout.setGravity(Gravity.CENTER_VERTICAL);
    AppCompatTextView tv = new AppCompatTextView(context);
    LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // 4dp converted to pixels for this screen, e.g. 8px at density 2.0; it is reused for margins
    // and padding below.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
    tvlp.setMargins(margin, margin, margin, margin);
    tv.setLayoutParams(tvlp);
    tv.setTextColor(Color.WHITE);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    tv.setText(R.string.close);
    closeLayout.addView(tv);
    AppCompatImageView closeIcon = new AppCompatImageView(context);
    // The close icon is fixed at 10dp square, e.g. 30px at density 3.0.
    int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(dp10, dp10);
    layoutParams.setMarginEnd(margin);
    closeIcon.setLayoutParams(layoutParams);
    closeIcon.setImageResource(R.drawable.vector_game_sdk_close);
    closeLayout.addView(closeIcon);
    // The image is added first, so the close strip and AD tag, drawn later, sit on top of it.
    addView(adView);
    addView(closeLayout);
    AppCompatTextView textView = new AppCompatTextView(context);
    LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textLp.gravity = Gravity.START | Gravity.BOTTOM;
    textView.setLayoutParams(textLp);
    textView.setPadding(margin, margin, margin, margin);
    textView.setTextColor(Color.WHITE);
    textView.setBackgroundColor(Color.argb(128, 0, 0, 0));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    textView.setText("AD");
    addView(textView);
  }

  public AppCompatImageView getAdView() {
    return adView;
  }

  public LinearLayout getCloseLayout() {
    return closeLayout;
  }

  public AdInfo getFloatAdInfo() {
    return adInfo;
  }

  public void setFloatAdInfo(AdInfo adInfo) {
    this.adInfo = adInfo;
  }
}
