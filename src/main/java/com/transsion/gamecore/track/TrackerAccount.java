package com.transsion.gamecore.track;

/** Hears account events; it has none yet. */
public interface TrackerAccount {
}
