/*
 * Helpers for the String-to-String parameter maps that events carry: measuring their byte size,
 * dropping non-string entries, and converting to and from JSON. countBytes and the two map-to-JSON
 * methods return 0 or null for a null or empty map, so a report built from an empty map leaves its
 * field null.
 */
package com.vivo.vcodeimpl.util;

import android.text.TextUtils;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map的工具类
 */
public class MapUtils {
    private static final String TAG = RuleUtil.genTag(MapUtils.class);

    /**
     * 计算Map的总长度
     *
     * @param map 待计算参数
     * @return 计算结果
     */
    public static int countBytes(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return 0;
        }

        int bytes = 0;
        // Byte lengths use the platform default charset; null or empty keys and values add
        // nothing. Example: {"ab":"cd", "e":""} counts 2 + 2 + 1 = 5.
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                bytes += key.getBytes().length;
            }
            String value = map.get(key);
            if (!TextUtils.isEmpty(value)) {
                bytes += value.getBytes().length;
            }
        }

        return bytes;
    }

    /**
     * 清除非法参数
     *
     * @param fromParams 待处理参数
     * @return 返回合法参数
     */
    public static Map<String, String> sanitizeParams(String moduleId, String moduleEvent, Map<String, String> fromParams) {
        // Returns a new map of the valid entries; invalid entries are also removed from fromParams
        // itself through the iterator. A null fromParams throws.
        Map<String, String> realParams = new HashMap<>();
        Iterator<String> keyIterator = fromParams.keySet().iterator();
        while (keyIterator.hasNext()) {
            Object keyObject = keyIterator.next();
            // Null keys are skipped: they are neither copied nor removed from fromParams.
            if (keyObject == null) {
                continue;
            }
            // Catches raw-typed maps whose keys are not Strings despite the generic type; each
            // such entry is reported with code 1 and the event name.
            if (!(keyObject instanceof String)) {
                LogUtil.w(TAG, " param is no string , remove");
                QualityManager.getInstance().onParamFailedArray(moduleId, 1, new String[]{moduleEvent});
                keyIterator.remove();
                continue;
            }

            String key = (String) keyObject;
            // Keys starting with __vcode_ are neither copied nor removed, so they are missing from
            // the result but stay in fromParams.
            if (key.startsWith("__vcode_")) {
                continue;
            }

            Object valueObject = fromParams.get(key);
            // A null value also fails this test, so keys mapped to null are removed and reported
            // too.
            if (!(valueObject instanceof String)) {
                LogUtil.w(TAG, " param is no string , remove");
                QualityManager.getInstance().onParamFailedArray(moduleId, 1, new String[]{moduleEvent});
                keyIterator.remove();
                continue;
            }

            realParams.put(key, (String) valueObject);
        }
        return realParams;
    }

    /**
     * Json格式化为Map
     *
     * @param json 待格式化的Json格式字符串
     * @return 格式化的Map
     */
    public static Map<String, String> jsonToMap(String json) {
        // The literal text null, in any letter case, is treated like empty input.
        if (TextUtils.isEmpty(json) || "null".equalsIgnoreCase(json)) {
            return null;
        }
        Map<String, String> map;
        try {
            JSONObject jsonObject = new JSONObject(json);
            map = jsonToMap(jsonObject);
        } catch (JSONException e) {
            LogUtil.w(TAG, "JsonToMap parse json error!");
            return null;
        }
        return map;
    }

    /**
     * Json格式化为Map
     *
     * @param json 待格式化的Json对象
     * @return 格式化的Map
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();

        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()) {
            String key;
            try {
                // Each value is read with getString; if a lookup throws, that key is logged and
                // skipped and the other keys are kept.
                key = String.valueOf(iterator.next());
                map.put(key, json.getString(key));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Map格式转Json
     *
     * @param map 待转换Map
     * @return Json格式的数据
     */
    public static String mapToJson(Map<String, String> map) {
        // An empty map gives null rather than "{}", which leaves an event's params field null.
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return FastJsonUtils.toJsonString(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
            return null;
        }
    }

    /**
     * Map格式转Json
     *
     * @param map 待转换Map
     * @return Json格式的数据
     */
    public static JSONObject mapToJsonObject(Map<String, String> map) {
        // Same empty-input rule as mapToJson: null instead of an empty JSONObject.
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return new JSONObject(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
            return null;
        }
    }

    /**
     * 从Map中取值
     *
     * @param map   源map
     * @param key   key值
     * @param value key对应的value值
     * @param <T>   key值类型
     * @param <P>   value值类型
     * @return key对应的value值（如果key没有对应的value, 返回value作为默认值）
     */
    public static <T, P> P getOrDefault(Map<T, ? extends P> map, T key, P value) {
        // A null map and a key mapped to null both return the default, e.g. {a=null} with key a
        // and default x gives x.
        if (map == null) {
            return value;
        }

        P result = map.get(key);
        return result == null ? value : result;
    }
}
