package com.transsion.athena.data;

/** The host app's tid, set when Athena starts; 0 while none is configured. */
public final class AppConfig {
    /**
     * volatile, so a value set on one thread is seen by readers on others.
     */
    private static volatile int tid;

    private AppConfig() {
    }

    public static int getTid() {
        return tid;
    }

    public static void setTid(int value) {
        tid = value;
    }
}
