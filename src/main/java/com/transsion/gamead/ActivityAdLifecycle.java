package com.transsion.gamead;

/**
 * Marker type with no members.
 */
public interface ActivityAdLifecycle {

}
