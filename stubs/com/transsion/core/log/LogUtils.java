package com.transsion.core.log;

/** Stand-in for the outside core library's static logger. */
public final class LogUtils {
    private static final ObjectLogUtils LOG = new ObjectLogUtils("CoreLog");

    private LogUtils() {
    }

    public static void i(String msg) {
        LOG.i(msg);
    }
}
