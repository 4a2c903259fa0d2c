/*
 * Reaches hidden AudioManager and AudioPlaybackConfiguration methods through ReflectUtils. They
 * tell which devices a stream uses, and which client, player state and output device a playback
 * belongs to. Each getter returns a fixed fallback when its method cannot be found: 2 for the
 * device query, -1 or null for the others.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.lang.reflect.Method;

public class SystemVolumeUtils {
    private static final String TAG = "SystemVolumeUtils";
    private static boolean isPlaybackListening = false;
    private static boolean isVolumeListening = false;

    public static int getDevicesForStream(Context context, int streamType) {
        // "audio" is Context.AUDIO_SERVICE.
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        // findMethod tries public methods first, then non-public ones declared on the runtime
        // class of the manager.
        Method getDevicesForStream = ReflectUtils.findMethod(audioManager.getClass(), "getDevicesForStream", Integer.TYPE);
        if (getDevicesForStream == null) {
            LogUtils.w(TAG, " methon is null");
            return 2;
        }
        Object object = ReflectUtils.invokeMethod(audioManager, getDevicesForStream, Integer.valueOf(streamType));
        return ((Integer) object).intValue();
    }

    public static int getClientUid(AudioPlaybackConfiguration config) {
        // new Class[0] selects the no-argument method; -1 signals that it is absent.
        Method getClientUid = ReflectUtils.findMethod(config.getClass(), "getClientUid", new Class[0]);
        if (getClientUid == null) {
            LogUtils.w(TAG, " methon is null");
            return -1;
        }
        Object object = ReflectUtils.invokeMethod(config, getClientUid, new Object[0]);
        return ((Integer) object).intValue();
    }

    public static int getClientPid(AudioPlaybackConfiguration config) {
        Method getClientPid = ReflectUtils.findMethod(config.getClass(), "getClientPid", new Class[0]);
        if (getClientPid == null) {
            LogUtils.w(TAG, "getClientPid method is null");
            return -1;
        }
        Object object = ReflectUtils.invokeMethod(config, getClientPid, new Object[0]);
        // Unlike the other getters, the pid is also logged at info level.
        int pid = ((Integer) object).intValue();
        LogUtils.i(TAG, "getClientPid value = " + pid);
        return pid;
    }

    public static int getPlayerState(AudioPlaybackConfiguration config) {
        Method getPlayerState = ReflectUtils.findMethod(config.getClass(), "getPlayerState", new Class[0]);
        if (getPlayerState == null) {
            LogUtils.w(TAG, " methon is null");
            return -1;
        }
        Object object = ReflectUtils.invokeMethod(config, getPlayerState, new Object[0]);
        return ((Integer) object).intValue();
    }

    public static AudioDeviceInfo getAudioDeviceInfo(AudioPlaybackConfiguration config) {
        Method getAudioDeviceInfo = ReflectUtils.findMethod(config.getClass(), "getAudioDeviceInfo", new Class[0]);
        if (getAudioDeviceInfo == null) {
            LogUtils.w(TAG, " methon is null");
            return null;
        }
        // Null comes back either when the method is absent or when the reflective call fails.
        return (AudioDeviceInfo) ReflectUtils.invokeMethod(config, getAudioDeviceInfo, new Object[0]);
    }
}
