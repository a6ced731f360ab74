package com.transsion.crash;

import android.content.Context;

import com.transsion.athena.data.AppConfig;
import com.transsion.athena.data.Track;
import com.transsion.athena.data.TrackData;
import com.transsion.athena.data.storage.EventStore;
import com.transsion.core.CoreUtil;

import athena.sdk.internal.log.LogUtil;

/**
 * Athena's entry: records events of a tid, with their fields, the channel and the account, into
 * the event store. init also starts the crash and ANR reports when asked.
 */
public class AthenaAnalytics {
    private static final AthenaAnalytics INSTANCE = new AthenaAnalytics();
    private static volatile EventStore store;
    private static volatile String channel;
    private static volatile String account;

    private AthenaAnalytics() {
    }

    public static void init(Context context, String appChannel, int tid, boolean debug, boolean reportCrash) {
        CoreUtil.init(context);
        LogUtil.setDebugEnabled(debug);
        synchronized (AthenaAnalytics.class) {
            if (store == null) {
                store = new EventStore();
            }
        }
        channel = appChannel;
        AppConfig.setTid(tid);
        if (reportCrash) {
            CrashReporter.init(context);
            CrashReporter.getInstance().startAnrWatch();
        }
    }

    /** The account of the given type that later events carry (type 0: the game channel). */
    public static void setAccount(short type, String value) {
        account = type + ":" + value;
    }

    /** One recorder serves every tid: each event names its own. */
    public static AthenaAnalytics getInstance(int tid) {
        return INSTANCE;
    }

    /** Counts one more occurrence of the event. */
    public void trackTimes(int eventTid, String event) {
        track(event, new TrackData().add("count", 1, 1), eventTid);
    }

    public void track(String event, TrackData data, long eventTid) {
        EventStore eventStore = store;
        if (eventStore == null) {
            LogUtil.logger.e("track " + event + " before init");
            return;
        }
        data.add("channel", channel).add("account", account);
        eventStore.saveEvent(new Track(eventTid, event, data.toJson(), System.currentTimeMillis(), 0));
    }
}
