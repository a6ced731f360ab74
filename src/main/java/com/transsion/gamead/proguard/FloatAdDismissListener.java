package com.transsion.gamead.proguard;

import android.view.View;

/**
 * A user tap on the dismiss view closes the ad, with true passed to closeAd.
 */
class FloatAdDismissListener implements View.OnClickListener {
    final FloatAd owner;

    FloatAdDismissListener(FloatAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeAd(true);
    }
}
