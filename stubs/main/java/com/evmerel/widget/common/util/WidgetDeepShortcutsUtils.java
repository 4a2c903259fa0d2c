/*
 * Stand-in for the vendor launcher SDK's com.evmerel.widget.common.util.WidgetDeepShortcutsUtils:
 * writes a widget's long-press entries as the JSON text the launcher reads, an array of objects
 * with id, label, component (flattened), action and value.
 */
package com.evmerel.widget.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WidgetDeepShortcutsUtils {
    public static String buildDeepShortcut(List<WidgetDeepShortcutInfo> infos) {
        JSONArray array = new JSONArray();
        try {
            for (WidgetDeepShortcutInfo info : infos) {
                JSONObject item = new JSONObject();
                item.put("id", info.id);
                item.put("label", info.label);
                if (info.componentName != null) {
                    item.put("component", info.componentName.flattenToString());
                }
                item.put("action", info.action);
                item.put("value", info.value);
                array.put(item);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }
}
