package com.dalvilix.wd.topon;

/** Names the ad network that served an AnyThink ad, from its network firm id. */
public final class AdUtil {
    private AdUtil() {
    }

    /**
     * Ids not listed give their number, e.g. 8 gives "network 8".
     */
    public static String getAdPlatform(int networkFirmId) {
        switch (networkFirmId) {
            case 1:
                return "Facebook";
            case 2:
                return "AdMob";
            case 5:
                return "AppLovin";
            case 6:
                return "Mintegral";
            case 12:
                return "UnityAds";
            case 13:
                return "Vungle";
            default:
                return "network " + networkFirmId;
        }
    }
}
