package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;

/**
 * The server's base URL for the env ("test", "pre", else release). The system property
 * game.sdk.host, when set, points the SDK at another server, such as one on this machine.
 */
public final class HostEnv {
    private HostEnv() {
    }

    public static String getHost() {
        String host = System.getProperty("game.sdk.host");
        if (host == null || host.isEmpty()) {
            String env = GameCoreInitializer.get().getEnv();
            // Any other env, null included, selects the release host; equals is called on the
            // literal, so a null env is fine.
            host = "test".equals(env) ? CoreUrls.TEST_HOST : "pre".equals(env) ? CoreUrls.PRE_HOST : CoreUrls.RELEASE_HOST;
        }
        return host + CoreUrls.API + "/";
    }
}
