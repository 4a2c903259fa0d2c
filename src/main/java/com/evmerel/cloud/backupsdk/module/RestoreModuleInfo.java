/*
 * Describes one module for restore. It mirrors the backup-side module record but has no package
 * name or business tag, and writes mRestoreTimeout instead of a backup timeout. The Builder sets
 * id, name, description, support code and denied permissions on one instance, and toJson
 * serialises them with m-prefixed keys.
 */
package com.evmerel.cloud.backupsdk.module;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreModuleInfo {
    private int moduleId;
    private long restoreTimeout;
    private String moduleName;
    private int supportCode;
    private String moduleDes;
    private int minWholeVersion;
    private String[] deniedPermissions;

    public static class Builder {
        private final RestoreModuleInfo mInfo;

        public Builder() {
            mInfo = new RestoreModuleInfo();
        }

        /**
         * Returns the builder's own instance, so later builder calls still change it.
         */
        public RestoreModuleInfo build() {
            return mInfo;
        }

        public Builder moduleId(int id) {
            mInfo.setModuleId(id);
            return this;
        }

        public Builder moduleName(String name) {
            mInfo.setModuleName(name);
            return this;
        }

        public Builder moduleDes(String des) {
            mInfo.setModuleDes(des);
            return this;
        }

        public Builder supportCode(int support) {
            mInfo.setSupportCode(support);
            return this;
        }

        public Builder deniedPermissions(String[] permissions) {
            mInfo.setDeniedPermissions(permissions);
            return this;
        }
    }

    public RestoreModuleInfo() {

    }

    public void setModuleId(int id) {
        moduleId = id;
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public void setModuleDes(String des) {
        moduleDes = des;
    }

    public void setSupportCode(int support) {
        supportCode = support;
    }

    public void setDeniedPermissions(String[] permissions) {
        // The array reference is stored directly, so later edits to the caller's array show up in
        // toJson.
        deniedPermissions = permissions;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mModuleId", moduleId);
        json.put("mModuleName", moduleName);
        json.put("mModuleDes", moduleDes);
        json.put("mSupportCode", supportCode);
        json.put("mMinWholeVersion", minWholeVersion);
        json.put("mRestoreTimeout", restoreTimeout);
        // mDeniedPermissions appears only for a non-null, non-empty array, and null or empty
        // strings inside it are skipped.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            JSONArray jsonWithDeniedPermission = new JSONArray();
            for (String permission : deniedPermissions) {
                if(!TextUtils.isEmpty(permission)){
                    jsonWithDeniedPermission.put(permission);
                }
            }
            json.put("mDeniedPermissions", jsonWithDeniedPermission);
        }
        return json;
    }
}
