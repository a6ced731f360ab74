/*
 * Base for analytics events. Each instance builds a Bundle stamped with the session start, the ad
 * version and the app key; subclasses add fields to it before report() hands it to GameAnalytics.
 */
package com.transsion.gamead.proguard;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdVersionUtil;
import com.transsion.gamecore.GameCoreInitializer;

public class AnalyticsEvent {
    /**
     * This is fixed when the class loads, so all events in one process share a single session
     * value.
     */
    static long sessionStart = System.currentTimeMillis();

    static String adVersion = "";
    static String appKey = "";

    protected Bundle params;

    public AnalyticsEvent() {
        params = new Bundle();
        params.putLong("session", sessionStart); //会话开始时间
        // The version and app key are cached in statics after the first non-empty lookup; an empty
        // result is looked up again on the next event.
        if(TextUtils.isEmpty(adVersion)) {
            adVersion = AdVersionUtil.getAdVersion(CoreUtil.getContext());
        }
        params.putString("ad_ver", adVersion);   //AD版本号
        if(TextUtils.isEmpty(appKey)) {
            appKey = GameCoreInitializer.get().appKey;
        }
        params.putString("app_key", appKey);
    }

    public void report() {
        GameAnalytics.tracker(params);
    }
}
