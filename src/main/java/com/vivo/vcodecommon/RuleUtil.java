package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log tags and the rules every module id, event id and data payload must meet before the SDK
 * takes it.
 */
public final class RuleUtil {
    private static final String TAG_PREFIX = "VCode/";
    /**
     * Module ids are letters and digits only, e.g. "A520"; cache file names split on "_" to find
     * the module id again, so an id must not hold one.
     */
    private static final Pattern MODULE_ID = Pattern.compile("^[A-Za-z0-9]{1,32}$");
    /**
     * Event ids are the module id and numbers joined by "|", e.g. "A520|1|1|10" or "A520|10002".
     */
    private static final Pattern EVENT_ID = Pattern.compile("^[A-Za-z0-9_|.\\-]{1,128}$");
    /**
     * 1024 * 1024 = 1,048,576 bytes. A payload of exactly that size is still legal.
     */
    private static final int MAX_DATA_SIZE = 1024 * 1024;

    private RuleUtil() {
    }

    public static String genTag(Class<?> cls) {
        return genTag(cls.getSimpleName());
    }

    public static String genTag(String name) {
        return TAG_PREFIX + name;
    }

    public static boolean isLegalModuleId(String moduleId) {
        // Null is simply illegal and does not throw. matches() needs the whole id to fit, so "A5
        // 20" or a 33-character id fails.
        return moduleId != null && MODULE_ID.matcher(moduleId).matches();
    }

    public static boolean isLegalEventId(String eventId) {
        // Up to 128 characters of letters, digits, _, |, . and -. Null fails.
        return eventId != null && EVENT_ID.matcher(eventId).matches();
    }

    /**
     * len must be positive, no more than the array holds, and at most 1 MiB.
     */
    public static boolean isLegalDataSize(byte[] data, int len) {
        // len lets a caller pass a buffer longer than its content: len 10 of a 4096-byte array is
        // legal, but len 0 is not.
        return data != null && len > 0 && len <= data.length && len <= MAX_DATA_SIZE;
    }

    /**
     * Parses a JSON object text into a map of its values as strings; null when it does not parse.
     */
    public static HashMap<String, String> toMap(String tag, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their text.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (JSONException e) {
            // Only JSONException is caught. The caller's tag names the failure in the log.
            LogUtil.e(tag, "toMap parse error: " + e.getMessage());
            return null;
        }
    }
}
