/*
 * Plays the music-player open and close sounds on a worker thread, and steers audio routing
 * through the hidden AudioSystem force-use calls reached by reflection. switchVoiceOutput maps an
 * output device type to a force-use config. isRouteMatched applies the same mapping in reverse to
 * check whether a config fits a device type.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.lang.reflect.Method;

public class SoundUtils {
    private static final String TAG = "SoundUtils";

    public static void playMusicPlayerSound(Context context, boolean open) {
        // Runs on the ThreadPoolManager pool so ringtone lookup and playback never block the
        // caller's thread.
        ThreadPoolManager.getInstance().execute(() -> playRingtone(open, context));
    }

    private static void playRingtone(boolean open, Context context) {
        try {
            String mPath = null;
            if (open) {
                mPath = DeviceSettingsUtils.getSettingsString(context, "vivo_musicplayer_open", null);
            } else {
                mPath = DeviceSettingsUtils.getSettingsString(context, "vivo_musicplayer_close", null);
            }
            LogUtils.d(TAG, "playRingtone open:" + open + ", path:" + mPath);
            // A path from settings overrides the built-in sound; a missing or empty setting falls
            // back to the matching system ogg file.
            if (StringUtils.isEmpty(mPath)) {
                if (open) {
                    mPath = "/system/media/audio/ui/MusicPlayer_open.ogg";
                } else {
                    mPath = "/system/media/audio/ui/MusicPlayer_close.ogg";
                }
            }
            LogUtils.d(TAG, "playRingtone mPath:" + mPath);
            Ringtone rt = RingtoneManager.getRingtone(context, Uri.parse(mPath));
            // Legacy stream type 1 is AudioManager.STREAM_SYSTEM, so the sound follows the system
            // volume.
            rt.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(1).build());
            rt.play();
        } catch (Exception e) {
            // Any failure is logged and no sound plays.
            LogUtils.d(TAG, e.toString());
        }
    }

    /**
     * Returns AudioSystem.setForceUse's result, or -1 when the class or method cannot be found or
     * invoked, because invokeMethod then yields null.
     */
    public static int setForceUse(int usage, int config) {
        Method method = ReflectUtils.findMethod(ReflectUtils.findClass("android.media.AudioSystem"), "setForceUse", Integer.TYPE, Integer.TYPE);
        Object res = ReflectUtils.invokeMethod(null, method, Integer.valueOf(usage), Integer.valueOf(config));
        return res != null ? ((Integer) res).intValue() : -1;
    }

    public static int getForceUse(int usage) {
        Method method = ReflectUtils.findMethod(ReflectUtils.findClass("android.media.AudioSystem"), "getForceUse", Integer.TYPE);
        Object res = ReflectUtils.invokeMethod(null, method, Integer.valueOf(usage));
        // Falls back to 0 when the reflective call yields nothing.
        return res != null ? ((Integer) res).intValue() : 0;
    }

    public static void switchVoiceOutput(AudioDeviceInfo info) {
        if (info == null) {
            // A null device resets usage 1 to config 0 and skips the event report.
            setForceUse(1, 0);
            return;
        }
        DataCollectUtils.reportMusicPanelBluetoothResultEvent();
        int result = -1;
        // Types not listed leave result at -1 and change no routing. For example, type 7 sets
        // config 3, which isRouteMatched(3, 7) accepts.
        switch (info.getType()) {
            case 2:
                result = setForceUse(1, 1);
                break;
            case 3:
            case 4:
                result = setForceUse(1, 10);
                break;
            case 7:
                result = setForceUse(1, 3);
                break;
            case 8:
                result = setForceUse(1, 4);
                break;
            case 22:
                result = setForceUse(1, 10);
                break;
        }
        LogUtils.d(TAG, "switchVoiceOutput type = " + info.getType() + ", result = " + result);
    }

    /**
     * Must stay consistent with switchVoiceOutput's mapping, which sends type 22 to config 10.
     */
    public static boolean isRouteMatched(int config, int routeType) {
        // Unlisted route types never match, whatever the config.
        if (routeType != 7) {
            if (routeType != 8) {
                switch (routeType) {
                    case 2:
                        return config == 1;
                    case 3:
                    case 4:
                    case 22:
                        return config == 10;
                    default:
                        return false;
                }
            }
            return config == 4;
        }
        return config == 3;
    }
}
