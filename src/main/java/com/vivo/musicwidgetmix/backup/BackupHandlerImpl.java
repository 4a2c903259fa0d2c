/*
 * Serves this widget's settings to a backup transport as one JSON blob, and applies such a blob
 * back on restore. On backup, setListener announces a single module and sendObject describes it.
 * setProgressListener then gathers the current settings into backupData, and read hands that array
 * out in chunks, with restorePosition as the cursor. On restore, requestInfo checks the stored
 * resolve version, addProgressListener opens restoreStream and write appends the incoming bytes.
 * removeProgressListener then decodes the bytes as UTF-8 and passes them to applyBackupData, which
 * writes the settings on a thread-pool task.
 */
package com.vivo.musicwidgetmix.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmerel.cloud.backupsdk.module.ModuleInfo;
import com.evmerel.cloud.backupsdk.api.ListCallback;
import com.evmerel.cloud.backupsdk.api.ItemCallback;
import com.evmerel.cloud.backupsdk.api.Transport;
import com.evmerel.cloud.backupsdk.api.Done;
import com.evmerel.cloud.backupsdk.api.ResultHandler;
import com.evmerel.cloud.backupsdk.api.ProgressCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most callbacks compare their module id with moduleId, but sendList, sendAck and requestInfo
 * answer whatever id they get.
 */
public class BackupHandlerImpl implements Transport {
    private static final String TAG = "BackupHandlerImpl";

    /**
     * 功能备份时需要的相关变量
     */
    private byte[] backupData;
    /**
     * Parsed from a string resource in the constructor. If parsing fails it keeps its default 0,
     * and that value is then announced and matched like any other.
     */
    private int moduleId;
    private String bizTag;
    /**
     * Serves as the read cursor into backupData during backup. read resets it to 0 when it reaches
     * the end or fails, so the next backup starts from the beginning.
     */
    private int restorePosition;

    /**
     * Collects restore bytes between addProgressListener and removeProgressListener, and is set
     * back to null once its contents are applied.
     */
    private ByteArrayOutputStream restoreStream;

    private final Context context;

    /**
     * Reused across backups. buildBackupData overwrites the same five keys each time, so values
     * from an earlier backup do not linger.
     */
    private HashMap<String, String> settingsMap = new HashMap<>();

    public BackupHandlerImpl(Context context) {
        // Keeps the application context, so the handler does not hold on to whatever context was
        // passed in.
        this.context = context.getApplicationContext();
        try {
            moduleId = Integer.parseInt(this.context.getString(R.string.back_up_module_id));
        } catch (Exception e) {
            LogUtils.info(TAG, "number format error :" + e.toString());
        }
        bizTag = this.context.getString(R.string.back_up_biz_tag);
    }

    @Override
    public void setListener(ListCallback listCallback) {
        // Announces exactly one module with support code 1, built from the id and tag read in the
        // constructor.
        ArrayList<ModuleInfo> moduleInfo = new ArrayList<>();
        moduleInfo.add(new ModuleInfo.Builder()
                .moduleId(moduleId)
                .bizTag(bizTag)
                .moduleName(context.getString(R.string.app_name))
                .supportCode(1)
                .pkgName(context.getPackageName())
                .moduleDes(context.getString(R.string.launcher_musicwidgetmix_description))
                .build());
        listCallback.onItems(moduleInfo);
    }

    @Override
    public void sendObject(int i, ItemCallback itemCallback) {
        // A fresh 1024-byte array makes dataSize below report 1024. setProgressListener later
        // replaces it with the settings JSON.
        backupData = new byte[1024];
        com.evmerel.cloud.backupsdk.info.DataInfo dataInfo = null;
        // For an unknown id dataInfo stays null, and the callback receives null.
        if (i == moduleId) {
            // Resolve version 1000 is stored with the backup, and requestInfo later compares its
            // own 1000 against this value.
            com.evmerel.cloud.backupsdk.info.BackupEnvInfo backupEnvInfo = new com.evmerel.cloud.backupsdk.info.BackupEnvInfo.Builder()
                    .resolveVersion(1000)
                    .build();
            dataInfo = new com.evmerel.cloud.backupsdk.info.DataInfo.Builder()
                    .moduleId(i)
                    .hasAttachment(false)
                    .dataCount(1)
                    .dataSize((long) backupData.length)
                    .compatInfo(backupEnvInfo)
                    .build();
        }
        itemCallback.onItem(dataInfo);
    }

    @Override
    public void setProgressListener(int i, ProgressCallback progressCallback) {
        LogUtils.debug(TAG, "moduleId = " + i);
        if (i == moduleId) {
            // read only streams what backupData holds, so this step has to come before the read
            // calls; otherwise read would serve the 1024-byte zero array from sendObject.
            backupData = buildBackupData();
            LogUtils.debug(TAG, "getDataBytes = " + backupData.length);
        }
        // Progress 1 is reported for any id, including ids this handler does not own.
        progressCallback.onProgress(1);
    }

    @Override
    public void sendList(int moduleId, List<com.evmerel.cloud.backupsdk.info.AttachmentInfo> list, Done done) {
        // No attachments are produced, so completion is signalled immediately.
        done.onDone();
    }

    @Override
    public int read(int moduleId, byte[] b) throws IOException {
        if (moduleId == this.moduleId) {
            // Empty data is treated as a failure, and the cursor is reset so a retry starts at 0.
            if (backupData == null || backupData.length == 0) {
                LogUtils.warn(TAG, "onBackup no data bytes");
                restorePosition = 0;
                throw new IOException("onBackup fail, no data bytes");
            }

            // Reaching the end returns -1 and rewinds the cursor, so the call after the last chunk
            // marks the end of the stream.
            if (restorePosition >= backupData.length) {
                LogUtils.debug(TAG, "onBackup position is longer than data bytes");
                restorePosition = 0;
                return -1;
            }

            // The chunk size is capped by the caller's buffer and the data length, then trimmed to
            // what remains. With 2500 bytes and a 1024-byte buffer, the calls return 1024, 1024
            // and 452, leaving the cursor at 2500, and the fourth call returns -1.
            int readLength = Math.min(b.length, backupData.length);

            try {
                int remaining = backupData.length - restorePosition;
                if (remaining > 0 && remaining < readLength) {
                    readLength = remaining;
                } else if (remaining <= 0) {
                    return -1;
                }

                // Each chunk is copied to the start of b, so the caller must use the returned
                // count.
                System.arraycopy(backupData, restorePosition, b, 0, readLength);
                restorePosition += readLength;
                LogUtils.debug(TAG, moduleId + " onBackup length = " + readLength);
            } catch (Exception e) {
                LogUtils.error(TAG, "onBackup error: " + e.getMessage());
                restorePosition = 0;
                throw new IOException("onBackup exception", e);
            }

            return readLength;
        }
        // Other module ids read 0 bytes rather than end of stream.
        return 0;
    }

    @Override
    public void sendAck(int moduleId, com.evmerel.cloud.backupsdk.api.Marker marker) {
        // Acknowledges at once for any module id.
        marker.onAck();
    }

    /**
     * 收集设置并转换为json字节数组
     */
    private byte[] buildBackupData() {
        //把要回传的信息放到json中，返回一个byte数组
        // musicwidget_list_type_key
        settingsMap.put("musicwidget_list_type_key", DeviceSettingsUtils.getSettingsString(context, "musicwidget_list_type_key", null));
        //musicwidget_list_other_type_key
        settingsMap.put("musicwidget_list_other_type_key", DeviceSettingsUtils.getSettingsString(context, "musicwidget_list_other_type_key", null));
        //音乐锁屏开关
        settingsMap.put("music_lock_screen_switch", ((!AppUtils.isKeyguardWidgetMusicOff(context)) ? 1 : 0) + "");
        //样式设置
        settingsMap.put("easy_transfer_setting_style", new Gson().toJson(DeviceSettingsUtils.getSettingsStyleData(context)) + "");
        //音乐操作支持
        settingsMap.put("easy_transfer_support_music_tap", (BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), 32) ? 1 : 0) + "");

        // Every value is a string. The lock-screen entry is 1 when the keyguard music widget is
        // not off, and the tap entry is 1 when bit 32 of the support events is set. The style
        // entry is itself JSON text that applyBackupData parses again with org.json. By Gson's
        // default, a setting read as null is left out of the JSON, so restore sees null for that
        // key.
        byte[] combinedArray = new Gson().toJson(settingsMap).getBytes();
        return combinedArray;
    }

    @Override
    public void requestInfo(int moduleId, com.evmerel.cloud.backupsdk.info.DataInfo dataInfo, ResultHandler resultHandler) {
        // 与备份数据中的版本比较，判断是否支持恢复
        int resultCode = 1000;
        // A backup whose resolve version is above 1000 gets -1008. One written by sendObject,
        // which stores 1000, gets 1.
        if (resultCode < dataInfo.getCompatInfo().getResolveVersion()) {
            resultCode = -1008;
        } else {
            resultCode = 1;
        }

        // Built for whatever module id is passed in; the denied permission listed is the
        // record-permission statement string.
        resultHandler.onResult(new com.evmerel.cloud.backupsdk.module.RestoreModuleInfo.Builder()
                .moduleId(moduleId)
                .moduleName(context.getString(R.string.app_name))
                .supportCode(resultCode)
                .deniedPermissions(new String[]{context.getString(R.string.statement_permission_record)})
                .moduleDes(context.getString(R.string.launcher_musicwidgetmix_description))
                .build());
    }

    @Override
    public void addProgressListener(int i, ProgressCallback progressCallback) {
        // Starts a new buffer for each restore, dropping any bytes left from an earlier one.
        restoreStream = new ByteArrayOutputStream();
        progressCallback.onProgress(1);
    }

    @Override
    public void write(int moduleId, byte[] buffer, int offset, int count) throws IOException {
        if (moduleId == this.moduleId) {
            try {
                // The buffer is also created here when missing, so writes still succeed if
                // addProgressListener was not called.
                if (restoreStream == null) {
                    restoreStream = new ByteArrayOutputStream();
                }

                // A count of -1 is skipped rather than passed to the stream.
                if (count != -1) {
                    restoreStream.write(buffer, offset, count);
                }

            } catch (Exception e) {
                LogUtils.error(TAG, "onRestore error: " + e.getMessage());
                throw new IOException("onRestore exception", e);
            }
        }
    }

    @Override
    public void removeProgressListener(int i, ProgressCallback progressCallback) {
        //在恢复成功后，收到此回调，可以在此将暂存在字节数组中的数据保存到预置的路径下
        if (i == moduleId) {
            //在内存中输出 BO 对象转换字节数组
            if (restoreStream != null) {
                // The bytes are taken before closing, and the field is then cleared so the next
                // restore starts empty.
                byte[] restoreData = restoreStream.toByteArray();

                try {
                    restoreStream.close();
                } catch (IOException e) {
                    LogUtils.info(TAG, "onDataWriteAfterRestore error" + e.toString());
                }
                restoreStream = null;
                // applyBackupData returns at once and does the actual work on a pool thread.
                String data = new String(restoreData, StandardCharsets.UTF_8);
                LogUtils.debug(TAG, "restore content " + restoreData.length);
                applyBackupData(context, data);
                //restoreData 即为备份软件写到本地的功能数据，将此数据保存到功能自定义的地方
            } else {
                LogUtils.error(TAG, "onDataWriteAfterRestore: mRestoreDataBytesBos is null");
                // With nothing collected, progress 0 is reported, followed by the 1 below.
                progressCallback.onProgress(0);
            }
            progressCallback.onProgress(1);
        }
    }

    private void applyBackupData(Context context, final String data) {
        LogUtils.info(TAG, "backup== " + data);
        // An empty payload restores nothing.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // This catch only covers submitting the task. Exceptions thrown while the task runs on the
        // pool thread are not caught here; only the JSONException handled inside the task is
        // caught.
        try {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<String> playType = new ArrayList<>();
                    List<String> otherType = new ArrayList<>();
                    Gson gson = new Gson();
                    Type stringStringMap = new TypeToken<Map<String, String>>() {
                    }.getType();
                    // The payload is the flat string map written by buildBackupData; each list
                    // entry is itself JSON array text.
                    Map<String, String> map = gson.fromJson(data, stringStringMap);
                    //音乐播放器列表类型以及恢复
                    Type typeString = new TypeToken<List<String>>() {
                    }.getType();
                    // A missing key gives null from map.get, and Gson returns null for null input,
                    // so the lists handed to saveMusicLists may be null.
                    playType = (List<String>) gson.fromJson(map.get("musicwidget_list_type_key"), typeString);
                    otherType = (List<String>) gson.fromJson(map.get("musicwidget_list_other_type_key"), typeString);
                    //音乐锁屏开关
                    AppUtils.setKeyguardWidgetMusic(context, Integer.valueOf(map.get("music_lock_screen_switch")));
                    //音乐播放器列表恢复
                    AppListUtils.saveMusicLists(context, playType, otherType);
                    //样式设置
                    String settingDate = map.get("easy_transfer_setting_style");
                    LogUtils.info(TAG, "settingDate == " + settingDate);
                    // The style is rebuilt field by field from the nested JSON object rather than
                    // deserialized with Gson.
                    SteepMusicStyleData.StyleData settingStyle = new SteepMusicStyleData.StyleData();
                    if (settingDate != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(settingDate);
                            JSONObject customColor = jsonObject.getJSONObject("customColor");
                            int buytonSize = jsonObject.getInt("buttonSize");
                            int buytonStyle = jsonObject.getInt("buttonStyle");
                            settingStyle.setButtonSize(buytonSize);
                            settingStyle.setButtonStyle(buytonStyle);
                            // Colors come from customColor in every case except one: when
                            // isDefaultColor is true and the current play control type is not
                            // supported, six empty strings are stored instead.
                            settingStyle.setCustomColor(jsonObject.getBoolean("isDefaultColor") ? !BitUtils.isPlayControlSupported(MusicWidgetManager.getInstance().getPlayControlType()) ?
                                    new SteepMusicStyleData.MusicStyleColor("", "", "", "",
                                            "", "") : new SteepMusicStyleData.MusicStyleColor(
                                    customColor.getString("leftColor"),
                                    customColor.getString("rightColor"),
                                    customColor.getString("interColor"),
                                    customColor.getString("flipLeftColor"),
                                    customColor.getString("flipRightColor"),
                                    customColor.getString("flipInterColor")) :
                                    new SteepMusicStyleData.MusicStyleColor(
                                            customColor.getString("leftColor"),
                                            customColor.getString("rightColor"),
                                            customColor.getString("interColor"),
                                            customColor.getString("flipLeftColor"),
                                            customColor.getString("flipRightColor"),
                                            customColor.getString("flipInterColor")));

                            settingStyle.setDarkMode(jsonObject.getBoolean("isDarkMode"));
                            settingStyle.setDefaultColor(jsonObject.getBoolean("isDefaultColor"));
                            // Saved only when every field above parsed. A JSONException skips the
                            // save and is only logged.
                            DeviceSettingsUtils.saveStyleData(context, settingStyle);
                            LogUtils.info(TAG, "settingStyle == " + new Gson().toJson(settingStyle));

                        } catch (JSONException exception) {
                            LogUtils.info(TAG, "backup parse error:", exception);
                        }

                    }

                    //音乐操作支持
                    String supportEvent = map.get("easy_transfer_support_music_tap");
                    // An absent or empty tap value leaves the preference untouched.
                    if (supportEvent != null && !supportEvent.equals("")) {
                        // Tap support is kept only when the backup says 1 and this device supports
                        // play control. For example, a 1 restored on a device without play control
                        // stores false.
                        boolean isSupport = supportEvent.equals("1") && BitUtils.isPlayControlSupported(MusicWidgetManager.getInstance().getPlayControlType());
                        SharedPreferences preferences = context.getSharedPreferences("easy_transfer_support_music", Context.MODE_PRIVATE);
                        // easy_transfer_end is set to true whenever this entry is applied,
                        // whatever the support result.
                        preferences.edit().putBoolean("easy_transfer_is_support", isSupport).putBoolean("easy_transfer_end", true).apply();
                        LogUtils.info(TAG, "supportEvent == " + isSupport);
                    }


                }
            });

        } catch (Exception exception) {
            LogUtils.info(TAG, "backup error:", exception);
        }
    }
}
