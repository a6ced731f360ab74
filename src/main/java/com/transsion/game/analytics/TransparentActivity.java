/*
 * Handles a floating-ad pull-up launch. It opens this app's own launcher activity when the pkg,
 * floatId and imgUrl extras are all present. It then records the outcome as an analytics event and
 * finishes itself without showing any content.
 */
package com.transsion.game.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Intent intent = getIntent();
            Bundle event = new Bundle();
            event.putString("element_type", "floatAd");
            event.putString("action_module", "pullup");
            // All three extras must be present; otherwise nothing is launched and only a "fail"
            // result is reported.
            if (intent.hasExtra("pkg") && intent.hasExtra("floatId") && intent.hasExtra("imgUrl")) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                event.putString("element_id", intent.getStringExtra("floatId"));
                event.putString("result_status", "success");
                event.putString("result_value", intent.getStringExtra("pkg"));
                event.putString("imgUrl", intent.getStringExtra("imgUrl"));
            } else {
                event.putString("result_status", "fail");
            }
            // Initializing here lets the event be tracked even when nothing else has initialized
            // GameAnalytics, but it replaces any existing instance and its session ID.
            GameAnalytics.init(new GameAnalytics.Builder(this));
            GameAnalytics.tracker(event);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running in finally closes the activity even when the launch intent is missing or any
            // step throws.
            finish();
        }
    }
}
