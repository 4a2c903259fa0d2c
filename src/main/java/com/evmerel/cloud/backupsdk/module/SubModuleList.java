/*
 * Wraps a list of ModuleInfo and serialises it as a JSON array of each module's toJson under
 * mSubModuleList.
 */
package com.evmerel.cloud.backupsdk.module;

import java.util.List;

import com.evmerel.cloud.backupsdk.util.CollectionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubModuleList {
    private List<ModuleInfo> modules;

    public SubModuleList() {
    }

    public void setModules(List<ModuleInfo> list) {
        modules = list;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // When CollectionUtil reports the list empty, an object with no mSubModuleList key is
        // returned.
        if (CollectionUtil.isEmpty(modules)) {
            return json;
        }
        JSONArray modulesJsonArray = new JSONArray();
        for (ModuleInfo module : modules) {
            // Null entries are skipped, so the array may be shorter than the list.
            if (module != null) {
                modulesJsonArray.put(module.toJson());
            }
        }
        json.put("mSubModuleList", modulesJsonArray);
        return json;
    }
}
