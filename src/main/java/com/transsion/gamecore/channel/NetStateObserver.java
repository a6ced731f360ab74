package com.transsion.gamecore.channel;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class NetStateObserver implements Observer {
    @Override
    public void onChanged(Object o) {
        // The value -1 is the network state the sync code treats as not running.
        int now = (int) o;
        boolean running = -1 != now;
        // This starts a sync on the executor whenever the state changes to anything but -1 and no
        // sync is active.
        if (running && !ChanneltHelper.isSyncing()) {
            GameCoreInitializer.get().executor.execute(new ChannelSyncTask(this));
        }
    }
}
