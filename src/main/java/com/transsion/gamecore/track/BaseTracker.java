/*
 * Chained setters fill target, action and result. submit sends them as element_type, action_module
 * and result_status, together with the app key, sub id, Android id and a fresh UUID. Unlike
 * GameCoreStatTracker, it does not send the network state.
 */
package com.transsion.gamecore.track;

import com.transsion.gamecore.statistics.AthenaHelper;

/** One SDK event, what it acted on, the action and its result, sent as game_sdk_trigger. */
public class BaseTracker {
    private String target;
    private String action;
    private String result;

    public BaseTracker target(String target) {
        this.target = target;
        return this;
    }

    public BaseTracker action(String action) {
        this.action = action;
        return this;
    }

    public BaseTracker result(String result) {
        this.result = result;
        return this;
    }

    /**
     * A field that was never set is passed to add as null.
     */
    public void submit() {
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addAndroidId().addUUID()
                .add("element_type", target)
                .add("action_module", action)
                .add("result_status", result)
                .submit();
    }
}
