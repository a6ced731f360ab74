package com.transsion.athena.data;

/** How many events of one app id are stored past a given id, and the id range they span. */
public class EventStats {
    public final int count;
    public final long minId;
    public final long maxId;

    EventStats(int count, long minId, long maxId) {
        this.count = count;
        this.minId = minId;
        this.maxId = maxId;
    }
}
