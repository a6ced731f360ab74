package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;

/** One analytics back end that GameAnalytics forwards events to. */
public interface Tracker {
    void init(Context context);

    void track(String appKey, String session, String action, String param1, String param2);

    void track(Bundle bundle);
}
