/*
 * Ad event whose target is "reward", with a value field supplied by the caller.
 */
package com.transsion.gamead.proguard;

public class RewardEvent extends AdAnalyticsEvent{
    public RewardEvent(String value){
        params.putString("target", "reward");
        params.putString("value", value);
    }
}
