/*
 * Null-tolerant readers for Android JSONObject fields. A blank key, a null root, or a missing or
 * JSON-null value gives null, false or the caller's default instead of an exception. JSONException
 * from a type mismatch is swallowed the same way. Integers and longs are read as text first and
 * then parsed.
 */
package com.evmerel.cloud.backupsdk.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil2 {

    /**
     * 根据指定字段名,从一个JsonObject里取出另一个JsonObject
     */
    public static JSONObject getJsonObject(String key, JSONObject root) {
        if (TextUtils.isEmpty(key) || root == null || root.isNull(key)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = root.getJSONObject(key);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 根据指定字段名,从一个JsonObject里取出String对象
     */
    public static String getString(String key, JSONObject root) {
        if (TextUtils.isEmpty(key) || root == null || root.isNull(key)) {
            return null;
        }
        String value = null;
        try {
            value = root.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /*boolean*/
    public static Boolean getBoolean(String key, JSONObject root) {
        if (TextUtils.isEmpty(key) || root == null || root.isNull(key)) {
            // A missing key, a null value and a non-boolean value all give false, so callers
            // cannot tell them apart from a stored false.
            return false;
        }
        Boolean value = false;
        try {
            value = root.getBoolean(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * 根据指定字段名,从一个JsonObject里取出整数值
     */
    public static int getInt(String key, JSONObject root, int defaultValue) {
        // Going through getString turns a numeric 42 into the text "42", which parses back to 42.
        // Text such as "4.5" or "abc" fails parseInt and returns defaultValue.
        String string = getString(key, root);
        return parseInt(string, defaultValue);
    }

    private static int parseInt(String string, int defaultValue) {
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }

        int result = defaultValue;

        try {
            result = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 根据指定字段名,从一个JsonObject里取出整数值
     */
    public static long getLong(String key, JSONObject root, long defaultValue) {
        String string = getString(key, root);
        return parseLong(string, defaultValue);
    }

    private static long parseLong(String string, long defaultValue) {
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }

        long result = defaultValue;
        try {
            result = Long.parseLong(string);
        } catch (Exception e) {
        }
        return result;
    }

}
