/*
 * Implements TrackerChannel by sending one game_sdk_trigger event per call. Each event carries the
 * app key, sub id, Android id, network state and a fresh UUID, plus the channel sync fields.
 */
package com.transsion.gamecore.statistics;

import com.transsion.gamecore.track.TrackerChannel;

/** Sends the channel sync's start and result as game_sdk_trigger events. */
public class GameCoreStatTracker implements TrackerChannel {
    @Override
    public void channelSyncStart(String platform) {
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addAndroidId().addNet().addUUID()
                .add("element_type", "channel")
                .add("action_module", "sync")
                .add("result_status", "start")
                .add("result_value", platform)
                .submit();
    }

    @Override
    public void channelSyncResult(boolean success, int count) {
        // The result event carries the count in place of the platform, and maps success to
        // "success" or "fail".
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addAndroidId().addNet().addUUID()
                .add("element_type", "channel")
                .add("action_module", "sync")
                .add("result_status", success ? "success" : "fail")
                .add("count", count)
                .submit();
    }
}
