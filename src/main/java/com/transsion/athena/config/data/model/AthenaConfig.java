/*
 * Holds the SDK's reporting configuration: one global ReportConfig plus a list of per-group tid
 * configs. Only the global part goes through toJson and fromJson, so a parsed config starts with
 * an empty group list until setAppIdConfigs fills it. Group lookups, flattening and resets all
 * iterate that shared list.
 */
package com.transsion.athena.config.data.model;

import athena.sdk.core.util.Properties;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.crash.SdkException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AthenaConfig {
    private ReportConfig globalConfig = new ReportConfig();
    /**
     * A CopyOnWriteArrayList lets the loops below iterate a snapshot, so setAppIdConfigs running
     * on another thread cannot make them throw ConcurrentModificationException.
     */
    private List<TidGroupConfig> appIdConfigs = new CopyOnWriteArrayList<>();

    public List<TidGroupConfig> getAppIdConfigs() {
        return appIdConfigs;
    }

    public ReportConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Builds a new list on each call, concatenating every group's tid configs in group order.
     */
    public List<TidConfigBean> getTidConfigs() {
        List<TidConfigBean> configBeans = new ArrayList<>();
        for (TidGroupConfig appIdConfig : appIdConfigs) {
            configBeans.addAll(appIdConfig.getTidConfigs());
        }
        return configBeans;
    }

    /**
     * Zeroes every version and sets trigger times to -1, in the groups and in the global config
     * alike.
     */
    public void resetConfigs() {
        for (TidGroupConfig appIdConfig : appIdConfigs) {
            appIdConfig.setVersion(0L);
            appIdConfig.resetTriggerTime(-1L);
        }
        globalConfig.setConfigVersion(0L);
        globalConfig.setLastTriggerTime(-1L);
    }

    /**
     * Writes only global_config and returns an empty string if serialization throws.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("global_config", globalConfig.toJsonString());
            return jsonObject.toString();
        } catch (Exception e) {
            Properties.logger.e(Log.getStackTraceString(e));
            SdkException.record("toJSON", e);
        }

        return "";
    }

    /**
     * Returns null for empty input or any parse failure; if ReportConfig.fromJson yields null, the
     * default global config is kept.
     */
    public static AthenaConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            AthenaConfig config = new AthenaConfig();
            ReportConfig reportConfig = ReportConfig.fromJson(jsonObject.getJSONObject("global_config"));
            if (reportConfig != null) {
                config.globalConfig = reportConfig;
            }
            return config;
        } catch (Exception e) {
            Properties.logger.e(Log.getStackTraceString(e));
            SdkException.record("fromJSON", e);
            return null;
        }
    }

    /**
     * Replaces contents in place, so the list from getAppIdConfigs stays the same object, though a
     * reader between clear and addAll sees it empty.
     */
    public void setAppIdConfigs(List<TidGroupConfig> appIdConfigs) {
        this.appIdConfigs.clear();
        this.appIdConfigs.addAll(appIdConfigs);
    }

    public String getGlobalConfigValue(long serverTs) {
        return globalConfig.getUrlForTid(serverTs);
    }

    /**
     * Returns the first group with that exact priority, or null when none matches or the list is
     * empty.
     */
    public TidGroupConfig findAppIdConfig(int priority) {
        if (CollectionUtils.isNotEmpty(appIdConfigs)) {
            for (TidGroupConfig appIdConfig : appIdConfigs) {
                if (appIdConfig.getPriority() == priority) {
                    return appIdConfig;
                }
            }
        }
        return null;
    }
}
