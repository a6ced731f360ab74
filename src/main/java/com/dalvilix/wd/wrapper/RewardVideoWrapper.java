package com.dalvilix.wd.wrapper;

/** An ad slot of the RewardVideo kind. */
public abstract class RewardVideoWrapper extends AdWrapper {
}
