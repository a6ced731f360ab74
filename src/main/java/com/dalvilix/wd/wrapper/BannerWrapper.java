package com.dalvilix.wd.wrapper;

/** An ad slot of the Banner kind. */
public abstract class BannerWrapper extends AdWrapper {
    /** Takes the shown ad off the screen. */
    public abstract void closeBanner();
}
