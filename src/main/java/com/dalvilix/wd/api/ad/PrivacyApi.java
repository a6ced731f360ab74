package com.dalvilix.wd.api.ad;

/** A part of SdkApi; nothing calls its members yet. */
public interface PrivacyApi {
}
