package com.transsion.crash;

/** An error inside the SDK, named by its type ("sql_save", "toJSON"…), reported as a crash event. */
public class SdkException extends Exception {
    /** Code of the last SdkException made: 1 for a storage error, 2 for any other. */
    public static volatile int errorCode;

    private final String errorType;
    private final String extra;

    public SdkException(String errorType, String extra, Throwable cause) {
        super(errorType, cause);
        this.errorType = errorType;
        this.extra = extra;
        errorCode = errorType.startsWith("sql") ? 1 : 2;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getExtra() {
        return extra;
    }

    /** Reports the error through the crash reporter, once it runs. */
    public static void record(String errorType, Throwable cause) {
        CrashReporter reporter = CrashReporter.getInstance();
        if (reporter != null) {
            reporter.trackException(new SdkException(errorType, null, cause));
        }
    }
}
