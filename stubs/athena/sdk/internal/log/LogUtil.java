package athena.sdk.internal.log;

import com.transsion.core.log.ObjectLogUtils;

/** Stand-in for the Athena SDK's internal logger, with its debug switch. */
public final class LogUtil {
    public static final ObjectLogUtils logger = new ObjectLogUtils("AthenaInternal");
    private static volatile boolean debug;

    private LogUtil() {
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }
}
