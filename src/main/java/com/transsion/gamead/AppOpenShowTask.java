/*
 * A one-shot hop: run posts a second Runnable, and only that one touches AdProviders.
 */
package com.transsion.gamead;

import com.transsion.gamead.impl.admob.AdmobAppOpenAd;

/**
 * Carries showDelaySeconds and listener to a main-thread load of the app-open ad.
 */
class AppOpenShowTask implements Runnable {

  final int showDelaySeconds;
  final GameAdLoadListener listener;

  AppOpenShowTask(final AdController adController, int showDelaySeconds, final GameAdLoadListener listener) {
    this.showDelaySeconds = showDelaySeconds;
    this.listener = listener;
  }

  /**
   * Whatever thread runs this only posts; the provider's load then happens on the main thread
   * through mainThreadHandler.
   */
  @Override
  public void run() {
    AdInitializer.get().mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        ((AdmobAppOpenAd) AdProviders.getAppOpenAd()).load(showDelaySeconds, listener);
      }
    });
  }
}
