/*
 * Sends the same two kinds of game event to Firebase Analytics and adds the OneID ODID under
 * "oneId" when the Athena SDK was detected. init must run before either track method, because both
 * log through the analytics field it sets.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.sdk.oneid.OneID;

public class FirebaseTracker implements Tracker {
    FirebaseAnalytics analytics;

    @Override
    public void init(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void track(String appKey, String session, String action, String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("appkey", appKey);
        bundle.putString("session", session);
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        bundle.putString("action", action);
        // The lookup is guarded by the presence flag and catches Throwable, so a missing or
        // failing OneID only drops the oneId field and the event is still logged.
        if (GameAnalytics.isAthenaPresent) {
            try {
                bundle.putString("oneId", OneID.instance().getODID(3622));
            } catch (Throwable e) {
                Log.e("GameSDK", "can not get one ID!");
                e.printStackTrace();
            }
        }
        this.analytics.logEvent("game_custom", bundle);
    }

    @Override
    public void track(Bundle bundle) {
        // Copying leaves the caller's bundle unchanged, since GameAnalytics.tracker hands that
        // same bundle to the Athena tracker too.
        Bundle copy = new Bundle(bundle);
        if (GameAnalytics.isAthenaPresent) {
            try {
                copy.putString("oneId", OneID.instance().getODID(3622));
            } catch (Throwable e) {
                Log.e("GameSDK", "can not get one ID!");
                e.printStackTrace();
            }
        }
        this.analytics.logEvent("game_sdk_trigger", copy);
    }
}
