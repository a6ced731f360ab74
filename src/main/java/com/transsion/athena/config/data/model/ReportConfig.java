/*
 * Holds the reporting configuration: poll and throttle intervals, a default report URL with
 * per-tid overrides, paths, a delay range, a geo index and rate-limit counters. fromJson and
 * toJsonString save and restore it as JSON with short keys. shouldTrigger uses lastTriggerTime and
 * requestCount to allow at most a given number of requests per poll window, and resets both when a
 * new window starts. The counter is changed only through setRequestCount and resetLastTriggerTime.
 */
package com.transsion.athena.config.data.model;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.transsion.core.log.ObjectLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import athena.core.internal.util.NetworkCodes;

public class ReportConfig {
    /**
     * Length of the rate-limit window in shouldTrigger: 12 × 60 × 60 × 1000 = 43,200,000 ms. The
     * value -1 turns the limit off.
     */
    private long pollInterval = 12 * 60 * 60 * 1000L; // 12小时
    /**
     * 150 × 1000 = 150,000 ms. setThrottleInterval ignores values of zero or less, so this value
     * stays positive.
     */
    private long throttleInterval = 150 * 1000L; // 2分钟半
    private boolean once = true;
    private String reportUrl = "";
    private JSONObject tidUrls;
    private String deviceVersion;
    private String timeZone;
    private long configVersion = 0;
    /**
     * -1 means no trigger has been recorded yet, and shouldTrigger then always allows the request.
     */
    private long lastTriggerTime = -1;
    private int requestCount = 0;
    private boolean disabled = false;
    private List<String> paths = new ArrayList<>();
    /**
     * Kept parallel to paths and filled together with it in setPaths. The strings are encoded with
     * the platform default charset.
     */
    private List<byte[]> pathBytes = new ArrayList<>();

    /**
     * Inclusive bounds for randomDelay.
     */
    private Pair<Integer, Integer> delayRange = new Pair<>(3, 6);
    /**
     * Kept in the range 1 to 11 by setGeoIndex and fromJson, with 6 used for any value out of
     * range.
     */
    private int geoIndex = 6;

    public void setPaths(JSONArray paths) throws JSONException {
        // A null or empty array leaves the existing paths unchanged, so this method cannot clear
        // them.
        if (paths == null || paths.length() == 0) return;
        this.paths.clear();
        this.pathBytes.clear();
        for (int i = 0; i < paths.length(); i++) {
            this.paths.add(paths.getString(i));
            this.pathBytes.add(paths.getString(i).getBytes());
        }
    }

    public void setTidUrls(JSONObject tidUrls) {
        this.tidUrls = tidUrls;
    }

    public void setLastTriggerTime(long lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public void setThrottleInterval(long interval) {
        if (interval <= 0) return;
        this.throttleInterval = interval;
    }

    public void setConfigVersion(long configVersion) {
        this.configVersion = configVersion;
    }

    public long getThrottleInterval() {
        return throttleInterval;
    }

    public String getTimeZone() {
        // The fallback applies only when reading. toJsonString writes the raw field, which may be
        // null.
        return TextUtils.isEmpty(timeZone) ? "Asia/Shanghai" : timeZone;
    }

    public long getConfigVersion() {
        return configVersion;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isOnce() {
        return once;
    }

    /**
     * Returns a JSONObject, or null if building it fails. Null values such as tidUrls, ddv or tz
     * are dropped by put, and fromJson reads those keys as optional.
     */
    public JSONObject toJsonString() {
        try {
            JSONArray array = new JSONArray();
            for (String path : paths) {
                array.put(path);
            }
            return new JSONObject()
                    .put("pd", pollInterval)
                    .put("th", throttleInterval)
                    .put("once", once)
                    .put("url", reportUrl)
                    .put("tidUrls", tidUrls)
                    .put("version", configVersion)
                    .put("npt", lastTriggerTime)
                    .put("rt", requestCount)
                    .put("dd", disabled)
                    .put("ddv", deviceVersion)
                    .put("p", array)
                    .put("tz", timeZone)
                    .put("geo", geoIndex)
                    .put("delays", delayRange.first + "," + delayRange.second);
        } catch (Exception e) {
            NetworkCodes.logger.e(Log.getStackTraceString(e));
            return null;
        }
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int randomDelay() {
        try {
            int start = delayRange.first;
            int end = delayRange.second;
            ObjectLogUtils log = NetworkCodes.logger;
            // Gives a value from start to end, inclusive. With 3 and 6, nextInt(4) returns 0 to 3,
            // giving 3 to 6. If end is less than start, say 5 and 2, the bound is -2, nextInt
            // throws, and 6 is returned.
            return start + new Random().nextInt(end - start + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<byte[]> getPathBytes() {
        return pathBytes;
    }

    public int getGeoIndex() {
        return geoIndex;
    }

    public void setReportUrl(String urlValue) {
        this.reportUrl = urlValue;
    }

    public void setGeoIndex(int geoIndex) {
        // Example: 0 or 12 become 6, and 11 stays 11.
        this.geoIndex = (geoIndex <= 0 || geoIndex >= 12) ? 6 : geoIndex;
    }

    public void resetLastTriggerTime(long lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
        // A new window starts with a count of zero.
        this.requestCount = 0;
    }

    public String getUrlForTid(long tid) {
        String tidKey = String.valueOf(tid);
        String url = null;
        if (tidUrls != null && tidUrls.has(tidKey)) {
            try {
                url = tidUrls.getString(tidKey);
            } catch (Exception e) {
                NetworkCodes.logger.e(Log.getStackTraceString(e));
            }
        }
        // Falls back to reportUrl when tidUrls is null, has no entry for the tid, holds an empty
        // entry, or the read fails.
        return TextUtils.isEmpty(url) ? reportUrl : url;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDelayRange(int min, int max) {
        this.delayRange = new Pair<>(min, max);
    }

    /**
     * 校验时间间隔，在间隔之内最多允许maxRequests个请求，间隔时间到后重置，重新计数
     *
     */
    public boolean shouldTrigger(int maxRequests) {
        // This method only reads requestCount and never increments it, so the caller must record
        // requests through setRequestCount.
        if (lastTriggerTime == -1 || pollInterval == -1) return true;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - this.lastTriggerTime;

        // Example: window 43,200,000, last trigger 1,000,000, now 44,300,000 gives a difference of
        // 43,300,000, so the window resets and the request is allowed. A clock that moved back by
        // less than the window denies the request.
        if (Math.abs(timeDiff) >= pollInterval) {
            resetLastTriggerTime(currentTime);
            return true;
        } else if (timeDiff < 0) {
            return false;
        }
        if (requestCount >= maxRequests) {
            return false;
        }
        return true;
    }

    public static ReportConfig fromJson(JSONObject json) {
        if (json != null) {
            try {
                ReportConfig globalConfig = new ReportConfig();
                // The keys pd, th, once, version, npt, rt and dd are required. If any is missing,
                // a JSONException is logged and null is returned.
                globalConfig.pollInterval = json.getLong("pd");
                globalConfig.throttleInterval = json.getLong("th");
                globalConfig.once = json.getBoolean("once");
                if (json.has("url")) {
                    globalConfig.reportUrl = json.getString("url");
                }
                if (json.has("tidUrls")) {
                    globalConfig.tidUrls = json.getJSONObject("tidUrls");
                }
                globalConfig.configVersion = json.getLong("version");
                globalConfig.lastTriggerTime = json.getLong("npt");
                globalConfig.requestCount = json.getInt("rt");
                globalConfig.disabled = json.getBoolean("dd");
                globalConfig.deviceVersion = json.optString("ddv", null);
                if (json.has("p")) {
                    JSONArray paths = json.getJSONArray("p");
                    globalConfig.setPaths(paths);
                }
                if (json.has("delays")) {
                    String delays = json.getString("delays");
                    // The value must be two comma-separated integers. For example, "3" yields one
                    // element, split[1] throws, and the whole config becomes null.
                    String[] split = delays.split(",");
                    int start = Integer.parseInt(split[0]);
                    int end = Integer.parseInt(split[1]);
                    globalConfig.delayRange = new Pair<>(start, end);
                }
                if (json.has("tz")) {
                    globalConfig.timeZone = json.getString("tz");
                }
                int geoIndex = json.optInt("geo", 6);
                // Applies the same clamp as setGeoIndex, so a stored 0 or 12 comes back as 6.
                globalConfig.geoIndex = (geoIndex > 0 && geoIndex < 12) ? geoIndex : 6;
                return globalConfig;
            } catch (Exception e) {
                NetworkCodes.logger.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
