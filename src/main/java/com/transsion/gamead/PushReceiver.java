/*
 * Receives push SDK callbacks and only writes them to the debug log under the tag PUSH_.
 */
package com.transsion.gamead;

import android.content.Context;
import android.util.Log;

import com.transsion.push.broadcast.IPushBroadcastReceiver;

public class PushReceiver extends IPushBroadcastReceiver {
    @Override
    public void onSdkInitSuccess(Context context, String clientId, String appAlias) {
        // The push token itself is kept out of the log.
        Log.d("PUSH_", context.getPackageName() + " init complete clientId:" + clientId + ", token:" + (appAlias == null ? "null" : "***"));
    }

    /**
     * The payload is logged verbatim, while serverMsgId is left out.
     */
    @Override
    public void onMessageReceive(Context context, long serverMsgId, String payload) {
        Log.d("PUSH_", context.getPackageName() + " receive a transmit message, " + payload);
    }
}
