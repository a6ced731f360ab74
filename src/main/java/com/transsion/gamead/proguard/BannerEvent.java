/*
 * Ad event whose target is "banner", with a value field supplied by the caller.
 */
package com.transsion.gamead.proguard;

public class BannerEvent extends AdAnalyticsEvent{
    public BannerEvent(String value){
        params.putString("target", "banner");
        params.putString("value", value);
    }
}
