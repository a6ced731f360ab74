package athena.sdk.internal.anr;

/** Stand-in for the Athena SDK's ANR error: carries the main thread's stack when it hung. */
public class AnrError extends Error {
    public AnrError(Thread mainThread) {
        super("Application Not Responding");
        setStackTrace(mainThread.getStackTrace());
    }
}
