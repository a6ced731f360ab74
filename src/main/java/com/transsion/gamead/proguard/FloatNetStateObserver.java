/*
 * Network state observer that, on each change while no fetch is running, queues a RetryTask on the
 * core executor so the float ad list fetch can restart.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

class FloatNetStateObserver implements Observer<Integer> {
    FloatNetStateObserver(FloatAdCache adCache) {
    }

    @Override
    public void onChanged(Integer state) {
        GameSDKUtils.LOG.i("Float: net state change " + state);
        if (!FloatAdCache.fetching) {
            GameCoreInitializer.get().executor.execute(new RetryTask(this));
        }
    }
}
