package com.transsion.gamead;

/**
 * Runs on the main thread: gives the activity's float ad the load listener, which hears
 * onAdLoaded at once when an image is cached, else when one is.
 */
class AdLoadMainRunnable implements Runnable {
    final AdLoadRunnable task;

    AdLoadMainRunnable(AdLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        AdProviders.getFloatAd(task.activity, task.params).setLoadListener(task.listener);
    }
}
