/*
 * Reports crashes and app-not-responding episodes as analytics events for the host app id from
 * AppConfig, and reports SDK errors passed to trackException. The private constructor, reached
 * only through init, makes this object the default uncaught-exception handler and keeps the
 * earlier handler so crashes still reach it afterwards. startAnrWatch starts a watchdog with a
 * 5000 ms timeout, and reports only after the system's process error list confirms this pid is not
 * responding. The extraInfo string from setExtraInfo is attached to both crash and ANR reports,
 * and getInstance returns null until init has run.
 */
package com.transsion.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Process;
import android.util.Log;

import athena.sdk.internal.anr.AnrError;
import athena.sdk.internal.anr.AnrWatchDog;
import athena.sdk.internal.log.LogUtil;
import athena.sdk.internal.util.TraceUtils;

import com.transsion.athena.data.AppConfig;
import com.transsion.athena.data.TrackData;

import java.util.Iterator;
import java.util.List;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance;
    private AnrWatchDog anrWatchdog;
    /**
     * Set on the watchdog's listener thread once the system confirms an ANR; while true, later
     * watchdog callbacks report nothing.
     */
    private volatile boolean anrReported = false;
    private String extraInfo;
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(Context context) {
        this.context = context;
        // Captured before replacing it so uncaughtException can chain to it; this may be null,
        // which leads to the kill path instead.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** Keeps the "CPU usage" line with the three lines after it, plus any iowait line. */
    static String extractCpuUsage(String processState) {
        String[] lines;
        if (processState != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                lines = processState.split("\n");
                int lineCount = lines.length;
                boolean inCpuUsage = false;
                int linesAfter = 0;
                for (int index = 0; index < lineCount; index++) {
                    String lineString = lines[index];
                    if (lineString.startsWith("CPU usage")) {
                        stringBuilder.append(lineString);
                        stringBuilder.append("\n");
                        inCpuUsage = true;
                    } else if (inCpuUsage) {
                        stringBuilder.append(lineString);
                        stringBuilder.append("\n");
                        if (++linesAfter >= 3) {
                            inCpuUsage = false;
                        }
                    } else if (lineString.contains("iowait")) {
                        stringBuilder.append(lineString);
                    }
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                LogUtil.logger.e(Log.getStackTraceString(e));
            }
        }
        return "";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A tid of 0 means no host app is configured, so nothing is tracked, but the sleep and
        // hand-off below still run.
        int tid = AppConfig.getTid();
        if (LogUtil.isDebugEnabled()) {
            LogUtil.logger.i("uncaughtException hostAppId = " + tid + "," + Log.getStackTraceString(throwable));
        }
        if (tid != 0) {
            String exceptionName = throwable.getClass().getName();
            String exceptionStringTrace = Log.getStackTraceString(throwable);
            // These three failure kinds skip reporting and the one-second pause entirely and go
            // straight to the earlier handler or the kill.
            if ("java.util.concurrent.TimeoutException".equals(exceptionName) || "android.app.RemoteServiceException".equals(exceptionName) || exceptionStringTrace.startsWith("java.lang.RuntimeException: android.os.DeadSystemException")) {
                if (this.defaultHandler != null) {
                    this.defaultHandler.uncaughtException(thread, throwable);
                    return;
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
                return;
            } else {
                // Caps the trace sent in the event at its first 2048 characters.
                if (exceptionStringTrace.length() > 2048) {
                    exceptionStringTrace = exceptionStringTrace.substring(0, 2048);
                }
                // Two events go out per crash: a simple counter, then a full event with pid,
                // message, trimmed trace and optional extra info.
                AthenaAnalytics.getInstance(tid).trackTimes(tid, "athena_crash_simple");
                TrackData trackData = new TrackData().add("pid", Process.myPid()).add("message", throwable.getMessage()).add("stackTrace", exceptionStringTrace);
                if (this.extraInfo != null) {
                    trackData.add("extra", this.extraInfo);
                }
                AthenaAnalytics.getInstance(tid).track("athena_crash_full", trackData, tid);
            }
        }
        try {
            // Holds the crashing thread for 1000 ms after reporting, before the earlier handler or
            // the kill runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        // Without an earlier handler the process kills itself, and System.exit(10) is reached only
        // if the kill has not already ended it.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * Synchronized and guarded by the null check, so repeated calls create and start only one
     * watchdog.
     */
    public synchronized void startAnrWatch() {
        if (this.anrWatchdog == null) {
            this.anrWatchdog = new AnrWatchDog(5000).setIgnoreDebugger(true).setAnrListener(new AnrWatchDog.AnrListener() {

                @Override
                public void onAppNotResponding(AnrError anrError) {
                    if (!CrashReporter.this.anrReported) {
                        String anrTag = "";
                        String cpuUsage = "";
                        try {
                            int pid = Process.myPid();
                            ActivityManager activityManager = (ActivityManager) CrashReporter.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                            // Poll up to 20 times, 500 ms apart, for this process to show up as not responding
                            search:
                            for (int attempt = 0; attempt < 20; attempt++) {
                                List<ActivityManager.ProcessErrorStateInfo> result = activityManager.getProcessesInErrorState();
                                if (result != null && result.size() > 0) {
                                    Iterator<ActivityManager.ProcessErrorStateInfo> it = result.iterator();
                                    while (it.hasNext()) {
                                        ActivityManager.ProcessErrorStateInfo errorState = it.next();
                                        if (errorState.pid == pid && errorState.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                                            CrashReporter.this.anrReported = true;
                                            anrTag = errorState.tag;
                                            if (anrTag == null) {
                                                anrTag = "";
                                            }
                                            cpuUsage = extractCpuUsage(errorState.longMsg);
                                            break search;
                                        }
                                    }
                                }
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.logger.e(Log.getStackTraceString(e));
                        }
                        // If 20 polls of 500 ms, about ten seconds, never found this pid not
                        // responding, the flag stays false, nothing is tracked, and a later
                        // watchdog callback tries again.
                        if (CrashReporter.this.anrReported) {
                            int tid = AppConfig.getTid();
                            AthenaAnalytics.getInstance(tid).trackTimes(tid, "athena_anr_simple");
                            // When the filtered trace is null, only the simple counter has been
                            // sent and the ANR error is logged instead of the full event.
                            String stackTrace = TraceUtils.filterStackTrace(Log.getStackTraceString(anrError));
                            if (stackTrace != null) {
                                TrackData trackData = new TrackData().add("pid", Process.myPid()).add("process", DeviceIdentity.getProcessName(CrashReporter.this.context)).add("cpu", cpuUsage).add("tag", anrTag);
                                long fmem = -1;
                                try {
                                    ActivityManager service = (ActivityManager) CrashReporter.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                    service.getMemoryInfo(memoryInfo);
                                    // Converts bytes to whole megabytes, for example 1610612736 /
                                    // 1024 / 1024 = 1536; the value stays -1 if the memory lookup
                                    // throws.
                                    fmem = (memoryInfo.availMem / 1024) / 1024;
                                } catch (Exception e2) {
                                }
                                trackData.add("fmem", fmem).add("stackTrace", stackTrace);
                                if (CrashReporter.this.extraInfo != null) {
                                    trackData.add("extra", CrashReporter.this.extraInfo);
                                }
                                AthenaAnalytics.getInstance(tid).track("athena_anr_full", trackData, tid);
                                return;
                            }
                            LogUtil.logger.e(Log.getStackTraceString(anrError));
                        }
                    }
                }
            });
            this.anrWatchdog.start();
        }
    }

    public static void init(Context context) {
        // Double-checked locking keeps later calls from building a second reporter, which would
        // install itself over the first as the default handler.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context);
                }
            }
        }
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Sends one event per SDK error for the configured tid; any error type containing "addJSON" is
     * dropped without tracking.
     */
    public void trackException(SdkException exception) {
        String throwableString;
        int tid = AppConfig.getTid();
        if (tid == 0) {
            LogUtil.logger.d("trackException tid not configure");
            return;
        }
        String errorType = exception.getErrorType();
        if (!errorType.contains("addJSON")) {
            TrackData trackData = new TrackData().add("count", 1, 1).add("eid", errorType).add("pid", Process.myPid(), 2).add("extra", exception.getExtra(), 2);
            Throwable throwable = exception.getCause();
            if (throwable != null) {
                // A full-disk SQLite error is recorded by class name only, without a stack trace.
                if (throwable instanceof SQLiteFullException) {
                    throwableString = throwable.getClass().getName();
                } else {
                    // Prefers the trace of the wrapped cause's own cause, falling back to the
                    // wrapped cause, then caps it at 2048 characters.
                    if (throwable.getCause() != null) {
                        throwableString = Log.getStackTraceString(throwable.getCause());
                    } else {
                        throwableString = Log.getStackTraceString(throwable);
                    }
                    if (throwableString.length() > 2048) {
                        throwableString = throwableString.substring(0, 2048);
                    }
                }
            } else {
                throwableString = null;
            }
            trackData.add("stackTrace", throwableString);
            // The match is case-sensitive; error types containing "sql" also carry the usable
            // bytes in the app's files directory, or 0 if that lookup throws.
            if (errorType.contains("sql")) {
                long usableSpace = 0;
                try {
                    usableSpace = this.context.getFilesDir().getUsableSpace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                trackData.add("usableSpace", usableSpace);
            }
            AthenaAnalytics.getInstance(tid).track("ev_athena", trackData, tid);
        }
    }
}
