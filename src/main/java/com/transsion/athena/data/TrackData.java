package com.transsion.athena.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of one event. A field added with a type keeps it beside its value under "_types"
 * (1 = counted, 2 = kept as given).
 */
public class TrackData {
    private final JSONObject fields = new JSONObject();
    private final JSONObject types = new JSONObject();

    public TrackData add(String key, String value) {
        return put(key, value);
    }

    public TrackData add(String key, int value) {
        return put(key, value);
    }

    public TrackData add(String key, long value) {
        return put(key, value);
    }

    public TrackData add(String key, String value, int type) {
        putType(key, type);
        return put(key, value);
    }

    public TrackData add(String key, int value, int type) {
        putType(key, type);
        return put(key, value);
    }

    private TrackData put(String key, Object value) {
        try {
            fields.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
            // a null key is not stored
        }
        return this;
    }

    private void putType(String key, int type) {
        try {
            types.put(key, type);
        } catch (JSONException ignored) {
        }
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject(fields.toString());
            if (types.length() > 0) {
                json.put("_types", types);
            }
            return json.toString();
        } catch (JSONException e) {
            return fields.toString();
        }
    }
}
