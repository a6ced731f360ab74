/*
 * Loads one AdMob native ad and draws it into a container the caller supplies, using a binder that
 * maps layout ids to the ad's asset slots. requestAd builds an AdLoader. Its native-ad listener
 * swaps in the new ad, and its AdListener passes clicks, closes, impressions and failures to the
 * inherited load and show hooks and to the NativeEvent tracker. showInView needs an ad already
 * loaded; if there is none, it starts a fresh load and reports failure at once. nativeAd and
 * nativeAdView are the shared state: reload and hide tear them down, and each showInView call
 * builds a new view.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.gamecore.util.GameSDKUtils.LOG;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.proguard.NativeAdApi;
import com.transsion.gamead.proguard.NativeEvent;

import java.util.Locale;

public class AdmobNativeAd extends com.transsion.gamead.proguard.AdLoader implements NativeAdApi {

  private static final boolean debugEnabled =
      AdInitializer.get().debuggable || Log.isLoggable("GameRewardedAd", Log.VERBOSE);

  /**
   * The ad currently held, replaced on each successful load; the old one is destroyed before it is
   * replaced or cleared.
   */
  private NativeAd nativeAd;
  String adUnitId;
  /**
   * The view built by the latest showInView; it is null before the first show and after hide or
   * reload.
   */
  NativeAdView nativeAdView;

  private final NativeEvent tracker;

  public AdmobNativeAd() {
    super("GameNativeAd");
    // The unit id is read once, here, and every later request and tracker event uses it.
    adUnitId = AdManager.getNativeUnitId();
    tracker = new NativeEvent(adUnitId);
  }

  /**
   * Marks the start of a load through the inherited hook before the request is built; results
   * arrive only through the two listeners attached below.
   */
  private void requestAd() {
    onLoadStart();
    Application application = AdInitializer.get().application;
    AdLoader.Builder builder = new AdLoader.Builder(application, adUnitId);
    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
      @Override
      public void onNativeAdLoaded(NativeAd ad) {
        // Destroying the previous ad before keeping the new one releases it, so at most one ad is
        // held at a time.
        if (nativeAd != null) {
          nativeAd.destroy();
        }
        nativeAd = ad;
        onLoadSucceeded();
        tracker.loadResult(true)
            .report();
      }
    });
    // Video starts muted for every native ad this loader returns.
    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true)
        .build();
    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
        .build();
    builder.withNativeAdOptions(adOptions);
    builder.withAdListener(new AdListener() {
      @Override
      public void onAdClicked() {
        super.onAdClicked();
        tracker.click()
            .report();
        LOG.d("Native ad click.");
        // The show listener is set by showInView, so a click that comes before any show reaches
        // only the tracker and the log.
        if (adShowListener != null) {
          adShowListener.onClick();
        }
      }

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        if (adShowListener != null) {
          adShowListener.onClose();
        }
        tracker.close()
            .report();
        LOG.d("Native ad closed.");
      }

      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        // The failure goes first to the inherited hook with the SDK's code and message, then to
        // the tracker, then to the log.
        onLoadFailed(error.getCode(), error.getMessage());
        tracker.loadResult(false)
            .report();
        String msg = String.format(Locale.ENGLISH, "domain: %s, code: %d, message: %s",
            error.getDomain(), error.getCode(), error.getMessage());
        LOG.e(msg);
        LOG.d("Native ad load failed. " + error.toString());
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        if (adShowListener != null) {
          // One impression reaches the listener twice, as both a show and an impression.
          adShowListener.onShow();
          adShowListener.onAdImpression();
        }
        tracker.showResult(true)
            .report();
        LOG.d("Native ad impression.");
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        if (adShowListener != null) {
          onLoadSucceeded();
        }
        LOG.d("Native ad loaded.");
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        LOG.d("Native ad opened.");
      }
    })
        .build()
        .loadAd(new AdRequest.Builder().build());
  }

  @Override
  protected void retryLoad() {
    // A retry takes the same path as a first load, so onLoadStart is called again for each
    // attempt.
    requestAd();
  }

  /**
   * Drops both the held ad and its view before loading, so showInView reports "not ready" until
   * the new ad arrives.
   */
  public void reload() {
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    if (nativeAdView != null) {
      nativeAdView.destroy();
      nativeAdView = null;
    }
    requestAd();
  }

  public void loadWithListener(GameAdLoadListener listener) {
    // The listener is stored even while a load is in flight; in that case no second request is
    // started.
    adLoadListener = listener;
    if (isLoading()) {
      return;
    }
    requestAd();
  }

  /**
   * Takes the shown ad out of its container and destroys its view; the listener hears onClose.
   */
  public void hide() {
    if (nativeAdView == null) {
      return;
    }
    ViewParent parent = nativeAdView.getParent();
    // The view is detached only when its parent is a ViewGroup, but it is destroyed and cleared
    // either way.
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(nativeAdView);
    }
    nativeAdView.destroy();
    nativeAdView = null;
    if (adShowListener != null) {
      adShowListener.onClose();
    }
    tracker.close()
        .report();
  }

  public void showInView(GameNativeAdView parent, GameNativeAdViewBinder adView,
      GameAdShowListener l) {
    // With no unit id the call returns at once: nothing is tracked and the listener gets no
    // callback.
    if (TextUtils.isEmpty(adUnitId)) {
      return;
    }

    // The request is tracked before the readiness check, so attempts that then fail as not ready
    // are counted too.
    tracker.showRequest()
        .report();

    this.adShowListener = l;

    // With no ad, any pending load is cancelled, a fresh one starts if none is running, and -3
    // "not ready" goes to the listener at once; the caller must call again once the load is done.
    if (nativeAd == null) {
      cancelLoad();
      if (!isLoading()) {
        requestAd();
      }
      l.onShowFailed(-3, "not ready");
      return;
    }

    // A new NativeAdView is made on each call, and the container is cleared so this view is its
    // only child.
    nativeAdView = new NativeAdView(parent.getContext());
    parent.removeAllViews();

    parent.addNativeView(nativeAdView);

    // A ready-made view from the binder is used first; otherwise the binder's layout id is
    // inflated with no parent.
    View customView = adView.view;
    if (customView == null) {
      customView = LayoutInflater.from(parent.getContext()).inflate(adView.layoutId, null);
    }
    nativeAdView.addView(customView);

    // Each binder id must find a view in the layout, because the getters below are used without
    // null checks. Headline, body, price and store must be TextViews, call to action a Button,
    // icon an ImageView and rating a RatingBar, or the casts throw.
    nativeAdView.setMediaView(nativeAdView.findViewById(adView.mediaId));
    nativeAdView.setHeadlineView(nativeAdView.findViewById(adView.titleId));
    nativeAdView.setBodyView(nativeAdView.findViewById(adView.descriptionId));
    nativeAdView.setCallToActionView(nativeAdView.findViewById(adView.callToActionId));
    nativeAdView.setIconView(nativeAdView.findViewById(adView.iconId));
    nativeAdView.setPriceView(nativeAdView.findViewById(adView.priceId));
    nativeAdView.setStarRatingView(nativeAdView.findViewById(adView.ratingId));
    nativeAdView.setStoreView(nativeAdView.findViewById(adView.storeId));

    //headline 仅有文字
    ((TextView) nativeAdView.getHeadlineView()).setText(
        nativeAd.getHeadline());

    //top image video
    nativeAdView.getMediaView()
        .setMediaContent(nativeAd.getMediaContent());

    //body optional
    if (nativeAd.getBody() == null) {
      // A missing optional asset is made INVISIBLE so it keeps its space in the layout; only the
      // icon uses GONE.
      nativeAdView.getBodyView()
          .setVisibility(View.INVISIBLE);
    } else {
      nativeAdView.getBodyView()
          .setVisibility(View.VISIBLE);
      ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
    }

    if (nativeAd.getCallToAction() == null) {
      nativeAdView.getCallToActionView()
          .setVisibility(View.INVISIBLE);
    } else {
      nativeAdView.getCallToActionView()
          .setVisibility(View.VISIBLE);
      ((Button) nativeAdView.getCallToActionView())
          .setText(nativeAd.getCallToAction());
    }

    if (nativeAd.getIcon() == null) {
      nativeAdView.getIconView()
          .setVisibility(View.GONE);
    } else {
      ((ImageView) nativeAdView.getIconView()).setImageDrawable(
          nativeAd.getIcon()
              .getDrawable());
      nativeAdView.getIconView()
          .setVisibility(View.VISIBLE);
    }

    if (nativeAd.getPrice() == null) {
      nativeAdView.getPriceView()
          .setVisibility(View.INVISIBLE);
    } else {
      nativeAdView.getPriceView()
          .setVisibility(View.VISIBLE);
      ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
    }

    if (nativeAd.getStore() == null) {
      nativeAdView.getStoreView()
          .setVisibility(View.INVISIBLE);
    } else {
      nativeAdView.getStoreView()
          .setVisibility(View.VISIBLE);
      ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
    }

    if (nativeAd.getStarRating() == null) {
      nativeAdView.getStarRatingView()
          .setVisibility(View.INVISIBLE);
    } else {
      ((RatingBar) nativeAdView.getStarRatingView()).setRating(
          nativeAd.getStarRating()
              .floatValue());
      nativeAdView.getStarRatingView()
          .setVisibility(View.VISIBLE);
    }

    // The ad is bound only after every asset view has been set and filled.
    nativeAdView.setNativeAd(nativeAd);

    // Video lifecycle callbacks are attached only when the media holds video; the callbacks get
    // this instance.
    VideoController vc = nativeAd.getMediaContent()
        .getVideoController();

    if (vc.hasVideoContent()) {
      vc.setVideoLifecycleCallbacks(new NativeVideoLifecycleCallbacks(this));
    }
  }
}
