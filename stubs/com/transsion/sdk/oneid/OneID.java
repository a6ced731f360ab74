/*
 * init must precede instance(), which otherwise throws; getODID stores a new id on a tid's first
 * request, then returns it.
 */
package com.transsion.sdk.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for the OneID SDK: a random device id per tid, kept in preferences. */
public final class OneID {
    private static volatile OneID instance;
    private final SharedPreferences prefs;

    private OneID(Context context) {
        prefs = context.getSharedPreferences("one_id", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context, int tid) {
        if (instance == null) {
            instance = new OneID(context.getApplicationContext());
        }
    }

    public static OneID instance() {
        if (instance == null) {
            throw new IllegalStateException("OneID.init first");
        }
        return instance;
    }

    public synchronized String getODID(int tid) {
        String key = "odid_" + tid;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
