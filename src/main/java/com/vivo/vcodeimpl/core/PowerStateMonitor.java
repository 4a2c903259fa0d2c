/*
 * Tracks charging state, screen state and battery level from system broadcasts and forwards them
 * to registered PowerStateListener instances. The constructor samples the current screen and
 * charging state, then registers one receiver for power connect and disconnect, screen on and off,
 * and battery changes; unregister removes it. Charging and screen callbacks fire only when the
 * value differs from the stored one, while battery level is sent on every battery broadcast.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.concurrent.CopyOnWriteArrayList;

public class PowerStateMonitor {

    /**
     * Iteration works on a snapshot, so listeners may add or remove themselves during a dispatch
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<PowerStateListener> listeners =
            new CopyOnWriteArrayList<PowerStateListener>();
    /**
     * Last known states, written by the receiver before listeners are called.
     */
    public boolean charging;
    public boolean screenOn;

    /**
     * Stays 0 until the first battery broadcast reaches the receiver.
     */
    public int batteryLevel;

    public interface PowerStateListener {
        void onChargingChanged(boolean charging);

        void onScreenChanged(boolean on);

        void onBatteryLevel(int batteryLevel);
    }

    public PowerStateMonitor() {
        screenOn = isScreenInteractive(TrackerConfigImpl.getInstance().getContext());
        charging = isPluggedIn(TrackerConfigImpl.getInstance().getContext());
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state soon after and sets batteryLevel without waiting for a change.
        TrackerConfigImpl.getInstance().getContext().registerReceiver(receiver, intentFilter);
    }

    public void unregister() {
        TrackerConfigImpl.getInstance().getContext().unregisterReceiver(receiver);
    }

    public void addListener(PowerStateListener powerStateListener) {
        listeners.add(powerStateListener);
    }

    public void removeListener(PowerStateListener powerStateListener) {
        listeners.remove(powerStateListener);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    dispatchChargingChanged(true);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    dispatchChargingChanged(false);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    dispatchScreenChanged(false);
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    dispatchScreenChanged(true);
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Percent from level and scale with integer division: level 45 of scale 50
                    // gives 90, and level 7 of scale 9 gives 77. Missing extras default to 0 and
                    // 100.
                    int current = intent.getIntExtra("level", 0);
                    int total = intent.getIntExtra("scale", 100);
                    batteryLevel = current * 100 / total;
                    dispatchBatteryLevel(batteryLevel);
                }
            }
        }
    };

    /**
     * Duplicate broadcasts, such as a second connect while already charging, change nothing and
     * notify no one.
     */
    private void dispatchChargingChanged(boolean isCharging) {
        if (charging != isCharging) {
            charging = isCharging;
            for (PowerStateListener listener : listeners) {
                listener.onChargingChanged(charging);
            }
        }
    }

    private void dispatchScreenChanged(boolean isOn) {
        if (screenOn != isOn) {
            screenOn = isOn;
            for (PowerStateListener listener : listeners) {
                listener.onScreenChanged(screenOn);
            }
        }
    }

    private void dispatchBatteryLevel(int batteryLevel) {
        for (PowerStateListener listener : listeners) {
            listener.onBatteryLevel(batteryLevel);
        }
    }

    private boolean isScreenInteractive(Context context) {
        // isInteractive needs API 20; on older versions, and with a null context or PowerManager,
        // the screen is treated as off.
        if (Build.VERSION.SDK_INT >= 20) {
            if (null == context) {
                return false;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null == pm) {
                return false;
            }
            return pm.isInteractive();
        }
        return false;
    }

    /**
     * Plugged in means status charging, or status full while plugged into USB or AC; full on any
     * other source, or an unknown status, gives false.
     */
    private boolean isPluggedIn(Context context) {
        // A null receiver only reads the sticky battery intent and registers nothing.
        Intent intent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged;
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                boolean isAC = plugged == BatteryManager.BATTERY_PLUGGED_AC;
                return isUsb || isAC;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
