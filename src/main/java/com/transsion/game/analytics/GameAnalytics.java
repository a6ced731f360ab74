/*
 * Holds a process-wide analytics singleton and sends every event to up to two tracking backends.
 * init builds a new instance, whose constructor detects which backend SDKs are on the classpath,
 * creates and initializes a tracker for each, and starts a background read of the app key from the
 * game_sdk_config.json asset. The static tracker methods forward each event to every tracker that
 * exists, and the string form also attaches the instance's app key and session UUID. Trackers and
 * presence flags are static, so a later init replaces the trackers for all callers.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAnalytics {
    private static volatile GameAnalytics instance;
    /**
     * Only ever set to true, by the constructor, and never cleared; FirebaseTracker reads
     * isAthenaPresent to decide whether to add the OneID field.
     */
    static boolean isAthenaPresent;
    static boolean isFirebasePresent;
    static Tracker athenaTracker = null;
    static Tracker firebaseTracker = null;
    /**
     * Set by the background config read, so it is null until that read finishes and string events
     * tracked earlier carry a null app key; it falls back to "NA" when the read fails or the value
     * is empty.
     */
    String appKey;
    Context context;
    String sessionId;

    /**
     * Carries the context and test flag into the constructor; testMode selects the config's "test"
     * section instead of "online" and suppresses the online-mode log line.
     */
    public static class Builder {
        private final Context context;
        private boolean testMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTest(boolean testMode) {
            this.testMode = testMode;
            return this;
        }
    }

    private GameAnalytics(final Builder builder) {
        this.context = builder.context;
        this.sessionId = UUID.randomUUID().toString();
        // Each tracking backend is enabled only when its SDK is on the classpath
        try {
            Class.forName("com.transsion.crash.AthenaAnalytics");
            isAthenaPresent = true;
        } catch (Throwable ignored) {
        }
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            isFirebasePresent = true;
        } catch (Throwable ignored) {
        }
        if (isAthenaPresent) {
            athenaTracker = new AthenaTracker();
            athenaTracker.init(builder.context);
        }
        if (isFirebasePresent) {
            firebaseTracker = new FirebaseTracker();
            firebaseTracker.init(builder.context);
        }
        if (!builder.testMode) {
            Log.e("GameSDK", "GameAnalytics is online mode. package name is " + this.context.getPackageName());
        }
        // The asset read runs on the background executor, so the constructor returns before appKey
        // is set.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = GameAnalytics.this.context.getAssets().open("game_sdk_config.json");
                        // The config is parsed as JSON with "test" and "online" objects, each
                        // holding an "appkey" string; a missing file or key is caught below and
                        // leads to the "NA" default.
                        byte[] bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        inputStream.close();
                        JSONObject config = new JSONObject(new String(bytes));
                        if (builder.testMode) {
                            GameAnalytics.this.appKey = config.getJSONObject("test").getString("appkey");
                        } else {
                            GameAnalytics.this.appKey = config.getJSONObject("online").getString("appkey");
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(GameAnalytics.this.appKey)) {
                        GameAnalytics.this.appKey = "NA";
                        Log.e("GameSDK", "appKey is empty!");
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Throws NullPointerException until init has run at least once.
     */
    public static GameAnalytics getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException("You should invoke the init method first!");
    }

    /**
     * Each call builds a fresh instance with a new session ID and re-initializes the trackers
     * instead of reusing an existing instance.
     */
    public static void init(Builder builder) {
        instance = new GameAnalytics(builder);
    }

    /**
     * The Athena tracker receives the event before the Firebase one, and either is skipped when
     * its SDK was not detected.
     */
    public static void tracker(String action, String param1, String param2) {
        Tracker tracker = athenaTracker;
        if (tracker != null) {
            tracker.track(getInstance().appKey, getInstance().sessionId, action, param1, param2);
        }
        Tracker secondTracker = firebaseTracker;
        if (secondTracker != null) {
            secondTracker.track(getInstance().appKey, getInstance().sessionId, action, param1, param2);
        }
    }

    /**
     * Both trackers receive the same Bundle object; because FirebaseTracker copies it before
     * adding fields, the Athena call, which runs first, is unaffected either way.
     */
    public static void tracker(Bundle bundle) {
        Tracker tracker = athenaTracker;
        if (tracker != null) {
            tracker.track(bundle);
        }
        Tracker secondTracker = firebaseTracker;
        if (secondTracker != null) {
            secondTracker.track(bundle);
        }
    }
}
