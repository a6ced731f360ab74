/*
 * Runnable posted to the main thread that unregisters the given observer from the network state
 * LiveData; FloatAdCache posts it after clearing its own observer reference.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

class RemoveObserverTask implements Runnable {
    final Observer<Integer> observer;

    RemoveObserverTask(FloatAdCache adCache, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        GameSDKUtils.LOG.i("Float: run()-> remove net observer");
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
