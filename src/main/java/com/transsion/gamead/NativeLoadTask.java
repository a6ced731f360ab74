package com.transsion.gamead;

import com.transsion.gamead.impl.admob.AdmobInterstitialAd;

class NativeLoadTask implements Runnable {

  final GameAdLoadListener listener;

  /**
   * adController is accepted but not stored.
   */
  NativeLoadTask(final AdController adController, final GameAdLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    ((AdmobInterstitialAd) AdProviders.getInterstitialAd()).loadWithListener(listener);
  }


}
