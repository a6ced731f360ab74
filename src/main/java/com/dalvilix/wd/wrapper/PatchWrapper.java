package com.dalvilix.wd.wrapper;

/** An ad slot of the Patch kind. */
public abstract class PatchWrapper extends AdWrapper {
    /** Takes the shown ad off the screen. */
    public abstract void closePatch();
}
