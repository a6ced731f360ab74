/*
 * Merges the ad-format, login, pay, share, privacy, exit, lifecycle, permission and user
 * interfaces into one type, so a single implementation serves callers of all of them. On top of
 * those, it declares setup, status, configuration and event-reporting methods. Setup is declared
 * in stages: initApplication takes an Application, while initActivity, initAdvertise and initUnion
 * each take an Activity, a debug flag and a WInitListener.
 */
package com.dalvilix.wd.api;

import android.app.Activity;
import android.app.Application;

import com.dalvilix.wd.api.ad.BannerApi;
import com.dalvilix.wd.api.ad.ExitApi;
import com.dalvilix.wd.api.ad.FloatIconApi;
import com.dalvilix.wd.api.ad.FullVideoApi;
import com.dalvilix.wd.api.ad.InterstitialApi;
import com.dalvilix.wd.api.ad.LoginApi;
import com.dalvilix.wd.api.ad.NativeApi;
import com.dalvilix.wd.api.ad.NativeBannerApi;
import com.dalvilix.wd.api.ad.NativeInterstitialApi;
import com.dalvilix.wd.api.ad.PayApi;
import com.dalvilix.wd.api.ad.PrivacyApi;
import com.dalvilix.wd.api.ad.RewardVideoApi;
import com.dalvilix.wd.api.ad.ShareApi;
import com.dalvilix.wd.api.ad.SplashApi;
import com.dalvilix.wd.api.base.BaseApi;
import com.dalvilix.wd.listener.WInitListener;

public interface SdkApi extends BaseApi, FloatIconApi, BannerApi, NativeApi, RewardVideoApi, PrivacyApi, LoginApi, ShareApi, ExitApi, PayApi, SplashApi, NativeBannerApi, InterstitialApi, NativeInterstitialApi, FullVideoApi, ActivityLifecycleApi, ApplicationLifecycleApi, PermissionApi, UserApi {

    void checkNetwork(Activity activity);

    boolean hasInitActivity();

    boolean hasInitApplication();

    boolean isDebugMode();

    String getChannel();

    String getSdkVersion();

    void reportEvent(String event, String type, String data);

    /**
     * The setting is looked up by two int ids, a mediation id and a game id, and is returned as a
     * String whose format this interface leaves open.
     */
    String getWaterFallSetting(int mediationId, int gameId);

    void initApplication(Application activity, boolean debug);

    void initActivity(Activity activity, boolean debug, WInitListener initListener);

    void initAdvertise(Activity activity, boolean debug, WInitListener success);

    void initUnion(Activity activity, boolean debug, WInitListener initListener);

    /**
     * These differ from reportEvent's event, type and data signature: this method takes three
     * strings, while tdEvent and umengEvent take two each.
     */
    void firebaseEvent(String eventId, String eventAction, String advertisePlat);

    void tdEvent(String eventId, String eventAction);

    void umengEvent(String itemType, String itemName);

}
