/*
 * Turns float-ad lifecycle callbacks into "game_sdk_trigger" events sent through AthenaHelper,
 * each tagged with element_type "floatAd" and an action_module naming the stage. Load, show, open
 * and request each send a "start" event and later a result event whose result_status is success or
 * fail, so the two can be paired on action_module. Every event carries the same app and device
 * identifiers. Load, show and request events also add the network field through addNet().
 */
package com.transsion.gamead.proguard;

import android.text.TextUtils;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.statistics.AthenaHelper;

public class AdEventTracker implements AdTrackingListener, FloatAdRequestListener {
    @Override
    public void onClose(AdInfo adInfo, boolean userClicked) {
        // userClicked is not put into the event, so a user close and any other close look the
        // same. adInfo is dereferenced, so it must be non-null here.
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId()
                .addAndroidId().addWlan0().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("element_id", adInfo.id)
                .add("action_module", "closed")
                .submit();
    }

    @Override
    public void onLoadStart(AdInfo adInfo) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey()
                .addSubId().addAndroidId().addWlan0().addNet().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("action_module", "load")
                .add("result_status", "start");
        // A load can start before any ad is chosen, so element_id is added only when adInfo is
        // present.
        if(adInfo != null) {
            build.add("element_id", adInfo.id);
        }

        build.submit();
    }

    @Override
    public void onClick(AdInfo adInfo) {
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId()
                .addAndroidId().addWlan0().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("element_id", adInfo.id)
                .add("action_module", "clicked")
                .submit();
    }

    @Override
    public void onOpen(AdInfo adInfo) {
        // This is the start half of an open; onOpenResult sends the matching success or fail
        // event.
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId()
                .addAndroidId().addWlan0().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("element_id", adInfo.id)
                .add("result_status", "start")
                .add("action_module", "open")
                .submit();
    }

    @Override
    public void onOpenResult(AdInfo adInfo, AdResult<String> result) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId()
                .addAndroidId().addWlan0().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("element_id", adInfo.id)
                .add("action_module", "open")
                .add("result_status", result.success ? "success" : "fail");
        // The data string is attached only on success and only when it is non-empty. The message
        // is never read here, so a failed open carries its status alone.
        if(result.success && !TextUtils.isEmpty(result.data)){
            build.add("result_value", result.data);
        }

        build.submit();
    }

    @Override
    public void onLoadResult(AdInfo adInfo, AdResult<FloatAdListResult> result) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey()
                .addSubId().addAndroidId().addWlan0().addNet().addUId().addUUID()
                .add("element_type", "floatAd");
        if(adInfo != null) {
            build.add("element_id", adInfo.id);
        }
        build.add("action_module", "load")
                .add("result_status", result.success ? "success" : "fail");
        // The message is sent as error whenever it is non-empty, even when the load succeeded.
        if(!TextUtils.isEmpty(result.message)){
            build.add("error", result.message);
        }

        build.submit();
    }

    @Override
    public void onShowResult(AdInfo adInfo, AdResult<FloatAdListResult> result) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey()
                .addSubId().addAndroidId().addWlan0().addNet().addUId().addUUID()
                .add("element_type", "floatAd");
        if(adInfo != null){
            build.add("element_id", adInfo.id);
        }
        // Unlike onLoadResult, the error message is sent only for a failed show.
        if(!result.success && !TextUtils.isEmpty(result.message)){
            build.add("error", result.message);
        }

        build.add("action_module", "show")
                .add("result_status", result.success ? "success" : "fail")
                .submit();
    }

    @Override
    public void onRequestResult(AdResult<FloatAdListResult> result) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey()
                .addSubId().addAndroidId().addWlan0().addUId()
                .addNet().addUUID()
                .add("element_type", "floatAd")
                .add("action_module", "request")
                .add("result_status", result.success ? "success" : "fail");
        if(!TextUtils.isEmpty(result.message)){
            build.add("error", result.message);
        }
        // Failures built with null data, as FloatAdLoader's unsuccessful() does, skip
        // result_value.
        if(result.data != null){
            build.add("result_value", result.data.value);
        }

        build.submit();
    }

    @Override
    public void onRequestStart(int requestPage, int requestCount) {
        // The page number goes into element_id and the count into result_value, reusing those
        // fields for the request parameters.
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey()
                .addSubId().addAndroidId().addWlan0().addUId().addNet()
                .addUUID()
                .add("element_type", "floatAd")
                .add("action_module", "request")
                .add("result_status", "start")
                .add("element_id", requestPage)
                .add("result_value", requestCount)
        .submit();
    }

    @Override
    public void onShowStart(AdInfo adInfo) {
        AthenaHelper.DataBuild build = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId()
                .addAndroidId().addWlan0().addNet().addUId().addUUID()
                .add("element_type", "floatAd")
                .add("action_module", "show").add("result_status", "start");
        // There is no null check here, unlike in onLoadStart, so a show must always name an ad.
        build.add("element_id", adInfo.id);
        build.submit();
    }
}
