package com.transsion.core;

import android.content.Context;

/** Stand-in for the outside core library's context holder: keeps the application context. */
public final class CoreUtil {
    private static Context context;

    private CoreUtil() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
