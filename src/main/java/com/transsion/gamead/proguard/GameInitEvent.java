/*
 * Analytics event with target "gamead". markInit sets action "init" and returns the event so
 * report() can be chained.
 */
package com.transsion.gamead.proguard;

public class GameInitEvent extends AnalyticsEvent{
    public GameInitEvent() {
        params.putString("target", "gamead");
    }

    public GameInitEvent markInit(){
        params.putString("action", "init");
        return this;
    }
}
