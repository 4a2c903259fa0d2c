package com.vivo.musicwidgetmix.remote;

import android.os.Bundle;

/**
 * What the keyguard host hears from KeyguardMusicRemoteManager. The host passes its implementation
 * to the manager's constructor; which of the two state calls it gets depends on the version set
 * with initVersion.
 */
public interface IKeyguardMusicCallback {
    /** Version 0: only whether music plays. */
    void onMusicPlayStateChange(boolean isPlaying);

    /** Versions 1 and 2: whether the lock-screen card is active (shown), and whether music plays. */
    void onWidgetStateChange(boolean isActive, boolean isPlaying);

    /** The same for the flip phone's float view. */
    void onFloatWidgetStateChange(boolean isActive, boolean isPlaying);

    /** Extra state, e.g. "support_packages": the packages the card can control. */
    void onMusicExtraStateChange(Bundle data);

    /** The user asked to open this music app from the lock screen. */
    void onStartMusic(String packageName);

    /**
     * Asks the host to dismiss the lock screen; it takes no arguments, so the host is not told
     * why.
     */
    void requestDismissKeyguard();

    /** The full music card covers the lock screen (true) or has gone (false). */
    void onPanelOccluded(boolean occluded);

    /** A swipe on the card started (1) or ended (-1). */
    void onSlideRequestChanged(int direction);
}
