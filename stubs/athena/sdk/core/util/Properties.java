package athena.sdk.core.util;

import com.transsion.core.log.ObjectLogUtils;

/** Stand-in for the Athena SDK's settings holder: its logger; it has no settings of its own to load. */
public final class Properties {
    public static final ObjectLogUtils logger = new ObjectLogUtils("Athena");

    private Properties() {
    }

    public static void load() {
        logger.d("properties loaded");
    }
}
