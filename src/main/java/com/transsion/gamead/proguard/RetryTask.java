/*
 * Restarts the singleton cache's ad fetch when the network state is not -1 and no fetch is already
 * running.
 */
package com.transsion.gamead.proguard;

import com.transsion.gamecore.netstate.NetStateSync;

class RetryTask implements Runnable {
    RetryTask(FloatNetStateObserver observer) {
    }

    @Override
    public void run() {
        if (NetStateSync.getNetState() != -1) {
            if (!FloatAdCache.fetching) {
                FloatAdCache.getInstance().startFetch();
            }
        }
    }
}
