package com.transsion.gamead;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

/**
 * Hears the lifecycle of activities that have no Lifecycle of their own.
 */
public interface ActivityAdLifecycle {
    void onActivityEvent(Activity activity, Lifecycle.Event event);
}
