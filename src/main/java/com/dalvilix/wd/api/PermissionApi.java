package com.dalvilix.wd.api;

/** A part of SdkApi; nothing calls its members yet. */
public interface PermissionApi {
}
