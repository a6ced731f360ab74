package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

/**
 * removeObserver must run on the main thread, which is why it is posted to mainThreadHandler.
 */
class ObserverUnregistrar implements Runnable {
    /**
     * This must be the instance that was added; removing one that was never added does nothing.
     */
    final Observer<Integer> observer;

    ObserverUnregistrar(Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(this.observer);
    }
}
