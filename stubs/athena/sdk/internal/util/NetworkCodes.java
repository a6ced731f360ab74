package athena.sdk.internal.util;

import com.transsion.core.log.ObjectLogUtils;

/** Stand-in for the Athena SDK's network-code helper: its logger and MCC/MNC formatting. */
public final class NetworkCodes {
    public static final ObjectLogUtils logger = new ObjectLogUtils("AthenaNet");

    private NetworkCodes() {
    }

    /** An MCC or MNC as text; Integer.MAX_VALUE (unknown on the device) gives "". */
    public static String toCodeString(int code) {
        return code == Integer.MAX_VALUE || code < 0 ? "" : String.valueOf(code);
    }
}
