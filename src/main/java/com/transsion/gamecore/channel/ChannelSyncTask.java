package com.transsion.gamecore.channel;

/** Runs on the executor once the network is back: syncs the channel again unless a sync runs. */
class ChannelSyncTask implements Runnable {
    final NetStateObserver observer;

    ChannelSyncTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (!ChanneltHelper.isSyncing()) {
            ChanneltHelper.syncChannel(null);
        }
    }
}
