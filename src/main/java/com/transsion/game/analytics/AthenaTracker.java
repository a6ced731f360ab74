/*
 * Sends game events to the AthenaAnalytics SDK. init reads the game_channel value from the app's
 * manifest metadata and uses it both to initialize AthenaAnalytics and OneID and as the account
 * value. Each track call then submits one event through AthenaCust: the string form as a
 * "game_custom" event with five named fields, and the bundle form unchanged as a
 * "game_sdk_trigger" event.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;
import com.transsion.crash.AthenaAnalytics;
import com.transsion.sdk.oneid.OneID;

public class AthenaTracker implements Tracker {
    @Override
    public void init(Context context) {
        String channel;
        try {
            // GET_META_DATA is needed for metaData to be populated. A missing game_channel entry
            // yields null, and missing metaData an empty channel.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            channel = metaData == null ? "" : metaData.getString("game_channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = "";
        }
        // The same 3622 goes to OneID here and to every AthenaCust event below, and
        // FirebaseTracker passes it when fetching the ODID.
        AthenaAnalytics.init(context, channel, 3622, false, true);
        OneID.init(context, 3622);
        AthenaAnalytics.setAccount((short) 0, channel);
    }

    @Override
    public void track(String appKey, String session, String action, String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("appkey", appKey);
        bundle.putString("session", session);
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        bundle.putString("action", action);
        new AthenaCust("game_custom", 3622).trackCommon(bundle, null).submit();
    }

    @Override
    public void track(Bundle bundle) {
        new AthenaCust("game_sdk_trigger", 3622).trackCommon(bundle, null).submit();
    }
}
