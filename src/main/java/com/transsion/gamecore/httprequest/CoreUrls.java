/*
 * Host constants for test, pre-release and release, an API path prefix, and endpoint paths that
 * Retrofit annotations resolve against the base URL.
 */
package com.transsion.gamecore.httprequest;

public interface CoreUrls {
    String TEST_HOST = "https://test-api.example";
    String PRE_HOST = "https://pre-api.example";
    String RELEASE_HOST = "https://api.example";

    String API = "/game-sdk/api";
    String CHANNEL = "user/firstPlatform";
    String LOGIN = "user/loginUser";
    String ADCONFIG = "app/coldStart";
    String ADLIST = "ad/v2/list";

}
