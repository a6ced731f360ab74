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
    private volatile boolean anrReported = false;
    private String extraInfo;
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(Context paramContext) {
        this.context = paramContext;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** Keeps the "CPU usage" line with the three lines after it, plus any iowait line. */
    static String extractCpuUsage(CrashReporter CrashReporter, String paramString) {
        String[] i;
        if (paramString != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                i = paramString.split("\n");
                int j = i.length;
                int k = 0;
                int m = 0;
                for (int n = 0; n < j; n++) {
                    String lineString = i[n];
                    if (lineString.startsWith("CPU usage")) {
                        stringBuilder.append(lineString);
                        stringBuilder.append("\n");
                        k = 1;
                    } else if (k != 0) {
                        stringBuilder.append(lineString);
                        stringBuilder.append("\n");
                        if (++m >= 3) {
                            k = 0;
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
    public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
        int tid = AppConfig.getTid();
        if (LogUtil.isDebugEnabled()) {
            LogUtil.logger.i("uncaughtException hostAppId = " + tid + "," + Log.getStackTraceString(paramThrowable));
        }
        if (tid != 0) {
            String exceptionName = paramThrowable.getClass().getName();
            String exceptionStringTrace = Log.getStackTraceString(paramThrowable);
            if ("java.util.concurrent.TimeoutException".equals(exceptionName) || "android.app.RemoteServiceException".equals(exceptionName) || exceptionStringTrace.startsWith("java.lang.RuntimeException: android.os.DeadSystemException")) {
                if (this.defaultHandler != null) {
                    this.defaultHandler.uncaughtException(paramThread, paramThrowable);
                    return;
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
                return;
            } else {
                if (exceptionStringTrace.length() > 2048) {
                    exceptionStringTrace = exceptionStringTrace.substring(0, 2048);
                }
                AthenaAnalytics.getInstance(tid).trackTimes(tid, "athena_crash_simple");
                TrackData trackData = new TrackData().add("pid", Process.myPid()).add("message", paramThrowable.getMessage()).add("stackTrace", exceptionStringTrace);
                if (this.extraInfo != null) {
                    trackData.add("extra", this.extraInfo);
                }
                AthenaAnalytics.getInstance(tid).track("athena_crash_full", trackData, tid);
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(paramThread, paramThrowable);
            return;
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    public synchronized void startAnrWatch() {
        if (this.anrWatchdog == null) {
            this.anrWatchdog = new AnrWatchDog(5000).setIgnoreDebugger(true).setAnrListener(new AnrWatchDog.AnrListener() {

                @Override
                public void onAppNotResponding(AnrError TimeOut) {
                    if (!CrashReporter.this.anrReported) {
                        String anrTag = "";
                        String cpuUsage = "";
                        try {
                            int pid = Process.myPid();
                            ActivityManager activityManager = (ActivityManager) CrashReporter.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                            // Poll up to 20 times, 500 ms apart, for this process to show up as not responding
                            search:
                            for (int nst = 0; nst < 20L; nst++) {
                                List<ActivityManager.ProcessErrorStateInfo> result = activityManager.getProcessesInErrorState();
                                if (result != null && result.size() > 0) {
                                    Iterator<ActivityManager.ProcessErrorStateInfo> it = result.iterator();
                                    while (it.hasNext()) {
                                        ActivityManager.ProcessErrorStateInfo ph = it.next();
                                        if (ph.pid == pid && ph.condition == 2) {
                                            CrashReporter.this.anrReported = true;
                                            anrTag = ph.tag;
                                            if (anrTag == null) {
                                                anrTag = "";
                                            }
                                            cpuUsage = CrashReporter.extractCpuUsage(CrashReporter.this, ph.longMsg);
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
                        if (CrashReporter.this.anrReported) {
                            int tid = AppConfig.getTid();
                            AthenaAnalytics.getInstance(tid).trackTimes(tid, "athena_anr_simple");
                            String stackTrace = TraceUtils.filterStackTrace(Log.getStackTraceString(TimeOut));
                            if (stackTrace != null) {
                                TrackData trackData = new TrackData().add("pid", Process.myPid()).add("process", DeviceIdentity.getProcessName(CrashReporter.this.context)).add("cpu", cpuUsage).add("tag", anrTag);
                                long fmem = -1;
                                try {
                                    ActivityManager service = (ActivityManager) CrashReporter.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                                    ActivityManager.MemoryInfo oo = new ActivityManager.MemoryInfo();
                                    service.getMemoryInfo(oo);
                                    fmem = (oo.availMem / 1024) / 1024;
                                } catch (Exception e2) {
                                }
                                TrackData tData = trackData.add("fmem", fmem).add("stackTrace", stackTrace);
                                if (CrashReporter.this.extraInfo != null) {
                                    tData.add("extra", CrashReporter.this.extraInfo);
                                }
                                AthenaAnalytics.getInstance(tid).track("athena_anr_full", tData, tid);
                                return;
                            }
                            LogUtil.logger.e(Log.getStackTraceString(TimeOut));
                        }
                    }
                }
            });
            this.anrWatchdog.start();
        }
    }

    public static void init(Context paramContext) {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(paramContext);
                }
            }
        }
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public void setExtraInfo(String paramString) {
        this.extraInfo = paramString;
    }

    public void trackException(SdkException paramSdkException) {
        TrackData trackData;
        String throwableString;
        int tid = AppConfig.getTid();
        if (tid == 0) {
            LogUtil.logger.d("trackException tid not configure");
            return;
        }
        String errorType = paramSdkException.getErrorType();
        if (!errorType.contains("addJSON")) {
            TrackData trackData2 = new TrackData().add("count", 1, 1).add("eid", errorType).add("pid", Process.myPid(), 2).add("extra", paramSdkException.getExtra(), 2);
            Throwable throwable = paramSdkException.getCause();
            if (throwable != null) {
                if (throwable instanceof SQLiteFullException) {
                    trackData = trackData2;
                    throwableString = throwable.getClass().getName();
                } else {
                    if (throwable.getCause() != null) {
                        trackData = trackData2;
                        throwableString = Log.getStackTraceString(throwable.getCause());
                    } else {
                        trackData = trackData2;
                        throwableString = Log.getStackTraceString(throwable);
                    }
                    if (throwableString.length() > 2048) {
                        throwableString = throwableString.substring(0, 2048);
                    }
                }
            } else {
                throwableString = null;
                trackData = trackData2;
            }
            TrackData tGuardData = trackData.add("stackTrace", throwableString);
            if (errorType.contains("sql")) {
                long f = 0;
                try {
                    f = this.context.getFilesDir().getUsableSpace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tGuardData.add("usableSpace", f);
            }
            AthenaAnalytics.getInstance(tid).track("ev_athena", tGuardData, tid);
        }
    }
}
