/*
 * Gives game-core tests a fresh start. reset returns each static the core keeps to its starting
 * value, empties the listener collections, and removes every observer from the network-state
 * LiveData. startGameCore then initialises the core and waits on its single background thread.
 * setOnline drives connectivity through Robolectric and broadcasts the change, and awaitTrue polls
 * a condition.
 */
package com.transsion.gamecore;

import com.transsion.game.datastore.AppDb;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.channel.ChannelHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testutil.Statics;

/** Starts the game core afresh for a test, as AdInitializer does, and waits for its start-up. */
public final class GameCoreTestSupport {
    private GameCoreTestSupport() {
    }

    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        // Each call names a static field and the value it goes back to.
        Statics.reset(GameCoreInitializer.class, "instance", null);
        Statics.reset(DataInitializer.class, "instance", null);
        Statics.reset(AppDb.class, "instance", null);
        Statics.reset(GameConfigDaoProxy.class, "initialized", false);
        Statics.reset(EncryptedSpUtil.class, "securitySp", null);
        Statics.reset(NetStateSync.class, "started", false);
        Statics.reset(ChannelHelper.class, "syncing", 0);
        Statics.reset(ChannelHelper.class, "syncCount", 0);
        Statics.reset(ChannelHelper.class, "cachedChannel", null);
        Statics.reset(ChannelHelper.class, "netStateObserver", null);
        // clear empties the existing collection instead of replacing it.
        Statics.clear(TrackerHelper.class, "observers");
        Statics.clear(AthenaHelper.class, "handlers");
        // observers a past test left on the net state
        LiveData<Integer> netState = NetStateSync.getNetStateLiveData();
        java.lang.reflect.Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        List<Observer<? super Integer>> observers = new ArrayList<>();
        for (Object entry : (Iterable<?>) field.get(netState)) {
            observers.add((Observer<? super Integer>) ((Map.Entry<?, ?>) entry).getKey());
        }
        observers.forEach(netState::removeObserver);
    }

    public static void startGameCore(String env) throws Exception {
        reset();
        // Every test uses the same sub id, with debuggable set to true.
        GameCoreInitializer.init(new GameCoreInitializer.Builder(RuntimeEnvironment.getApplication()).setEnv(env).setSubId("sub-1").setDebuggable(true));
        // Start-up work runs on the single thread, so once this wait returns, init's queued tasks
        // have finished.
        awaitBackground();
    }

    /** Sets the device on or off line and sends the broadcast that tells apps so. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's receivers on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the tasks given to the SDK's single thread so far. */
    public static void awaitBackground() throws Exception {
        // The SDK's pool is one thread, so this empty task finishes only after every task
        // submitted before it.
        SingleThreadPoolUtil.submit(() -> { }).get();
    }

    public static void awaitTrue(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Tries up to 400 times, 25 ms apart, for about 10 seconds in all. On timeout it returns
        // quietly and leaves the callers' asserts to fail.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
        }
    }
}
