package com.transsion.athena.data;

/** Upload state of one app id (tid): its status and the session that is uploading its events. */
public class AppIdData {
    final long appId;
    /**
     * status and sessionId are changed in place by AthenaDatabase before the row is saved again.
     */
    int status;
    String sessionId;

    public AppIdData(long appId, int status, String sessionId) {
        this.appId = appId;
        this.status = status;
        this.sessionId = sessionId;
    }
}
