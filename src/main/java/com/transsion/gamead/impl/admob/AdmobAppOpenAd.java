/*
 * Exposes app-open ads through the AdLoader base by driving an AppOpenManager. The manager and its
 * stats event are created only when a non-blank app-open unit id is configured; otherwise load
 * does nothing. Each load routes the manager's results into AdLoader's onLoadFailed and
 * onLoadSucceeded, sets the show window, starts the load and reports a show request.
 */
package com.transsion.gamead.impl.admob;

import android.util.Log;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AppOpenAdApi;
import com.transsion.gamead.proguard.AdLoader;
import com.transsion.gamead.proguard.AppOpenEvent;

public class AdmobAppOpenAd extends AdLoader implements AppOpenAdApi {

    private AppOpenManager appOpenManager;
    private final static boolean debugEnabled = AdInitializer.get().debuggable||Log.isLoggable("GameAppOpenAd", Log.VERBOSE);

    private AppOpenEvent appOpenEvent ;

    /**
     * With a null or blank unit id, appOpenEvent and appOpenManager both stay null.
     */
    public AdmobAppOpenAd() {
        super("GameAppOpenAd");
        String id = AdManager.getAppOpenUnitId();
        if(id!=null&&id.trim().length()!=0){
            appOpenEvent = new AppOpenEvent(id);
            appOpenManager = new AppOpenManager(id,appOpenEvent);
        }
    }

    public void load(int showDelaySeconds, GameAdLoadListener listener) {
        if(appOpenManager==null){
            return;
        }
        // The caller's listener is kept in the base class, while the manager gets a bridge
        // listener that passes results through AdLoader's handling.
        this.adLoadListener = listener;
        appOpenManager.listener = new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode, String errorMsg) {
                onLoadFailed(errorCode,errorMsg);
            }

            @Override
            public void onAdLoaded() {
                onLoadSucceeded();
            }
        };
        // The window in which a finished load still shows the ad.
        appOpenManager.showDelaySeconds = showDelaySeconds;

        appOpenManager.loadAd();
        // The show request is reported even when loadAd returned early because a valid ad is
        // already held.
        appOpenEvent.showRequest().report();
    }


    @Override
    protected void retryLoad() {
        // Goes straight to the manager, keeping the bridge listener and show window from the last
        // load.
        appOpenManager.loadAd();
    }
}
