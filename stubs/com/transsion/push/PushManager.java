package com.transsion.push;

import android.content.Context;

import com.transsion.push.broadcast.IPushBroadcastReceiver;

import java.util.UUID;

/**
 * Stand-in for the push SDK, an outside service that cannot be reached here: init keeps the app's
 * ids and makes a client id; a receiver registered after init hears that the SDK started. No
 * message ever arrives.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile String clientId;
    private volatile String appId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, boolean test) {
        this.appId = appId;
        this.clientId = UUID.randomUUID().toString();
    }

    public void registerReceiver(Context context, IPushBroadcastReceiver receiver) {
        if (clientId != null) {
            receiver.onSdkInitSuccess(context, clientId, appId);
        }
    }
}
