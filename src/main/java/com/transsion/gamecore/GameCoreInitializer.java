/*
 * Holds the SDK's process-wide configuration, created once from a Builder. init stores the
 * instance and then runs the rest of the setup on a single background thread: it waits up to 30
 * seconds for GslbSdk, sets up the data store and trackers, loads channel data, and reports the
 * package to a content provider. initChannelData picks the channel and fills the app key, app IDs
 * and ad unit IDs from the game_sdk_config.json asset, so the getters return empty strings until
 * that task has run. get() and the static readers need init to have stored the instance first.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.crash.AthenaAnalytics;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.GameConfigDbInit;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.channel.ChannelHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.gslb.GslbSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameCoreInitializer {

    public final Application application;

    public final Executor executor;

    public final Handler mainThreadHandler;

    /**
     * Switches SDK logging on or off in init.
     */
    public final boolean debuggable;

    /**
     * Set once in init under the class lock; because it is volatile, other threads see the fully
     * built object.
     */
    private static volatile GameCoreInitializer instance;

    public final String subId;

    /**
     * In "release" mode the "online" section of the asset file is read and unit IDs are taken per
     * channel; any other value reads the section that bears its own name.
     */
    public final String env;

    public String getEnv() {
        return env;
    }

    public String hisavanaAppId = "";

    public String appKey;

    /**
     * The ad unit IDs stay empty until readUnitIds runs, and they keep that default if no channel
     * entry matches in release mode.
     */
    String bannerUnitId = "";

    String interstitialUnitId = "";

    String rewardUnitId = "";

    String nativeUnitId = "";

    String appOpenUnitId = "";

    /**
     * This default is replaced by initChannelData.
     */
    public String channel = "aha";

    /**
     * Set only when the chosen config section has a tpush_appid key.
     */
    public String tpushAppId = "";

    public String tpushAppKey = "";
    /**
     * Throws a NullPointerException with the message "not init" until init has stored an instance.
     */
    public static GameCoreInitializer get() {
        if (instance == null) throw new NullPointerException("not init");
        return instance;
    }

    public static Application getApp() {
        return get().application;
    }

    /**
     * CoreUtil and NetStateSync are set up on every call, even when an instance already exists;
     * later calls then return without using their builder. The instance is built outside the lock
     * and stored under it, so with two racing callers only the first to take the lock wins, and
     * only that call starts the background setup.
     */
    public static void init(final Builder builder) {
        CoreUtil.init(builder.application);
        NetStateSync.init();
        if (instance != null) return;
        GameCoreInitializer gameCoreInitializer = builder.build();
        GameSDKUtils.LOG.getBuilder().setLogSwitch(gameCoreInitializer.debuggable);
        GameSDKUtils.LOG.i("GameCoreInitializer");
        synchronized (GameCoreInitializer.class) {
            if (instance != null) return;
            instance = gameCoreInitializer;
        }

        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                GameSDKUtils.LOG.i("GameCoreInitializer begin");
                // Either GslbSdk callback releases the latch. The wait gives up after 30 seconds,
                // and setup continues whether or not GslbSdk finished.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                GslbSdk.init(gameCoreInitializer.application, gslbHosts, new GslbSdk.InitListener() {
                    @Override
                    public void onInitFail() {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onInitSuccess(Map<String, String> map) {
                        countDownLatch.countDown();
                    }
                });
                try {
                    countDownLatch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt ends the task here, so none of the later setup steps run.
                    throw new RuntimeException(e);
                }
                DataInitializer.init(new DataInitializer.Builder(gameCoreInitializer.application)
                        .addDbInit(GameConfigDao.class, new GameConfigDbInit()));
                DeviceInfo.getGAIdInThread();
                TrackerHelper.addObserver(new GameCoreStatTracker());
                TrackerChannel trackerChannel = TrackerHelper.getTracker(TrackerChannel.class);
                // initChannelData writes to the stored instance, which was set before this task
                // was queued.
                initChannelData();
                ChannelHelper.syncChannel(trackerChannel);
                Context context = gameCoreInitializer.application;
                // Skipped for the package whose name has this MD5 digest.
                if (!"05ef18194e7ba2e26e20b21238aea1be".equals(MD5Utils.md5(context.getPackageName()))) {
                    Uri uri = Uri.parse("content://com.statistics.tg.GameInfoProvider");
                    ContentResolver contentResolver = context.getContentResolver();
                    // The update sends the package name and a fixed digest value with no
                    // selection. Either outcome is then reported as a tracking event.
                    ContentValues values = new ContentValues();
                    values.put("packageName", context.getPackageName());
                    values.put("digest", "digest");
                    String result = "fail";
                    try {
                        contentResolver.update(uri, values, null, null);
                        result = "success";
                    } catch (Exception e) {
                        // The result stays "fail".
                    }
                    new BaseTracker()
                            .target("init")
                            .action("startAHA")
                            .result(result)
                            .submit();
                }
                GameSDKUtils.LOG.i("GameCoreInitializer end");

            }
        });
    }
    /**
     * The host list handed to GslbSdk.init.
     */
    static String[] gslbHosts = {"pay-api.service.example"};
    /**
     * Needs an initialized instance, since it writes straight to it. The channel comes from
     * ChannelHelper when that value is non-empty, otherwise from the app's game_channel meta-data;
     * a missing key gives null. If reading the meta-data throws, for example when there is no
     * meta-data bundle, the previous channel is kept and the error is printed. The chosen channel
     * then becomes the analytics account.
     */
    public static void initChannelData() {
        String channel = ChannelHelper.getChannel();
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo appInfo = instance.application.getPackageManager().getApplicationInfo(instance.application.getPackageName(), PackageManager.GET_META_DATA);
                instance.channel = appInfo.metaData.getString("game_channel");
                GameSDKUtils.LOG.i("default channel is " + instance.channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            instance.channel = channel;
        }
        AthenaAnalytics.setAccount((short) 0, instance.channel);
        InputStream inputStream = null;
        try {
            inputStream = instance.application.getAssets().open("game_sdk_config.json");
            // The buffer is sized by available() and filled by one read call, then decoded with
            // the default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String result = new String(buffer);
            // "release" maps to the "online" section; any other env names its section directly, so
            // "test" reads root.test.
            String env = instance.env;
            if ("release".equals(instance.env)) {
                env = "online";
            }
            JSONObject root = new JSONObject(result);
            JSONObject obj = root.getJSONObject(env);
            // App keys are read before unit IDs. A missing required key throws a JSONException,
            // which is caught below and leaves the later fields unset. For example, a missing
            // NativeUnitId leaves the banner, interstitial and reward IDs filled but the native
            // and app-open IDs unchanged.
            readAppKeys(obj);
            if ("release".equals(instance.env)) {
                // In release mode the unit IDs come from the channel entry whose name matches. If
                // no entry matches, the IDs keep their empty defaults and an error is logged.
                JSONArray channels = obj.getJSONArray("channel");
                boolean found = false;
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channelData = channels.getJSONObject(i);
                    if (channelData.getString("name").equals(instance.channel)) {
                        readUnitIds(channelData);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Log.e("GameCore", "can not find channel data!!");
                }
            } else {
                // Outside release mode, the unit IDs sit directly in the env section.
                readUnitIds(obj);
            }
            GameSDKUtils.LOG.i("AppKey is " + instance.appKey);
            GameSDKUtils.LOG.i("MCC MNC is " + DeviceParams.mcc(null, null, null));
            GameSDKUtils.LOG.i("Test mode is " + instance.env);
            GameSDKUtils.LOG.i("Gaid is " + DeviceInfo.getGAId());
            if (!"release".equals(instance.env)) {
                Log.e("GameSDK", "The app [" + CoreUtil.getContext().getPackageName() + "] use error mode(should be 'release' mode): " + instance.env);
            }
        } catch (IOException | JSONException error) {
            error.printStackTrace();
        } finally {
            // On the normal path the stream was already closed in the try block; this close covers
            // the exception paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * tpush_appkey is required only when tpush_appid is present. The five unit IDs are always
     * required and are read in order, so a throw partway through leaves the earlier ones set.
     */
    static void readUnitIds(JSONObject obj) throws JSONException {
        if (obj.has("tpush_appid")) {
            instance.tpushAppId = obj.getString("tpush_appid");
            instance.tpushAppKey = obj.getString("tpush_appkey");
        }
        instance.bannerUnitId = obj.getString("BannerUnitId");
        instance.interstitialUnitId = obj.getString("InterstitialUnitId");
        instance.rewardUnitId = obj.getString("RewardUnitId");
        instance.nativeUnitId = obj.getString("NativeUnitId");
        instance.appOpenUnitId = obj.getString("AppOpenUnitId");
    }

    static void readAppKeys(JSONObject obj) throws JSONException {
        instance.appKey = obj.getString("appkey");
        instance.hisavanaAppId = obj.getString("hisavana_app_id");
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public String getRewardUnitId() {
        return rewardUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getAppOpenUnitId() {
        return appOpenUnitId;
    }

    /**
     * Falls back to AsyncTask's shared thread pool and a main-looper Handler when the builder
     * supplied none.
     */
    private GameCoreInitializer(Builder builder) {
        application = builder.application;
        executor = builder.executor != null ? builder.executor : AsyncTask.THREAD_POOL_EXECUTOR;
        mainThreadHandler = builder.mainThreadHandler != null ? builder.mainThreadHandler : new Handler(Looper.getMainLooper());
        debuggable = builder.debuggable;
        subId = builder.subId;
        env = builder.env;
    }

    public static class Builder {

        private final Application application;

        private Executor executor;

        private Handler mainThreadHandler;

        private boolean debuggable;

        private String subId;

        public String env;

        public Builder(Application application) {
            // A null application fails here, before any setup.
            Objects.requireNonNull(application);
            this.application = application;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setMainThreadHandler(Handler handler) {
            // Null is accepted and means the default main-looper handler; a handler on any other
            // looper is rejected.
            if (handler != null && handler.getLooper() != Looper.getMainLooper()) throw new IllegalArgumentException("handler looper not main looper");
            this.mainThreadHandler = handler;
            return this;
        }

        public Builder setSubId(String subId) {
            this.subId = subId;
            return this;
        }

        public GameCoreInitializer build() {
            return new GameCoreInitializer(this);
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }
    }
}
