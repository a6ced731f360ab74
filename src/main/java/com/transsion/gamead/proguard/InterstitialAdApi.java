/*
 * Empty interface that declares no members.
 */
package com.transsion.gamead.proguard;

public interface InterstitialAdApi {
}
