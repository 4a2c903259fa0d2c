/*
 * Holds one attachment's name, size, source path, download path and MD5 as read from JSON. Only
 * fromJson fills the fields, and toString reports them.
 */
package com.evmerel.cloud.backupsdk.info;

import com.evmerel.cloud.backupsdk.util.JsonUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentInfo {
    private String attachmentName; // 附件名字
    private long attachmentSize; // 附件大小
    private String attachmentAbsPath; // 附件绝对路径
    private String downloadAbsPath;
    private String md5;

    public String getAttachmentAbsPath() {
        return attachmentAbsPath;
    }

    public String getDownloadAbsPath() {
        return downloadAbsPath;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * A null json leaves every field unchanged. Returning this lets a new instance be created and
     * filled in one expression.
     */
    public AttachmentInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return this;
        }
        attachmentName = JsonUtil2.getString("mAttachmentName", json);
        attachmentAbsPath = JsonUtil2.getString("mAttachmentAbsPath", json);
        downloadAbsPath = JsonUtil2.getString("mDownloadAttachmentAbsPath", json);
        // The size is read with 0L passed as the fallback value.
        attachmentSize = JsonUtil2.getLong("mAttachmentSize", json, 0L);
        md5 = JsonUtil2.getString("mMD5", json);
        return this;
    }

    /**
     * Labels reuse the JSON key names, except that md5 is printed as mAttachmentMd5 rather than
     * under its key mMD5.
     */
    @Override
    public String toString() {
        return "AttachmentInfo{" +
                "mAttachmentName='" + attachmentName + '\'' +
                ", mAttachmentAbsPath='" + attachmentAbsPath + '\'' +
                ", mDownloadAttachmentAbsPath='" + downloadAbsPath + '\'' +
                ", mAttachmentSize=" + attachmentSize +
                ", mAttachmentMd5='" + md5 + '\'' +
                '}';
    }
}
