/*
 * Ad event whose target is "native", with a value field supplied by the caller.
 */
package com.transsion.gamead.proguard;

public class NativeEvent extends AdAnalyticsEvent{
    public NativeEvent(String value){
        params.putString("target", "native");
        params.putString("value", value);
    }
}
