/*
 * Keeps one holder per live activity for its banner and float ad, keyed by the activity's identity
 * hash in a shared SparseArray. getHolder creates the singleton lazily, then finds or creates the
 * holder. For a LifecycleOwner it registers the singleton as an observer; for any other activity
 * it registers ActivityCallbacks on the Application, once. A destroy event from either path,
 * through onStateChanged or onActivityEvent, drops the holder, so the next getHolder for that
 * identity starts empty.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.transsion.gamead.proguard.BannerAdApi;
import com.transsion.gamead.proguard.FloatAd;

public class ActivityLifecycleObserver implements LifecycleEventObserver, ActivityAdLifecycle {
    private static volatile ActivityLifecycleObserver instance;
    /**
     * Starts with room for four entries; the keys are identity hashes, so the map holds no
     * reference to the activities themselves.
     */
    private final SparseArray<ActivityHolder> holders = new SparseArray<>(4);
    /**
     * Set once, before the application callbacks are registered, and checked again inside the lock
     * so only one ActivityCallbacks is added.
     */
    private volatile boolean callbacksRegistered;

    private ActivityLifecycleObserver() {
    }

    static ActivityHolder getHolder(Activity activity) {
        if (instance == null) {
            synchronized (ActivityLifecycleObserver.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleObserver();
                }
            }
        }

        // The identity hash is the key here and in both removal paths, so all three must compute
        // it the same way.
        int activityId = System.identityHashCode(activity);
        ActivityHolder activityHolder = instance.holders.get(activityId);
        if (activityHolder == null) {
            activityHolder = new ActivityHolder();
            boolean canInitialize;
            LifecycleOwner lifecycleOwner = null;
            if (activity instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) activity;
                // Lifecycle states order DESTROYED before INITIALIZED, so this is false only for a
                // destroyed owner.
                canInitialize = lifecycleOwner.getLifecycle().getCurrentState()
                        .isAtLeast(Lifecycle.State.INITIALIZED);
            } else {
                // Activities without a Lifecycle are judged directly: a finishing or destroyed
                // activity is not tracked.
                canInitialize = !activity.isFinishing() && !activity.isDestroyed();

                // Activities without a Lifecycle are tracked through application-wide callbacks
                if (canInitialize && !instance.callbacksRegistered) {
                    synchronized (instance) {
                        if (!instance.callbacksRegistered) {
                            instance.callbacksRegistered = true;
                            ((Application) activity.getApplicationContext())
                                    .registerActivityLifecycleCallbacks(
                                            new ActivityCallbacks(instance));
                        }
                    }
                }
            }
            // When tracking is refused, the holder is neither stored nor observed, so each call
            // returns a new empty holder and ads set on it are not kept.
            if (canInitialize) {
                if (lifecycleOwner != null) {
                    lifecycleOwner.getLifecycle().addObserver(instance);
                }
                instance.holders.put(activityId, activityHolder);
            }
        }

        return activityHolder;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Detaching first stops further events from an owner that no longer has a holder.
            source.getLifecycle().removeObserver(this);

            int activityId = System.identityHashCode(source);
            int index = holders.indexOfKey(activityId);
            if (index >= 0) {
                holders.removeAt(index);
            }
        }
    }

    @Override
    public void onActivityEvent(Activity activity, Lifecycle.Event event) {
        // Same removal for activities reported through the application-wide callbacks; other
        // events are ignored.
        if (event == Lifecycle.Event.ON_DESTROY) {
            int activityId = System.identityHashCode(activity);
            int index = holders.indexOfKey(activityId);
            if (index >= 0) {
                holders.removeAt(index);
            }
        }
    }

    /**
     * Per-activity slots that AdProviders fills lazily under its locks; volatile so those writes
     * are visible to its unlocked first reads.
     */
    static class ActivityHolder {
        volatile BannerAdApi banner;
        volatile FloatAd floatAd;
    }
}
