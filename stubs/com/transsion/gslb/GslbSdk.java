package com.transsion.gslb;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the GSLB SDK, whose servers route hosts to regional addresses. None is reachable
 * here: it answers at once that it started, with no routes, so the hosts are used as they are.
 */
public final class GslbSdk {
    public interface InitListener {
        void onInitFail();

        void onInitSuccess(Map<String, String> routes);
    }

    private GslbSdk() {
    }

    public static void init(Context context, String[] hosts, InitListener listener) {
        listener.onInitSuccess(Collections.<String, String>emptyMap());
    }
}
