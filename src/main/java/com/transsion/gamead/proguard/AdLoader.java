package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

/**
 * Base for loaders that retry failed loads. It retries up to three times, 30 seconds apart, and
 * while the network is down it watches the net state to start a load when it comes back.
 */
public abstract class AdLoader {
    private volatile Observer<Integer> netStateObserver;
    final String logTag;
    private int retryCount = 0;
    boolean loading = false;

    protected GameAdLoadListener adLoadListener;
    protected GameAdShowListener adShowListener;

    /**
     * Posted with a delay on the main thread; cancelLoad removes it by this same instance, so it
     * must not be replaced.
     */
    Runnable retryRunnable = new LoadRetryTask();

    private class LoadRetryTask implements Runnable {
        @Override
        public void run() {
            //Load Ad failed, try again
            GameSDKUtils.LOG.i(logTag + " Ad load failed, try again. " + LoadRetryTask.class.getSimpleName() + " try " + retryCount);
            retryLoad();
        }
    }

    public AdLoader(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Clears the field under the lock so that only one caller removes a given observer, then
     * removes it on the main thread, because LiveData needs that.
     */
    private void removeNetStateObserver(){
        synchronized (this) {
            final Observer<Integer> observer = netStateObserver;
            if(observer == null){
                GameSDKUtils.LOG.i(logTag + " removeNetStateObserver()-> never add net observer");
                return;
            }

            // Cleared before the post so that a later failure can register a fresh observer at
            // once.
            netStateObserver = null;

            //removeObserver() should run in main thread
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.LOG.i(logTag + " run()-> remove net observer");
                    //when net be disable, we'll observe it's changes.
                    //if net be enable, Ad can load again.
                    // and if ad load success, we can stop net observing
                    NetStateSync.getNetStateLiveData().removeObserver(observer);
                }
            });
        }
    }

    /**
     * Resets the retry state before notifying, so isLoading() is already false inside
     * onAdLoaded().
     */
    public void onLoadSucceeded() {
        removeNetStateObserver();
        retryCount = 0;
        loading = false;
        //Load Ad success
        if (adLoadListener != null) {
            adLoadListener.onAdLoaded();
        }
    }

    /**
     * Stops retrying without notifying the listener; loading itself is left as it was.
     */
    public void cancelLoad(){
        removeNetStateObserver();
        retryCount = 0;

        //remove retry task
        GameCoreInitializer.get().mainThreadHandler.removeCallbacks(retryRunnable);
    }

    protected abstract void retryLoad();

    /**
     * A pending retry counts as loading, even between the attempts.
     */
    public boolean isLoading(){
        return loading || retryCount != 0;
    }

    /**
     * Each failure raises retryCount. Attempts 1 to 3 schedule a retry; the fourth, or any failure
     * while the net state is -1, reports to the listener. retryCount is not reset on that path, so
     * isLoading() stays true until success or cancel.
     */
    public void onLoadFailed(int errCode, String err) {
        retryCount++;
        //When Ad load failed, allow many times(3) retry , but if net state is disable, also don't allow.

        if(retryCount <= 3 && NetStateSync.getNetState() != -1) {
            GameSDKUtils.LOG.i(logTag + " Ad load failed, try after " + 30000 + " try times " + retryCount);
            GameCoreInitializer.get().mainThreadHandler.postDelayed(retryRunnable, 30*1000);
        }else{
            //Load Ad failed more than 3 times
            if (adLoadListener != null) {
                adLoadListener.onAdFailedToLoad(errCode, err);
            }
            GameSDKUtils.LOG.i(logTag + " Ad load failed, finished");
        }

        loading = false;

        //when net be disable, observe net state
        synchronized (this) {
            // At most one observer per loader; a second failure while offline leaves the existing
            // one in place.
            if (NetStateSync.getNetState() == -1) {
                if(netStateObserver != null){
                    GameSDKUtils.LOG.i(logTag + " addNetStateObserver()-> ever add observer");
                    return;
                }
                // Captures the current state (-1) so that the retry task can tell when it has
                // really changed.
                netStateObserver = new NetStateObserver(this, NetStateSync.getNetState());

                //observe() should run in main thread
                GameCoreInitializer.get().mainThreadHandler.post(new AddNetStateObserverTask(this, netStateObserver));
            }
        }
    }


    /**
     * Set here and cleared on success or failure; the net observers skip retries while it is true.
     */
    public void onLoadStart() {
        loading = true;
        GameSDKUtils.LOG.d(getClass().getSimpleName() + " isLoading is true");
    }
}
