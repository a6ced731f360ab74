/*
 * Both methods queue onto the same single daemon thread, so tasks never overlap and start in the
 * order they were given.
 */
package com.transsion.gamecore.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/** One background thread that runs the SDK's tasks in the order they were given. */
public final class SingleThreadPoolUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GameSDK-single");
            // Daemon, so this thread never keeps the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private SingleThreadPoolUtil() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        // Unlike with execute, an exception thrown by the task is kept in the returned Future
        // rather than thrown on the thread.
        return EXECUTOR.submit(runnable);
    }
}
