/*
 * Describes one backup module: its package, id, name, description, support code and business tag.
 * toJson also writes the timeout, the minimum whole version and any denied permissions. The nested
 * Builder is the only way to set moduleId, because its setter is private. isValid checks the
 * fields that must be present.
 */
package com.evmerel.cloud.backupsdk.module;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    private String pkgName;
    private int moduleId;
    private long backupTimeout;
    private String moduleName;
    private int supportCode;
    private String moduleDes;
    private String bizTag;
    private int minWholeVersion;
    private String[] deniedPermissions;

    public static class Builder {
        /**
         * The instance is created when the Builder is, and every builder call mutates it; build
         * hands out that same object.
         */
        private final ModuleInfo mInfo = new ModuleInfo();

        public ModuleInfo build() {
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

        public Builder pkgName(String name) {
            mInfo.setPkgName(name);
            return this;
        }

        public Builder bizTag(String biz) {
            mInfo.setBizTag(biz);
            return this;
        }
    }

    /**
     * Private, so outside this class the id can only be set through Builder.moduleId.
     */
    private void setModuleId(int id) {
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

    public void setPkgName(String pkg) {
        pkgName = pkg;
    }

    public void setBizTag(String biz) {
        bizTag = biz;
    }

    /**
     * supportCode only has to be nonzero, so negative values pass, while moduleId must be strictly
     * positive. TextUtils.isEmpty treats null and "" alike for the three strings.
     */
    public boolean isValid() {
        return moduleId > 0 && supportCode != 0 && !TextUtils.isEmpty(pkgName)
                && !TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(bizTag);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mModuleId", moduleId);
        json.put("mModuleName", moduleName);
        json.put("mModuleDes", moduleDes);
        json.put("mSupportCode", supportCode);
        json.put("mPkgName", pkgName);
        json.put("mMinWholeVersion", minWholeVersion);
        json.put("mBizTag", bizTag);
        json.put("mBackupTimeout", backupTimeout);

        // The key is written only for a non-null, non-empty array. Null or empty entries are
        // dropped, so an array holding only "" produces an empty JSON array under the key.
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
