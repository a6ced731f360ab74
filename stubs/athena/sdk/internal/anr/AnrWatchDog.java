package athena.sdk.internal.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Athena SDK's ANR watchdog: a daemon thread posts a tick to the main thread and,
 * when the tick has not run after the timeout, tells the listener once per hang.
 */
public class AnrWatchDog extends Thread {
    public interface AnrListener {
        void onAppNotResponding(AnrError error);
    }

    private final int timeoutMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ignoreDebugger;
    private volatile AnrListener listener;
    private volatile boolean ticked;

    public AnrWatchDog(int timeoutMillis) {
        super("AnrWatchDog");
        this.timeoutMillis = timeoutMillis;
        setDaemon(true);
    }

    public AnrWatchDog setIgnoreDebugger(boolean ignore) {
        ignoreDebugger = ignore;
        return this;
    }

    public AnrWatchDog setAnrListener(AnrListener anrListener) {
        listener = anrListener;
        return this;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            ticked = false;
            mainHandler.post(() -> ticked = true);
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (ticked) {
                reported = false;
            } else if (!reported && !(Debug.isDebuggerConnected() && !ignoreDebugger) && listener != null) {
                reported = true;
                listener.onAppNotResponding(new AnrError(Looper.getMainLooper().getThread()));
            }
        }
    }
}
