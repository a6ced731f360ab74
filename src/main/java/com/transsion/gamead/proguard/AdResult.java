/*
 * Immutable outcome passed to the tracking callbacks: a success flag, an optional message and a
 * typed payload that may be null.
 */
package com.transsion.gamead.proguard;

public class AdResult<T> {
    public final boolean success;
    public final String message;
    public final T data;

    public AdResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
