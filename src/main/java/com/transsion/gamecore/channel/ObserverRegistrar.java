/*
 * Runnable posted to the main thread that subscribes the given observer to the network-state
 * LiveData with observeForever, so it stays active without a lifecycle owner.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class ObserverRegistrar implements Runnable {
    final Observer<Integer> observer;

    ObserverRegistrar(Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(this.observer);
    }
}
