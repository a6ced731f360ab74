/*
 * init reads the state once, then registers a connectivity receiver that calls update on each
 * broadcast. update stores the result for getNetState and pushes it into the LiveData. Until init
 * has run, getNetState answers -1 and the LiveData holds no value.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.core.CoreUtil;

/**
 * The device's network state: the active network's type, or -1 while offline. It follows the
 * connectivity broadcasts once init has run; observers are told on the main thread.
 */
public final class NetStateSync {
    private static final MutableLiveData<Integer> LIVE_DATA = new MutableLiveData<>();
    /**
     * Volatile because update writes it on the receiver's thread while getNetState may read it
     * from any thread.
     */
    private static volatile int netState = -1;
    private static boolean started;

    private NetStateSync() {
    }

    public static synchronized void init() {
        // A second init returns here, so only one receiver is ever registered.
        if (started) {
            return;
        }
        started = true;
        Context context = CoreUtil.getContext();
        update(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                update(ctx);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    private static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network or a network that is not connected all give -1.
        netState = info != null && info.isConnected() ? info.getType() : -1;
        // setValue is allowed only on the main thread; from any other thread, postValue hands the
        // value to the main thread later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LIVE_DATA.setValue(netState);
        } else {
            LIVE_DATA.postValue(netState);
        }
    }

    public static int getNetState() {
        return netState;
    }

    public static LiveData<Integer> getNetStateLiveData() {
        return LIVE_DATA;
    }
}
