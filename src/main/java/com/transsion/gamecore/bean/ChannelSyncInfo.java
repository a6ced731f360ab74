package com.transsion.gamecore.bean;

/** What channel sync sends: the game's app key and the channel it knows. */
public class ChannelSyncInfo {
    /**
     * Filled from the initializer's appKey; platform comes from its channel.
     */
    public String gameId;
    public String platform;
}
