/*
 * Ad event whose target is "appOpen", with a value field supplied by the caller.
 */
package com.transsion.gamead.proguard;

public class AppOpenEvent extends AdAnalyticsEvent{
    public AppOpenEvent(String value){
        params.putString("target", "appOpen");
        params.putString("value", value);
    }
}
