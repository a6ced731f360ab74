/*
 * Ad event whose target is "interstitial", with a value field supplied by the caller.
 */
package com.transsion.gamead.proguard;

public class InterstitialEvent extends AdAnalyticsEvent{
    public InterstitialEvent(String value){
        params.putString("target", "interstitial");
        params.putString("value", value);
    }
}
