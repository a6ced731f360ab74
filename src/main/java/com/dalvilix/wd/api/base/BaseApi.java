package com.dalvilix.wd.api.base;

/** A part of SdkApi; nothing calls its members yet. */
public interface BaseApi {
}
