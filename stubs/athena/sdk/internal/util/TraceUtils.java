package athena.sdk.internal.util;

/** Stand-in for the Athena SDK's stack-trace filter: drops blank lines and cuts to 2048 characters. */
public final class TraceUtils {
    private TraceUtils() {
    }

    public static String filterStackTrace(String trace) {
        if (trace == null || trace.trim().isEmpty()) {
            return null;
        }
        String filtered = trace.replaceAll("(?m)^\\s*\\n", "");
        return filtered.length() > 2048 ? filtered.substring(0, 2048) : filtered;
    }
}
