package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

/**
 * Registers the net-state observer. It must run on the main thread because observeForever requires
 * it; AdLoader posts it there.
 */
class AddNetStateObserverTask implements Runnable {
    final AdLoader loader;
    final Observer<Integer> observer;

    AddNetStateObserverTask(AdLoader loader, Observer<Integer> observer) {
        this.loader = loader;
        this.observer = observer;
    }

    @Override
    public void run() {
        GameSDKUtils.LOG.i(loader.logTag + " run()-> add net observer");
        //when net be disable, we'll observe it's changes.
        //if net be enable, Ad can load again.
        // and if ad load success, we can stop net observing
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
