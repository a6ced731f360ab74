package com.transsion.gamead.proguard;

/**
 * Stores only the second constructor argument. The boolean is ignored.
 */
public class IntValueHolder {
    public final int value;

    public IntValueHolder(boolean update, int get) {

        this.value = get;
    }
}
