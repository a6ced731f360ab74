/*
 * Adds an ad-source field and an action/result pair to the base analytics bundle for the ad-type
 * events that subclass it. Each action method writes into the same params bundle and returns this,
 * so a caller can chain one action and then call report().
 */
package com.transsion.gamead.proguard;

import android.text.TextUtils;

public class AdAnalyticsEvent extends AnalyticsEvent{
    static String source = "";
    public AdAnalyticsEvent() {
        // source is static, so the "admob" fallback set here applies to every later event, while a
        // non-empty value assigned before the first event is kept.
        if(TextUtils.isEmpty(source)) {
            source = "admob";
        }
        params.putString("source", source);
    }

    /**
     * Each of these methods overwrites "action". Actions that have no outcome remove "result", so a
     * reused event does not carry over a stale one.
     */
    public AdAnalyticsEvent loadResult(boolean success){
        params.putString("action", "load");
        // Success is stored as an int: true gives 1 and false gives 0.
        params.putInt("result", success ? 1 : 0);

        return this;
    }

    public AdAnalyticsEvent showResult(boolean success){
        params.putString("action", "show");
        params.putInt("result", success ? 1 : 0);

        return this;
    }

    public AdAnalyticsEvent close(){
        params.putString("action", "close");
        params.remove("result");

        return this;
    }

    public AdAnalyticsEvent rewardEarned(){
        params.putString("action", "getReward");
        params.remove("result");

        return this;
    }

    public AdAnalyticsEvent showRequest(){
        params.putString("action", "userShow");
        params.remove("result");

        return this;
    }

    public AdAnalyticsEvent click(){
        params.putString("action", "click");
        params.remove("result");

        return this;
    }
}
