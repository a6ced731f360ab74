package com.transsion.athenacust;

import android.os.Bundle;

import com.transsion.athena.data.TrackData;
import com.transsion.crash.AthenaAnalytics;

/** Stand-in for the Athena SDK's custom-event builder: hands the bundle's values to AthenaAnalytics. */
public class AthenaCust {
    private final String event;
    private final int tid;
    private final TrackData data = new TrackData();

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    /** Adds each value of the common bundle and of the extra bundle, when given, as text. */
    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        for (Bundle bundle : new Bundle[]{common, extra}) {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    data.add(key, value == null ? null : String.valueOf(value));
                }
            }
        }
        return this;
    }

    public void submit() {
        AthenaAnalytics.getInstance(tid).track(event, data, tid);
    }
}
