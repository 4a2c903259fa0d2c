package com.vivo.musicwidgetmix.helper;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.utils.LogUtils;

/**
 * Follows the system's pull-down panels (the status bar shade and the control center) as
 * SystemUI reports them: when one of them is pulled down over the music card, the card goes away.
 */
public final class StatusBarStateHelper {
    private static final String TAG = "StatusBarStateHelper";
    /**
     * Both panels are tracked because either one alone hides the card, and closing one must not
     * count while the other is still down.
     */
    private static boolean controlCenterExpanded = false;
    private static boolean statusBarExpanded = false;

    private StatusBarStateHelper() {
    }

    public static void onControlCenterState(boolean expanded) {
        LogUtils.d(TAG, "onControlCenterState expanded = " + expanded);
        controlCenterExpanded = expanded;
        onPanelStateChanged();
    }

    public static void onStatusBarState(boolean expanded) {
        LogUtils.d(TAG, "onStatusBarState expanded = " + expanded);
        statusBarExpanded = expanded;
        onPanelStateChanged();
    }

    private static void onPanelStateChanged() {
        MainApplication app = MainApplication.getInstance();
        // The app may not exist yet. Only a panel going down does anything; the card is never
        // brought back here when panels close.
        if ((controlCenterExpanded || statusBarExpanded) && app != null && app.isMusicCardShowing()) {
            app.hideMusicCard();
        }
    }
}
