/*
 * Job callback that runs QualityManager.reportEvents only while the device is charging, passing
 * its source label, or "unknown" when the label is null.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.callback.JobCallback;

public class QualityJobListener implements JobCallback {
    
    private final static String TAG = RuleUtil.genTag(QualityJobListener.class);
    private final String source;
    public QualityJobListener(String source) {
        this.source = source;
    }
    @Override
    public void onJobScheduled(Context context, Job job) {
        LogUtil.i(TAG, "on QualityJobScheduled ");
        // Reads charging state through the tracker's stored context rather than the context passed
        // to the callback.
        boolean plugged = isCharging(TrackerConfigImpl.getInstance().getContext());
        if (plugged) {
            QualityManager.getInstance().reportEvents(source == null ? "unknown" : source);
        } else {
            LogUtil.i(TAG, "skip the QualityJobScheduled , not charging");
        }
    }

    /**
     * Same rule as PowerStateMonitor.isPluggedIn: charging status, or full while plugged into USB
     * or AC; a missing sticky battery intent gives false.
     */
    private boolean isCharging(Context context) {
        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            }

            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

                return usbCharge || acCharge;
            }
        }

        return false;
    }

    @Override
    public boolean shouldSkip(Job job) {
        return false;
    }
}
