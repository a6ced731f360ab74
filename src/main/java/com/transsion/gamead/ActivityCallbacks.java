package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * Application-wide callbacks that hand each activity's lifecycle to an ActivityAdLifecycle, for
 * activities without a Lifecycle.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityAdLifecycle lifecycle;

    ActivityCallbacks(ActivityAdLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lifecycle.onActivityEvent(activity, Lifecycle.Event.ON_DESTROY);
    }
}
