/*
 * Decides whether an interstitial may be shown, then loads and shows it through ATInterstitial,
 * passing each SDK callback on to mListener with mParam. showAd runs its checks in order: a live
 * activity, the blank period since initAd, the interval since the last accepted call, the free
 * flag, the daily count against the limit, canShow and a random rate. Only a call that passes
 * every check is counted and scheduled. showDelay waits the configured delay on the handler made
 * in initAd, then calls loadAd, whose loaded callback shows the ad; destroyAd cancels any
 * scheduled loads.
 */
package com.dalvilix.wd.topon.manager;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.topon.AdUtil;
import com.dalvilix.wd.util.WdUtils;
import com.dalvilix.wd.wrapper.InterstitialWrapper;

public class InterstitialManager extends InterstitialWrapper {
	private static final String TAG = "InterstitialManager";
	/**
	 * Created in initAd; showDelay posts to it, so initAd must run before a show succeeds.
	 */
	private Handler delayHandler;
	private boolean showLog;//log信息打印开关，true为开，false为关
	/**
	 * Time of the last call that passed the interval check; it starts at 0, so the first call
	 * always passes that check.
	 */
	private long lastShowTime;
	/**
	 * Reference point for the blank period; set in initAd.
	 */
	private long initTime;
	private ATInterstitial atInterstitial;

	/**
	 * Collects the constructor arguments; any setter not called leaves null or 0.
	 */
	public static class Builder {
		private Activity activity;
		private String adId;//广告id
		private String openId;//总开关id
		private int limit;//展示限制次数
		private int param;//活动参数

		public Builder setContext(Activity a) {
			activity = a;
			return this;
		}

		public Builder setAdId(String adId) {
			this.adId = adId;
			return this;
		}

		public Builder setOpenId(String openId) {
			this.openId = openId;
			return this;
		}

		public Builder setLimit(int limit) {
			this.limit = limit;
			return this;
		}

		public Builder setParam(int param) {
			this.param = param;
			return this;
		}

		public InterstitialManager build() {
			return new InterstitialManager(this);
		}
	}

	private InterstitialManager(Builder builder) {
		this(builder.activity,
				builder.adId,
				builder.openId,
				builder.limit,
				builder.param);
	}

	protected InterstitialManager(Activity activity,
								String adId,
								String openId,
								int limit,//展示限制次数
								int param) {//活动参数
		// The SHOW_LOG meta-data value enables log lines only when it is the string true, ignoring
		// case.
		showLog = Boolean.parseBoolean(AppUtils.getApplicationMetaData(activity.getApplicationContext(), "SHOW_LOG"));
		init(activity, adId, openId, limit, param);
	}

	@Override
	public void initAd() {
		delayHandler = new Handler();
		initTime = System.currentTimeMillis();
	}
			
	@Override
	public void loadAd() {
		// A new ATInterstitial and listener are created on every load, replacing the previous one;
		// each listener shows its own ad.
		final ATInterstitial interstitial = new ATInterstitial(mActivity.get(), mAdId);
		atInterstitial = interstitial;
		atInterstitial.setAdListener(new ATInterstitialListener() {
			@Override
			public void onInterstitialAdLoaded() {
				LogUtils.e(TAG, "onInterstitialAdLoaded");
				if (null != mListener) {
					mListener.onAdReady(mParam);
				}
				// The ad is shown as soon as it loads, so every load started by showDelay is also
				// a show.
				interstitial.show(mActivity.get());
			}

			@Override
			public void onInterstitialAdLoadFail(AdError adError) {
				LogUtils.e(TAG, "onInterstitialAdLoadFail, error:" + adError.getFullErrorInfo());
				// A failed load clears the readiness flag kept by the wrapper.
				isAdReady = false;
				if (null != mListener) {
					mListener.onAdFailed(mParam, "errorCode:" + adError.getCode() + ",errorMsg:" + adError.getDesc());
				}
			}

			@Override
			public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
				LogUtils.e(TAG, "onInterstitialAdClicked");
				if (null != mListener) {
					mListener.onAdClick(mParam);
				}
			}

			@Override
			public void onInterstitialAdShow(ATAdInfo atAdInfo) {
				LogUtils.e(TAG, "onInterstitialAdShow");
				if (null != mListener) {
					mListener.onAdShow(mParam);
				}
			}

			@Override
			public void onInterstitialAdClose(ATAdInfo atAdInfo) {
				LogUtils.e(TAG, "onInterstitialAdClose");
				if (null != mListener) {
					mListener.onAdClose(mParam);
				}
			}

			@Override
			public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
				LogUtils.e(TAG, "onInterstitialAdVideoStart,广告源："+ AdUtil.getAdPlatform(atAdInfo.getNetworkFirmId())+",广告平台的广告id："+atAdInfo.getNetworkPlacementId());
			}

			@Override
			public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
				LogUtils.e(TAG, "onInterstitialAdVideoEnd");
			}

			@Override
			public void onInterstitialAdVideoError(AdError adError) {
				LogUtils.e(TAG, "onInterstitialAdVideoError,error:" + adError.getFullErrorInfo());
			}
		});
		atInterstitial.load();
	}

	@Override
	public boolean showAd() {
		if (null == mActivity.get()) {
			String errorMsg = "activity对象为空，'插屏广告'展示失败";
			LogUtils.e(TAG, errorMsg);
			if (null != mListener) {
				mListener.onAdFailed(mParam, "9999992,"+errorMsg);
			}
			return false;
		}

		int interval = mAdBean.getInterval();//间隔时间限制
		long blankTime = mAdBean.getBlankTime();
		long now = System.currentTimeMillis();
		// blankTime is in seconds. Example: blankTime 30 and a call 20 s after initAd gives 20000
		// < 30000, so it is rejected.
		if (now - initTime < blankTime * 1000) {//空白期内不允许打开广告
			LogUtils.e(TAG, "空白时间内不允许展示广告", showLog);
			if (null != mListener) {
				mListener.onAdFailed(mParam, "9999992,空白时间内不允许展示广告");
			}
			return false;
		} else {
			// Example: interval 10, last accepted call at 100 s, this call at 105 s gives 5000 <
			// 10000, so it is rejected.
			if (now - lastShowTime < interval * 1000) {
				//当设置的间隔时间不能在两次调用之间完成，后一个请求被丢弃
				LogUtils.e(TAG, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用", showLog);
				if (null != mListener) {
					mListener.onAdFailed(mParam, "间隔时间不够" + interval + "秒，调用过于频繁，此次不调用");
				}
				return false;
			} else {
				// Recorded before the later checks, so a call then rejected by the free flag, the
				// limit, canShow or the rate still starts a new interval.
				lastShowTime = now;
			}
		}

		String day = WdUtils.getCurrentDay();
		// One counter per day and per param. A new day gives a new key, so the count starts again
		// from 0.
		String key = day + "_interstitial_" + mParam;
		int count = (Integer) SharedPrefsUtils.get(mActivity.get(), "wd_share", key, 0);
		int limit = mAdBean.getShowLimit();
		LogUtils.e(TAG, "showAd---openId:" + mOpenId + ", limit:" + limit);
		// When isFree is true, no interstitial is shown at all.
		if (mAdBean.isFree()) {//判断'插屏广告'的资源位是否打开
			String errorMsg = "请检查广告是否打开";
			LogUtils.e(TAG, errorMsg);
			if (null != mListener) {
				mListener.onAdFailed(mParam, "9999992,"+errorMsg);
			}
			return false;
		} else if (count < limit || limit == -1) {
			if (!canShow) {
				String errorMsg = "'openId'数据还未请求到，'插屏广告'展示失败";
				LogUtils.e(TAG, errorMsg);
				if (null != mListener) {
					mListener.onAdFailed(mParam, "9999992,"+errorMsg);
				}
				return false;
			}

			float rate = mAdBean.getShowRate();//获取展示概率
			// A call that loses the draw is reported as 9999994 and leaves the count unchanged.
			if (!WdUtils.rate(rate)) {
				String errorMsg = "本次不展示'插屏广告'";
				LogUtils.e(TAG, errorMsg + "---展示概率:" + rate);
				if (null != mListener) {
					mListener.onAdFailed(mParam, "9999994,"+errorMsg);
				}
				return false;
			}

			// The count rises when the load is scheduled, before any ad has loaded, so a later
			// load failure still uses up one of the day's shows.
			count++;
			SharedPrefsUtils.put(mActivity.get(), "wd_share", key, count);
			LogUtils.e(TAG, "showAd方法调用成功");

			showDelay();
			return true;
		} else {
			LogUtils.e(TAG, "展示次数已达上限，'插屏广告'展示失败---已展示次数:" + count);
			if (null != mListener) {
				mListener.onAdFailed(mParam, "9999993,展示次数已达上限，'插屏广告'展示失败");
			}
			return false;
		}
	}

	/**
	 * @Description 延迟展示
	 */
	private void showDelay() {
		// The delay is in milliseconds and is passed straight to postDelayed.
		int delay = mAdBean.getDelayTime();
		LogUtils.e(TAG, "延迟时间：" + delay + "毫秒", showLog);
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An activity gone during the delay fails the show instead of loading for it.
				if (null == mActivity.get()) {
					if (null != mListener) {
						mListener.onAdFailed(mParam, "9999992,activity对象为空，'插屏广告'展示失败");
					}
					return;
				}
				loadAd();
			}
		}, delay);
	}

	@Override
	public void destroyAd() {
		if (delayHandler != null) {
			// Drops the loads still pending; the handler stays for a later showAd.
			delayHandler.removeCallbacksAndMessages(null);
		}
	}
}
