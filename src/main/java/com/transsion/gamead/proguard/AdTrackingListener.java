/*
 * Callbacks for each stage of a float ad's life (load, show, open, click and close).
 * AdEventTracker implements them by sending one analytics event per call.
 */
package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.AdInfo;

public interface AdTrackingListener {
    void onClose(AdInfo adInfo, boolean userClicked);

    void onClick(AdInfo adInfo);

    void onLoadStart(AdInfo adInfo);

    void onLoadResult(AdInfo adInfo, AdResult<FloatAdListResult> result);

    void onShowStart(AdInfo adInfo);

    void onShowResult(AdInfo adInfo, AdResult<FloatAdListResult> result);

    void onOpenResult(AdInfo adInfo, AdResult<String> result);

    void onOpen(AdInfo adInfo);
}
