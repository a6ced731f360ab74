/*
 * Runnable posted to the main thread handler that registers the given observer on the network
 * state LiveData with observeForever, which LiveData requires on the main thread.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

class AddObserverTask implements Runnable {
    final Observer<Integer> observer;

    AddObserverTask(FloatAdCache adCache, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        GameSDKUtils.LOG.i("Float: run()-> add net observer");
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
