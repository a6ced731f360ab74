package com.transsion.gamecore.statistics;

/** Adds its fields to every event that AthenaHelper sends. */
public interface EventDefaultHandler {
    /**
     * Called for every event, just before it is tracked.
     */
    void inject(AthenaHelper.DataBuild build);
}
