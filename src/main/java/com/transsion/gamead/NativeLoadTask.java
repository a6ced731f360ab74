/*
 * Runs a native ad load with the given listener on whichever thread executes it; the controller
 * argument is not kept.
 */
package com.transsion.gamead;

import com.transsion.gamead.impl.admob.AdmobNativeAd;

class NativeLoadTask implements Runnable {

  final GameAdLoadListener listener;

  NativeLoadTask(final AdController adController, final GameAdLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    ((AdmobNativeAd) AdProviders.getNativeAd()).loadWithListener(listener);
  }


}
