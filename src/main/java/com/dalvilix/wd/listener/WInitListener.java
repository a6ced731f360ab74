package com.dalvilix.wd.listener;

/** Hears that an SDK set-up finished; nothing calls it yet. */
public interface WInitListener {
}
