/*
 * Click handler for a float ad view. It reports the click to the optional tracking listener, then
 * to the show listener, and then hands the ad and the activity to FloatAd.handleClick.
 */
package com.transsion.gamead.proguard;

import android.view.View;

import com.transsion.gamead.bean.AdInfo;

class FloatAdClickListener implements View.OnClickListener {
    final FloatAd owner;
    final AdInfo info;

    FloatAdClickListener(FloatAd owner, AdInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if(owner.trackingListener != null){
            owner.trackingListener.onClick(info);
        }
        owner.showListener.onClick();

        FloatAd.handleClick(owner, info, owner.activity);
    }
}
