/*
 * Groups tid configs under one URL, opcode, priority, dimension and version, and tracks rate-limit
 * state the same way ReportConfig does. Here the window length is passed to checkTriggerLimit. The
 * lookups scan the copy-on-write tid list, so they run on a snapshot while addTidConfig appends.
 * toJsonString and fromJson save only the scalar state, not the tid list or the priority.
 */
package com.transsion.athena.config.data.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import athena.core.internal.util.NetworkCodes;

public class TidGroupConfig {
    private long version;
    private int requestCount = 0;
    private long lastTriggerTime = -1;
    private String url;
    private int priority;
    private String opcode;
    private int dimension;
    /**
     * Copy-on-write, so the loops in findByEvent and findByTid do not throw when another thread
     * adds a config. This list is never serialized.
     */
    private List<TidConfigBean> tidConfigs = new CopyOnWriteArrayList<>();

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * A linear scan that returns the first match. TextUtils.equals treats two nulls as equal, so a
     * null name matches a bean whose event is null.
     */
    public TidConfigBean findByEvent(String eventName) {
        for (TidConfigBean tidConfig : tidConfigs) {
            if (TextUtils.equals(tidConfig.getEvent(), eventName)) {
                return tidConfig;
            }
        }
        return null;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 只取第一条tid的值
     *
     */
    public long getFirstTidValue() {
        // Returns 0 when the list is empty, so 0 cannot be told apart from a real tid value of 0.
        if (CollectionUtils.isEmpty(tidConfigs)) return 0;
        return tidConfigs.get(0).getTidConfig().getValue();
    }

    public List<TidConfigBean> getTidConfigs() {
        return tidConfigs;
    }

    public long getVersion() {
        return version;
    }

    public boolean isTidConfigsEmpty() {
        return CollectionUtils.isEmpty(tidConfigs);
    }

    /**
     * tidConfigs and priority are not written, so a config restored by fromJson has an empty list
     * and a priority of 0.
     */
    public String toJsonString() {
        try {
            return new JSONObject()
                    .put("npt", lastTriggerTime)
                    .put("rt", requestCount)
                    .put("ver", version)
                    .put("dim", dimension)
                    .put("url", url)
                    .put("opcode", opcode)
                    .toString();
        } catch (Exception e) {
            NetworkCodes.logger.e(Log.getStackTraceString(e));
        }
        return null;
    }

    public int getPriority() {
        return priority;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addTidConfig(TidConfigBean config) {
        tidConfigs.add(config);
    }

    public int getDimension() {
        return dimension;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public TidConfigBean findByTid(long tid) {
        for (TidConfigBean tidBean : tidConfigs) {
            if (tidBean.getTid() == tid) {
                return tidBean;
            }
        }
        return null;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
    public void resetTriggerTime(long lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
        this.requestCount = 0;
    }

    /**
     * 校验时间间隔，在间隔之内最多允许maxRequests个请求，间隔时间到后重置，重新计数
     *
     */
    public boolean checkTriggerLimit(long interval, int maxRequests) {
        // A value of -1 for either the last trigger time or the interval skips the limit entirely.
        if (lastTriggerTime == -1 || interval == -1) return true;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - this.lastTriggerTime;

        // abs also resets when the clock has moved back by at least interval. Example: interval
        // 60000, last 1000, now 70000 gives a diff of 69000, so the counter resets and the request
        // is allowed.
        if (Math.abs(timeDiff) >= interval) {
            resetTriggerTime(currentTime);
            return true;
        } else if (timeDiff < 0) {
            // The request is denied while the clock is behind the last trigger by less than the
            // interval. The counter is read here but only changed through setRequestCount or
            // resetTriggerTime.
            return false;
        }
        if (requestCount >= maxRequests) {
            return false;
        }
        return true;
    }

    public static TidGroupConfig fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                TidGroupConfig config = new TidGroupConfig();
                // npt, rt and ver are required, and a missing one logs the error and returns null.
                // A missing dim defaults to 0, and a missing url or opcode becomes an empty
                // string.
                config.lastTriggerTime = json.getLong("npt");
                config.requestCount = json.getInt("rt");
                config.version = json.getLong("ver");
                config.dimension = json.optInt("dim");
                config.url = json.optString("url");
                config.opcode = json.optString("opcode");
                return config;
            } catch (Exception e) {
                NetworkCodes.logger.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
