/*
 * Network-state observer: on any state other than -1, when no sync is running or done, it queues a
 * ChannelSyncTask built with itself on the core executor.
 */
package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class NetStateObserver implements Observer<Integer> {
    @Override
    public void onChanged(Integer state) {
        boolean running = -1 != state;
        if (running && !ChannelHelper.isSyncing()) {
            GameCoreInitializer.get().executor.execute(new ChannelSyncTask(this));
        }
    }
}
