/*
 * Converts a pair of float range bounds to and from a JSON object string keyed by LOW and HIGH.
 * The two getters delegate to getValue, which parses the whole string on every call and narrows
 * the stored double to float. Any JSONException, such as malformed text or a missing key, becomes
 * an unchecked IllegalArgumentException.
 */
package com.callezo.android.rangebarpreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the value of a RangeBarPreferenceCompat: a JSON string holding the low and high
 * values, for example {"low":30,"high":80}.
 */
public class RangeBarHelper {
    public static final String LOW = "low";
    public static final String HIGH = "high";

    public static String toJsonString(float low, float high) {
        try {
            // JSONObject.put rejects NaN and infinite numbers, so such a bound ends in
            // IllegalArgumentException here.
            return new JSONObject().put(LOW, low).put(HIGH, high).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static float getLowValueFromJsonString(String json) {
        return getValue(json, LOW);
    }

    public static float getHighValueFromJsonString(String json) {
        return getValue(json, HIGH);
    }

    public static float getValue(String json, String key) {
        try {
            return (float) new JSONObject(json).getDouble(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a range value: " + json, e);
        }
    }
}
