package com.transsion.gamecore.channel;

import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;

/**
 * Runs on the executor once the network is back: syncs the channel again unless a sync runs, and
 * reports the sync to the channel tracker.
 */
class ChannelSyncTask implements Runnable {
    final NetStateObserver observer;

    ChannelSyncTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (!ChannelHelper.isSyncing()) {
            // The proxy passes start and result to the TrackerChannel observers registered at call
            // time.
            ChannelHelper.syncChannel(TrackerHelper.getTracker(TrackerChannel.class));
        }
    }
}
