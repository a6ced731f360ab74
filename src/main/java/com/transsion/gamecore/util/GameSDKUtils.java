package com.transsion.gamecore.util;

import com.transsion.core.log.ObjectLogUtils;

/**
 * Holds only the shared logger; it cannot be instantiated.
 */
public final class GameSDKUtils {
    /** The SDK's logger; GameCoreInitializer turns it on for debuggable builds. */
    public static final ObjectLogUtils LOG = new ObjectLogUtils("GameSDK");

    private GameSDKUtils() {
    }
}
