/*
 * Wraps one immutable int taken from the constructor's size argument.
 */
package com.transsion.gamead.proguard;

public class FloatAdListResult {
    public final int value;

    public FloatAdListResult(boolean enabled, int size) {

        this.value = size;
    }
}
