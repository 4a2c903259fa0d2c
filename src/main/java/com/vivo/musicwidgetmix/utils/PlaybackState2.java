/*
 * Process-wide static flags for playback and auto switching, plus last force-use values that start
 * at -1; access is not synchronized.
 */
package com.vivo.musicwidgetmix.utils;

public class PlaybackState2 {
    public static boolean isAutoSwitchEnabled = true;
    public static boolean isPlaying;
    public static int lastForceUseCommunication = -1;
    public static int lastForceUseMedia = -1;
    public static int lastForceUseRecord = -1;
}
