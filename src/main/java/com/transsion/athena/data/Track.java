package com.transsion.athena.data;

/** One recorded event: its tid, name, fields as JSON, time and track flag (1 and 2 are real time). */
public class Track {
    long id;
    final long tid;
    final String event;
    final String data;
    final long time;
    final int trackFlag;
    String sessionId;

    public Track(long tid, String event, String data, long time, int trackFlag) {
        this.tid = tid;
        this.event = event;
        this.data = data;
        this.time = time;
        this.trackFlag = trackFlag;
    }

    public long getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }

    public int getTrackFlag() {
        return trackFlag;
    }
}
