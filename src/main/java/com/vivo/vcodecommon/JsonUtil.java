package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reading the SDK's beans back from their JSON text (the names FastJsonUtils writes).
 */
public final class JsonUtil {
    private static final String TAG = RuleUtil.genTag(JsonUtil.class);

    private JsonUtil() {
    }

    /**
     * Null for empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Uses the Gson of FastJsonUtils, so the names read are the ones written.
            return FastJsonUtils.GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "fromJson error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The bean's top-level fields as strings: plain values as their text, objects and arrays as
     * their JSON text. Null fields are left out.
     */
    public static Map<String, String> toMap(Object bean) {
        if (bean == null) {
            return null;
        }
        JsonElement tree = FastJsonUtils.GSON.toJsonTree(bean);
        // A bean that serializes to a primitive or an array has no fields to list, so the result
        // is null.
        if (!tree.isJsonObject()) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        JsonObject object = tree.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            // Primitives lose their JSON quoting: 5 gives "5" and the string "a" gives a. Nested
            // values keep their JSON text, e.g. {"k":"v"}.
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
