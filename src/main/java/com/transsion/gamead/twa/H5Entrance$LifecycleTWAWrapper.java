/*
 * Observes an androidx lifecycle and reacts only to ON_DESTROY, where it throws instead of
 * returning; all other events pass through with no effect.
 */
package com.transsion.gamead.twa;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class H5Entrance$LifecycleTWAWrapper implements LifecycleEventObserver {

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            // Fails with a NullPointerException once the owner is destroyed.
            throw null;
        }
    }
}
