/*
 * Starts Athena from scratch for each test by clearing its static singletons by reflection, and
 * reads stored tracks back through a new EventStore.
 */
package com.transsion.athena;

import com.transsion.athena.data.AppConfig;
import com.transsion.athena.data.Track;
import com.transsion.athena.data.storage.EventStore;
import com.transsion.crash.AthenaAnalytics;
import com.transsion.crash.CrashReporter;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

import testutil.Statics;

/** Starts Athena afresh for a test and reads back what it stored. */
public final class AthenaTestSupport {
    /**
     * The tid that every test starts Athena with.
     */
    public static final int TID = 3622;

    private AthenaTestSupport() {
    }

    /**
     * Clears the static store of AthenaAnalytics and the CrashReporter instance, and zeroes the
     * tid, so that the next init builds everything again.
     */
    public static void resetAthena() throws Exception {
        Statics.reset(AthenaAnalytics.class, "store", null);
        Statics.reset(CrashReporter.class, "instance", null);
        AppConfig.setTid(0);
    }

    public static void startAthena() throws Exception {
        resetAthena();
        // Both trailing flags are false here; CrashReporterTest passes true as the last one to
        // switch on crash capture.
        AthenaAnalytics.init(RuntimeEnvironment.getApplication(), "aha", TID, false, false);
    }

    public static List<Track> storedEvents() {
        // Long.MAX_VALUE as the tid bound takes in every tid; page 0 of size 100 is the first 100
        // rows.
        return new EventStore().queryEvents(Long.MAX_VALUE, 0, null, 0, 100).tracks;
    }

    /**
     * Returns the first stored track with that event name among those 100 rows, or null when none
     * matches.
     */
    public static Track stored(String event) {
        for (Track track : storedEvents()) {
            if (track.getEvent().equals(event)) {
                return track;
            }
        }
        return null;
    }
}
