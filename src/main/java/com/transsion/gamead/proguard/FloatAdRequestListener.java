/*
 * Callbacks for the start of an ad-list request, with its page and count, and for its outcome.
 */
package com.transsion.gamead.proguard;

public interface FloatAdRequestListener {
    void onRequestStart(int requestPage, int requestCount);

    void onRequestResult(AdResult<FloatAdListResult> result);
}
