package com.transsion.game.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the analytics' own file and network work off the caller's thread. */
final class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundExecutor() {
    }

    static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
