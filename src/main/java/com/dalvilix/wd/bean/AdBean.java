package com.dalvilix.wd.bean;

/**
 * The show policy of one ad slot. No remote ad config is read here: each value is the plain
 * default (no blank time, no interval, shown every time, no delay) but the daily show limit, which
 * the caller gives (-1: none).
 */
public class AdBean {
    /**
     * -1 means no daily limit; other values are kept as given.
     */
    private final int showLimit;

    public AdBean(int showLimit) {
        this.showLimit = showLimit;
    }

    /** Seconds that must pass between two shows. */
    public int getInterval() {
        return 0;
    }

    /** Seconds after start during which nothing shows. */
    public long getBlankTime() {
        return 0;
    }

    public int getShowLimit() {
        return showLimit;
    }

    /** True when the slot's ads are switched off. */
    public boolean isFree() {
        return false;
    }

    /** The chance, from 0 to 1, that a show goes ahead. */
    public float getShowRate() {
        // With 1, WdUtils.rate always passes, since nextFloat stays below 1.
        return 1f;
    }

    /** Milliseconds between the show call and the ad. */
    public int getDelayTime() {
        return 0;
    }
}
