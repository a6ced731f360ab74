package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

class NetStateObserver2 implements Observer {
    NetStateObserver2(FloatAdCache adCache) {
    }

    @Override
    public void onChanged(Object o) {
        Integer integer = (Integer) o;
        GameSDKUtils.LOG.i("Float: net state change " + integer);
        // Skipped while a fetch is running; the retry runs off the main thread.
        if (!FloatAdCache.fetching) {
            GameCoreInitializer.get().executor.execute(new RetryTask(this));
        }
    }
}
