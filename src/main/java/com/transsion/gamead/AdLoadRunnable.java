/*
 * Task handed to the background pool by AdController.loadFloatAd; when run, it only posts an
 * AdLoadMainRunnable wrapping itself to the main thread, carrying the activity, params and
 * listener fields.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup;

class AdLoadRunnable implements Runnable {

  final ViewGroup.LayoutParams params;
  final Activity activity;
  final GameAdLoadListener listener;

  AdLoadRunnable(final AdController adController, final Activity activity, final ViewGroup.LayoutParams params,
                 final GameAdLoadListener listener) {
    this.activity = activity;
    this.params = params;
    this.listener = listener;
  }

  @Override
  public void run() {
    AdInitializer.get().mainThreadHandler.post(new AdLoadMainRunnable(this));
  }
}
