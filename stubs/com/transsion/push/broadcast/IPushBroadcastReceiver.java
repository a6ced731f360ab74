package com.transsion.push.broadcast;

import android.content.Context;

/** Stand-in for the push SDK's receiver of its events. */
public abstract class IPushBroadcastReceiver {
    public abstract void onSdkInitSuccess(Context context, String clientId, String appAlias);

    public abstract void onMessageReceive(Context context, long serverMsgId, String payload);
}
