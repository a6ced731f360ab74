/*
 * Holds the process-wide ad settings and starts the ad SDK stack. A Builder collects the settings,
 * and init builds one AdInitializer. Its constructor applies test device ids to Mobile Ads,
 * initializes GameCoreInitializer and queues a single-thread task that reports an init event,
 * resolves the channel, waits for Mobile Ads and preloads the float ad cache. init then publishes
 * the instance, adds the Athena handler and tracker, and queues push setup behind that task on the
 * same single thread. get throws until an instance is published.
 */
package com.transsion.gamead;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.transsion.core.CoreUtil;
import com.transsion.gamead.proguard.AdEventTracker;
import com.transsion.gamead.proguard.FloatAdCache;
import com.transsion.gamead.proguard.GameInitEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.channel.ChannelHelper;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.push.PushManager;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class AdInitializer {
    /**
     * Written only inside the class lock in init; volatile so the unlocked fast check in init and
     * get sees it.
     */
    private static volatile AdInitializer instance;
    public final Application application;
    public final Executor executor;
    /**
     * AdHelper reads this before native load and app-open show; when false, both do nothing.
     */
    public final boolean totalSwitch;
    public final Handler mainThreadHandler;
    public final boolean debuggable;
    public final String environment;
    /** Set by AdHelper.enableAppOpen; while false, the app-open ad does not show on return. */
    public volatile boolean appOpenEnabled = true;

    private AdInitializer(Builder builder) {
        application = builder.application;
        String subId = builder.subId;
        Executor executor = builder.executor;
        // With no executor given, AsyncTask.THREAD_POOL_EXECUTOR is used; with no handler given, a
        // new main-looper Handler is used.
        this.executor = executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR;
        this.totalSwitch = builder.totalSwitch;
        Handler handler = builder.mainThreadHandler;
        this.mainThreadHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        debuggable = builder.debuggable;
        environment = builder.environment;
        List<String> testDeviceIds = builder.testDeviceIds;
        // A null or empty list becomes an empty immutable list; a non-empty one is wrapped
        // read-only, still backed by the caller's list.
        List<String> testDevices = testDeviceIds != null && !testDeviceIds.isEmpty() ? Collections.unmodifiableList(testDeviceIds) : Collections.<String>emptyList();
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
        GameCoreInitializer.init(
                new GameCoreInitializer.Builder(application)
                        .setDebuggable(debuggable)
                        .setExecutor(this.executor)
                        .setEnv(environment)
                        .setMainThreadHandler(mainThreadHandler)
                        .setSubId(subId)
        );
        // Runs on the SDK's single thread, so anything queued there later, like the push setup in
        // init, waits for this task to finish.
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                GameSDKUtils.LOG.i("AdInitializer begin");
                GameInitEvent event = new GameInitEvent();
                event.markInit().report();

                ChannelHelper.getChannel(TrackerHelper.getTracker(TrackerChannel.class));
                // Wait for the Mobile Ads SDK before touching the ad cache
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                MobileAds.initialize(CoreUtil.getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        countDownLatch.countDown();
                    }
                });
                // An interrupt only prints the trace, and preload still runs, possibly before
                // Mobile Ads has finished.
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FloatAdCache floatAdCache = FloatAdCache.getInstance();
                floatAdCache.preload();
                GameSDKUtils.LOG.i("AdInitializer end");
            }
        });
    }

    public String getAppKey() {
        return GameCoreInitializer.get().appKey;
    }

    /**
     * Acts only on the first call that wins the lock; later calls return without applying their
     * builder.
     */
    public static void init(Builder builder) {
        if (instance != null) {
            return;
        }
        // CoreUtil is set up before build because the constructor's queued task reads
        // CoreUtil.getContext.
        CoreUtil.init(builder.application);
        // Built outside the lock, so two racing calls can both run the constructor's setup; only
        // the first to take the lock is published.
        AdInitializer initializer = builder.build();

        synchronized (AdInitializer.class) {
            if (instance != null) {
                return;
            }
            instance = initializer;
            GameCoreInitializer.init(
                    new GameCoreInitializer.Builder(initializer.application)
                            .setMainThreadHandler(initializer.mainThreadHandler)
                            .setExecutor(initializer.executor)
                            .setEnv(initializer.environment)
                            .setDebuggable(initializer.debuggable)
                            .setSubId(builder.subId)
            );
            AthenaHelper.addDefaultHandler(new DefaultAthenaHandler(initializer.application));
            // Runs on the configured executor, not the single thread, so its timing relative to
            // the init task is not fixed.
            initializer.executor.execute(new Runnable() {
                @Override
                public void run() {
                    TrackerHelper.addObserver(new AdEventTracker());
                    TrackerHelper.getTracker(TrackerAccount.class);
                }
            });
            // Push waits for the config: the SDK's single thread reads it first, then runs this.
            SingleThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Push starts only when both the app id and the key are non-empty; the last
                    // argument is true for any env other than "release".
                    if (!TextUtils.isEmpty(GameCoreInitializer.get().tpushAppId) && !TextUtils.isEmpty(GameCoreInitializer.get().tpushAppKey)) {
                        PushManager.getInstance().init(initializer.application.getBaseContext(), GameCoreInitializer.get().tpushAppId,
                                GameCoreInitializer.get().tpushAppKey, !GameCoreInitializer.get().env.equals("release"));
                        PushReceiver pushReceiver = new PushReceiver();
                        PushManager.getInstance().registerReceiver(initializer.application, pushReceiver);
                    }
                }
            });
        }
    }

    public static AdInitializer get() {
        if (instance == null) {
            throw new NullPointerException("init first");
        } else {
            return instance;
        }
    }


    public static class Builder {
        private final Application application;
        /**
         * Defaults: environment "release", total switch on, not debuggable.
         */
        private String environment = "release";
        private boolean totalSwitch = true;
        private boolean debuggable;
        private List<String> testDeviceIds;
        private Executor executor;
        private Handler mainThreadHandler;
        private String subId;


        public Builder(@NonNull Application application) {
            this.application = Objects.requireNonNull(application);
        }

        public AdInitializer build() {
            return new AdInitializer(this);
        }

        /**
         * Order matters: setEnv("test").setDebuggable(false) leaves env "test" and forces
         * debuggable true, while setEnv("staging").setDebuggable(false) resets env to "release".
         */
        public Builder setDebuggable(boolean isDebug) {
            debuggable = isDebug;
            if ("test".equals(this.environment)) {
                debuggable = true;
            } else {
                this.environment = isDebug ? "test" : "release";
            }
            return this;
        }

        public Builder setEnv(String env) {
            environment = env;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setMainThreadHandler(Handler mainThreadHandler) {
            // Null is accepted and later replaced by a main-looper handler; a handler on any other
            // looper throws.
            if (mainThreadHandler != null && mainThreadHandler.getLooper() != Looper.getMainLooper()) {
                throw new IllegalArgumentException("handler looper not main looper");
            } else {
                this.mainThreadHandler = mainThreadHandler;
                return this;
            }
        }

        public Builder setSubId(String subId) {
            this.subId = subId;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setTotalSwitch(boolean totalSwitch) {
            this.totalSwitch = totalSwitch;
            return this;
        }
    }
}
