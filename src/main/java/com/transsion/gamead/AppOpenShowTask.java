package com.transsion.gamead;

import com.transsion.gamead.impl.admob.AdmobAppOpenAd;

/**
 * Carries errorCode and listener to a main-thread load of the app-open ad.
 */
class AppOpenShowTask implements Runnable {

  final int errorCode;
  final GameAdLoadListener listener;

  AppOpenShowTask(final AdController adController, int errorCode, final GameAdLoadListener listener) {
    this.errorCode = errorCode;
    this.listener = listener;
  }

  @Override
  public void run() {
    // Posted to the main thread even when run() is already there, so the load always happens after
    // the current message.
    AdInitializer.get().mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        ((AdmobAppOpenAd) AdProviders.getAppOpenAd()).load(errorCode, listener);
      }
    });
  }
}
