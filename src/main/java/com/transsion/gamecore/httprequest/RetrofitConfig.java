package com.transsion.gamecore.httprequest;

/** Marks that the SDK's clients are set up: timeouts, headers and callback executor. */
public class RetrofitConfig {
}
