/*
 * Keeps the game's distribution channel. It reads a stored value from encrypted preferences, falls
 * back to the channel configured at initialization, and refreshes the stored value from the
 * server. syncChannel claims the syncing flag and posts an encrypted request. When the call ends,
 * it either marks the sync done and drops the network observer, or registers that observer so a
 * later network change retries. Further attempts are chained back to back while fewer than five
 * have finished and the network state is not -1.
 */
package com.transsion.gamecore.channel;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.ChannelApi;
import com.transsion.gamecore.bean.ChannelSyncInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

public class ChannelHelper {
    // 0 = idle, 1 = sync running, 2 = synced
    private static volatile int syncing;
    /**
     * Counts finished attempts for the life of the process and is never reset, so once it reaches
     * 5 end no longer chains a retry.
     */
    private static int syncCount;
    /**
     * Memo of the stored channel, filled on the first non-empty read. syncChannel writes only to
     * preferences, not to this field.
     */
    private static String cachedChannel;
    private static volatile Observer<Integer> netStateObserver;

    static void removeNetStateObserver() {
        // Guarded by the interned string literal, a monitor separate from ChannelHelper.class, so
        // observer changes do not wait on channel reads.
        synchronized ("ChannelHelper") {
            Observer<Integer> observer = netStateObserver;
            if (observer != null) {
                netStateObserver = null;
                // LiveData observers are registered and removed on the main thread, hence the
                // post. The field is cleared first so a second call does nothing.
                GameCoreInitializer.get().mainThreadHandler.post(new ObserverUnregistrar(observer));
            }
        }
    }

    static void addNetStateObserver() {
        synchronized ("ChannelHelper") {
            Observer<Integer> observer = netStateObserver;
            if (observer == null) {
                // At most one observer is kept, and a repeat call while one is set is a no-op.
                netStateObserver = observer = new NetStateObserver();
                GameCoreInitializer.get().mainThreadHandler.post(new ObserverRegistrar(observer));
            }
        }
    }

    static boolean isSyncing() {
        return syncing != 0;
    }

    public static String getChannel(final TrackerChannel listener) {
        // Fails fast when the calling thread already holds the class lock.
        if (Thread.holdsLock(ChannelHelper.class)) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
        synchronized (ChannelHelper.class) {
            String channel;
            synchronized (ChannelHelper.class) {
                if (TextUtils.isEmpty(cachedChannel)) {
                    cachedChannel = EncryptedSpUtil.getSecuritySp().getString("sp.key.channel", null);
                }
                channel = cachedChannel;
            }
            // Empty or missing storage falls back to the channel configured in
            // GameCoreInitializer, so an unsynced install gets that default.
            if (TextUtils.isEmpty(channel)) {
                channel = GameCoreInitializer.get().channel;
            } else {
                GameSDKUtils.LOG.i("Get Channel from storage is " + channel);
            }
            return channel;
        }
    }

    public static void syncChannel(final TrackerChannel listener) {
        synchronized (ChannelHelper.class) {
            if (isSyncing()) {
                return;
            }
            // Claiming state 1 inside the lock stops concurrent callers. State 2 also blocks, so
            // after one success no further sync runs.
            syncing = 1;
        }
        GameCoreInitializer initializer = GameCoreInitializer.get();

        ChannelSyncInfo dataBody = new ChannelSyncInfo();
        dataBody.gameId = initializer.appKey;
        dataBody.platform = GameCoreInitializer.get().channel;
        GcmEncryptResult encryptResult = DataParse.requestFormat(dataBody);

        if (encryptResult == null) {
            // An encryption failure releases the flag without sending a request, so later calls
            // can try again.
            syncing = 0;
            return;
        }

        if (listener != null) {
            listener.channelSyncStart(dataBody.platform);
        }

        GameSDKUtils.LOG.i("Begin sync channel from net, default channel is " + dataBody.platform);
        RetrofitHelper.create(ChannelApi.class
        ).requestFirstPlatform(encryptResult.requestFormat
        ).enqueue(new EncryptCB<String>() {
            // Set only by successful when status is success and data is non-null, and read
            // afterwards by end.
            private boolean succeeded;

            @Override
            public void end(int httpState, boolean result) {
                syncCount++;
                // On failure syncing returns to 0, so the network observer or a chained call can
                // start a new attempt.
                syncing = succeeded ? 2 : 0;
                if (succeeded) {
                    removeNetStateObserver();
                } else {
                    addNetStateObserver();
                }
                if (listener != null) {
                    listener.channelSyncResult(succeeded, syncCount);
                }
                // Trace: attempts 1 to 4 that fail while the network state is not -1 each call
                // syncChannel again. After the fifth, syncCount is 5 and chaining stops. After a
                // success the chained call returns at once because syncing is 2.
                boolean netWorkRequest = syncCount < 5 && (NetStateSync.getNetState() != -1);
                if (netWorkRequest) {
                    syncChannel(null);
                }
                GameSDKUtils.LOG.i("sync channel result is " + result);
            }

            @Override
            public void successful(boolean result, int requestCode, String data) {
                if (result && data != null) {
                    succeeded = true;
                    // Every double quote is removed from the payload before it is stored.
                    String newChannel = data.replace("\"", "");
                    if (Thread.holdsLock(ChannelHelper.class)) {
                        throw new IllegalStateException("即将进入堆栈溢出啦");
                    }
                    synchronized (ChannelHelper.class) {
                        // commit writes synchronously on the callback thread, and the class lock
                        // orders it with the channel reads.
                        EncryptedSpUtil.getSecuritySp().edit().putString("sp.key.channel", newChannel).commit();
                    }
                    GameSDKUtils.LOG.i("sync channel successfully, new channel is " + data);
                }
            }
        });
    }

    /**
     * Unlike getChannel(listener), returns only the stored value, which is null or empty before
     * any successful sync.
     */
    public static String getChannel() {
        synchronized (ChannelHelper.class) {
            if (TextUtils.isEmpty(cachedChannel)) {
                cachedChannel = EncryptedSpUtil.getSecuritySp().getString("sp.key.channel", null);
            }
            return cachedChannel;
        }
    }
}
