package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.seldetor.popstar.BuildConfig;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdInitializer;

/**
 * Stands in for the game engine's activity (the engine is not part of this project): it starts
 * the ad SDK and analytics, and the bridge that the game script calls.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and the ad SDK start before the bridge. Debug builds turn on their test and
        // debug modes.
        GameAnalytics.init(new GameAnalytics.Builder(getApplicationContext()).setTest(BuildConfig.DEBUG));
        AdInitializer.init(new AdInitializer.Builder(getApplication()).setDebuggable(BuildConfig.DEBUG));
        new CCBridge().init(this);
    }
}
