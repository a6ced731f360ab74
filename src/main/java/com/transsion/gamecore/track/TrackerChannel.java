package com.transsion.gamecore.track;

/** Hears the channel sync. */
public interface TrackerChannel {
    void channelSyncStart(String platform);

    /**
     * count is the process-wide total of finished sync attempts.
     */
    void channelSyncResult(boolean success, int count);
}
