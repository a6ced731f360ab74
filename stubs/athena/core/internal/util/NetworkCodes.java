package athena.core.internal.util;

import com.transsion.core.log.ObjectLogUtils;

/** Stand-in for the Athena core's network helper: its logger. */
public final class NetworkCodes {
    public static final ObjectLogUtils logger = new ObjectLogUtils("AthenaCore");

    private NetworkCodes() {
    }
}
