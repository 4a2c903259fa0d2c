/*
 * Moves a small set of music widget settings between devices through the DataBackupRestore
 * callbacks. On the sending side, onInit in mode 4 turns the settings into JSON bytes, and onRead
 * hands them out in chunks. On the receiving side, onInit in mode 5 opens a byte buffer; onWrite
 * fills it and onWriteFinish saves the text to shared preferences. onRestore later reads that
 * saved text back, and setTransferValue applies it on a background thread. The stored preferences
 * entry is the only link between receiving and applying, so onWriteFinish must run before
 * onRestore for anything to be applied.
 */
package com.vivo.musicwidgetmix.easytransfer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestoreValue extends DataBackupRestore {
    private static final String TAG = "BackupRestoreValue";
    private static final String EASY_SHARED_APP_LIST = "easy_shared_app_list";
    private static final String APP_LIST = "app_list";
    /**
     * Created only in mode 5 of onInit; onWrite, onWriteFinish and onClose all rely on it.
     */
    private OutputStream outputStream;
    /**
     * Read offset into data; onInit resets it to 0 in mode 4 and each onRead call advances it.
     */
    private int position;
    /**
     * Serialized settings handed out by onRead; onInit sets it only in mode 4.
     */
    private byte[] data;

    /**
     * Last text received through onWrite, kept after it has been written to preferences.
     */
    private String mAppList;
    private Context context;

    private int mode;

    /**
     * Reused by every getTransferValue call; the same five keys are overwritten each time, so the
     * map never grows.
     */
    private HashMap<String, String> hashMap= new HashMap<>();

    public BackupRestoreValue() {
    }

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils.debug(TAG, "onInit() called with: mode = [" + mode + "]");
        this.mode = mode;
        this.context = context;
        // Only modes 4 and 5 do any setup; modes 0 to 3 are accepted with no work, and any other
        // mode makes onInit return false.
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4: // prepare the local settings to be read out
                LogUtils.debug(TAG, "transferValue::" + getTransferValue(context));
                // getBytes uses the platform default charset, the same one outputStream.toString
                // uses in onWriteFinish on the receiving side.
                data = getTransferValue(context).getBytes();
                position = 0;
                break;
            case 5: // collect the incoming settings
                outputStream = new ByteArrayOutputStream();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Builds a JSON object of five string values, which setTransferValue reads back by the same
     * keys. The two list settings go in as stored. The lock-screen switch is "0" when the keyguard
     * music widget is off and "1" otherwise. The style data goes in as its Gson JSON. The tap
     * entry is "1" or "0" depending on whether flag 32 is set in the manager's supported events.
     */
    private String getTransferValue(Context context){
        hashMap.put("musicwidget_list_type_key",
                DeviceSettingsUtils.getSettingsString(context, "musicwidget_list_type_key", null));
        hashMap.put("musicwidget_list_other_type_key",
                DeviceSettingsUtils.getSettingsString(context, "musicwidget_list_other_type_key", null));
        hashMap.put("music_lock_screen_switch",
                (AppUtils.isKeyguardWidgetMusicOff(context) ? 0 : 1)
                        +"");
        // setTransferValue parses this JSON by the names buttonSize, buttonStyle, isDefaultColor,
        // isDarkMode and customColor, so the serialized style data must carry those names.
        String value=new Gson().toJson(DeviceSettingsUtils.getSettingsStyleData(context));
        hashMap.put("easy_transfer_setting_style",
                value+"");
        hashMap.put("easy_transfer_support_music_tap",
                (BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(),
                        32) ? 1 : 0)
                        +"");
        return new Gson().toJson(hashMap);
    }

    /**
     * Returns at once on an empty value. Otherwise all parsing and saving happens on a
     * ThreadPoolManager thread, so the caller returns before any setting is saved.
     */
    private void setTransferValue(Context context, String value){
        LogUtils.debug(TAG, "setTransferValue== " + value);

        if(StringUtils.isEmpty(value)){
            return;
        }

       try {
           ThreadPoolManager.getInstance().execute(new Runnable() {
               @Override
               public void run() {
                   // A runtime failure here is logged by the catch at the end of the runnable and
                   // skips every later step. For example, a missing or non-numeric
                   // music_lock_screen_switch makes Integer.valueOf throw.
                   try {

                   Gson gson=new Gson();
                   Map<String,String> map= gson.fromJson(value, new TypeToken<Map<String, String>>() {
                   }.getType());

                   List<String> listType=new ArrayList<>();
                   // The list values are themselves JSON arrays stored as strings, so they are
                   // parsed a second time; the parse result replaces the empty list created just
                   // above.
                   listType=gson.fromJson(map.get("musicwidget_list_type_key"), new TypeToken<List<String>>() {
                   }.getType());

                   List<String> otherListType=new ArrayList<>();
                   otherListType=gson.fromJson(map.get("musicwidget_list_other_type_key"), new TypeToken<List<String>>() {
                   }.getType());

                   // Applied before the lists and the style, so a failure here leaves all of them
                   // unsaved.
                   AppUtils.setKeyguardWidgetMusic(context,
                           Integer.valueOf(map.get("music_lock_screen_switch")));

                   AppListUtils.saveMusicLists(context,
                           listType,
                           otherListType);


                   String settingDate=map.get("easy_transfer_setting_style");
                   LogUtils.debug(TAG, "settingDate == " + settingDate);

                   SteepMusicStyleData.StyleData settingStyle = new SteepMusicStyleData.StyleData();
                   // Without a style entry the saved style is left as it is. A JSONException from
                   // a missing key is logged below and skips only the style; the tap flag still
                   // runs.
                   if (settingDate != null) {
                       try {
                           JSONObject jsonObject = new JSONObject(settingDate);
                           JSONObject jsonObjectColor = jsonObject.getJSONObject("customColor");
                           settingStyle.setButtonSize(jsonObject.getInt("buttonSize"));
                           settingStyle.setButtonStyle(jsonObject.getInt("buttonStyle"));
                           // Colors come from the JSON when isDefaultColor is false, or when it is
                           // true and the current play-control type is supported; a default color
                           // on an unsupported play-control type gets six empty strings.
                           settingStyle.setCustomColor(jsonObject.getBoolean("isDefaultColor") ?
                                   BitUtils.isPlayControlSupported(MusicWidgetManager.getInstance().getPlayControlType()) ? new SteepMusicStyleData.MusicStyleColor(jsonObjectColor.getString("leftColor"),
                                           jsonObjectColor.getString("rightColor"),
                                           jsonObjectColor.getString("interColor"),
                                           jsonObjectColor.getString("flipLeftColor"),
                                           jsonObjectColor.getString("flipRightColor"),
                                           jsonObjectColor.getString("flipInterColor")) : new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", "")
                                   : new SteepMusicStyleData.MusicStyleColor(jsonObjectColor.getString("leftColor"),
                                           jsonObjectColor.getString("rightColor"),
                                           jsonObjectColor.getString("interColor"),
                                           jsonObjectColor.getString("flipLeftColor"),
                                           jsonObjectColor.getString("flipRightColor"),
                                           jsonObjectColor.getString("flipInterColor")));
                           settingStyle.setDarkMode(jsonObject.getBoolean("isDarkMode"));
                           settingStyle.setDefaultColor(jsonObject.getBoolean("isDefaultColor"));
                           DeviceSettingsUtils.saveStyleData(context, settingStyle);
                           LogUtils.debug(TAG, "settingStyle == " + gson.toJson(settingStyle));
                       } catch (JSONException e) {
                           LogUtils.debug(TAG, "setTransferValue parse error:", e);
                       }
                   }

                   String supportMusic = map.get("easy_transfer_support_music_tap");
                   // An absent or empty entry leaves these preferences untouched. The stored
                   // support flag is true only when the sender sent "1" and this device's
                   // play-control type is supported: "1" with an unsupported type stores false.
                   // easy_transfer_end is set to true either way.
                   if (supportMusic != null && !supportMusic.equals("")) {
                       boolean supportEvent = supportMusic.equals("1") && BitUtils.isPlayControlSupported(MusicWidgetManager.getInstance().getPlayControlType());
                       SharedPreferences prefs = context.getSharedPreferences(
                               "easy_transfer_support_music", Context.MODE_PRIVATE);
                       prefs.edit()
                               .putBoolean("easy_transfer_is_support", supportEvent)
                               .putBoolean("easy_transfer_end", true)
                               .apply();
                       LogUtils.debug(TAG, "supportEvent == " + supportEvent);
                   }

                   } catch (Exception e) {
                       LogUtils.debug(TAG, "setTransferValue apply error:", e);
                   }
               }
           });
       }catch (Exception e){
           LogUtils.debug(TAG, "setTransferValue error:", e);
       }

    }

    @Override
    public int onRead(byte[] buffer) {
        // Hands out data in buffer-sized pieces: for 10 bytes and a 4-byte buffer, the calls
        // return 4, 4, 2 and then -1 once position reaches the end.
        if (position >= data.length) {
            return -1;
        }
        int length = Math.min(buffer.length, data.length - position);
        try {
            System.arraycopy(data, position, buffer, 0, length);
            position += length;
        } catch (Exception e) {
            LogUtils.e(TAG, "onRead error: " + e.getMessage());
            return -1;
        }
        LogUtils.debug(TAG, "onRead: length = " + length);
        return length;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        LogUtils.debug(TAG, "onWrite() called with: bytes = [" + bytes + "], off = [" + off + "]," +
                " len = [" + len + "]");
        try {
            // Appends each chunk in arrival order; onWriteFinish later turns the whole buffer into
            // one string.
            outputStream.write(bytes, off, len);
        } catch (Exception e) {
            LogUtils.e(TAG, "onWrite error: " + e.getMessage());
        }
    }

    @Override
    public void onReadFinish(int errCode) {
        LogUtils.debug(TAG, "onReadFinish() called with: code = [" + errCode + "]");
    }

    @Override
    public void onWriteFinish(int errCode) {
        LogUtils.debug(TAG, "onWriteFinish() called with: code = [" + errCode + "]");
        try {
            // The whole received text replaces any earlier value under app_list, where onRestore
            // reads it. errCode is not checked, so the text is saved whatever the code.
            mAppList = outputStream.toString();
            SharedPreferences preferences = context.getSharedPreferences(EASY_SHARED_APP_LIST, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(APP_LIST, mAppList);
            edit.apply();
            LogUtils.debug(TAG, "rev:" + mAppList);
        } catch (Exception e) {
            LogUtils.e(TAG, "onWriteFinish error: " + e.getMessage());
        }
    }

    @Override
    public void onClose() {
        LogUtils.debug(TAG, "onClose() called. ");
        // Only mode 5 creates the stream, so in other modes there is nothing to close.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "outputStream.close() error: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        LogUtils.debug(TAG, "onBackup() called. ");
        // Reports start and finish at once with 0; no work happens between the two calls.
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        LogUtils.debug(TAG, "onRestore() called. ");
        // Progress is reported as finished before the settings are applied, and applying itself
        // runs later on a background thread.
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        // 获取SharedPreferences对象
        SharedPreferences preferences = context.getSharedPreferences(EASY_SHARED_APP_LIST, Context.MODE_PRIVATE);
        // An absent entry yields an empty string, which setTransferValue ignores.
        String appValueList = preferences.getString(APP_LIST, "");
        setTransferValue(context,appValueList);
        return true;
    }
}
