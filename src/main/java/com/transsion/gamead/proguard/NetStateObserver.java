/*
 * LiveData observer tied to one AdLoader that keeps the network state seen at creation. When a
 * state other than -1 arrives while the loader is not loading, it queues a NetStateRetryTask on
 * the executor.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

class NetStateObserver implements Observer<Integer> {
    final AdLoader loader;
    final int netState;

    NetStateObserver(AdLoader loader, int netState) {
        this.loader = loader;
        this.netState = netState;
    }

    @Override
    public void onChanged(Integer state) {
        GameSDKUtils.LOG.i(loader.logTag + " net state change " + state);
        // loading is read without a lock here, which is why the retry task checks it again before
        // retrying.
        if (state != -1 && !loader.loading) {
            //one to one, send to thread pool
            GameCoreInitializer.get().executor.execute(new NetStateRetryTask(this));
        }
    }
}
