package com.anythink.core.api;

/** Stand-in for the AnyThink ad SDK: which network served an ad; here none, the stand-in itself (0). */
public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }
}
