package com.transsion.athena.data;

import java.util.List;

/** One page of events and the number of events that match in all. */
public class EventQueryResult {
    public final List<Track> tracks;
    public final int total;

    EventQueryResult(List<Track> tracks, int total) {
        this.tracks = tracks;
        this.total = total;
    }
}
