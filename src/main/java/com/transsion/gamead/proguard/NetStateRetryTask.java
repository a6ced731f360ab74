/*
 * Executor task that decides whether a network change should reload an ad. If so, it runs
 * AdLoader.retryLoad on the main thread, calling it directly when already there and posting it
 * otherwise.
 */
package com.transsion.gamead.proguard;

import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

class NetStateRetryTask implements Runnable {
    final NetStateObserver observer;

    NetStateRetryTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // A state equal to the one captured when the observer was created means nothing has
        // changed since the failure, so no retry is made.
        if(observer.netState == NetStateSync.getNetState()){
            return;
        }

        // The state and the loading flag are read again because either may have changed since
        // onChanged queued this task.
        if(NetStateSync.getNetState() != -1 && !observer.loader.loading) {
            //one to one, send to main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                observer.loader.retryLoad();
            } else {
                AdInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.loader.retryLoad();
                    }
                });
            }
        }
    }
}
