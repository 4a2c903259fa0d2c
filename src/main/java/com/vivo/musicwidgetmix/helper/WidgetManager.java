package com.vivo.musicwidgetmix.helper;

import android.content.Context;

import com.vivo.musicwidgetmix.upslide.UpSlideServiceManager;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

/**
 * Keeps the side-music feature (the edge swipe that brings up the music card) in step with its
 * setting: while the feature is on it holds the binding to the side-panel service and the swipe
 * gesture, and it tells the panel whether the card is up.
 */
public class WidgetManager {
    private static final String TAG = "WidgetManager";
    private final Context context;
    private UpSlideServiceManager upSlideServiceManager;
    private boolean featureEnabled = false;

    public WidgetManager(Context context) {
        // The application context, so holding it for the service binding keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    private UpSlideServiceManager getUpSlideServiceManager() {
        // Made on first need, and made again after release.
        if (upSlideServiceManager == null) {
            upSlideServiceManager = new UpSlideServiceManager(context);
        }
        return upSlideServiceManager;
    }

    /**
     * Binds the side-panel service and starts the gesture when the feature is on; unbinds and stops
     * it when off.
     */
    public void updateFeatureState(boolean enabled) {
        LogUtils.d(TAG, "updateFeatureState enabled = " + enabled);
        featureEnabled = enabled;
        getUpSlideServiceManager().updateBinding(enabled);
    }

    /** Reads the setting again; a feature that stays on gets a fresh binding. */
    public void refreshSettings() {
        boolean enabled = DeviceSettingsUtils.isNavigationGestureSideMusic(context);
        LogUtils.d(TAG, "refreshSettings enabled = " + enabled);
        // The feature was on and stays on: rebind for a fresh binding instead of binding a second
        // time. Every other case sets the state afresh.
        if (enabled && featureEnabled) {
            getUpSlideServiceManager().rebind();
        } else {
            updateFeatureState(enabled);
        }
    }

    /** Tells the side panel whether the music card is up. */
    public void updateSlideEnabled(boolean enabled) {
        // Before the first binding or after release there is no service to tell, so the call is
        // dropped.
        if (upSlideServiceManager != null) {
            upSlideServiceManager.onPanelStateChanged(enabled);
        }
    }

    public void release() {
        if (upSlideServiceManager != null) {
            upSlideServiceManager.release();
            upSlideServiceManager = null;
        }
        // Reset so that the next refreshSettings binds from scratch instead of rebinding.
        featureEnabled = false;
    }
}
