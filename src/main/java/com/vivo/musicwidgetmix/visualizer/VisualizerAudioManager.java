/*
 * Singleton that starts and stops an Android Visualizer on the global output mix and fans each
 * captured waveform buffer out to registered listeners. setEnabled, guarded by lock, creates or
 * tears down the Visualizer only when the requested state differs from the current one. The
 * callback list is guarded by its own monitor, so listeners can be added or removed from any
 * thread while captures arrive. Each buffer goes to every listener registered at that moment, in
 * registration order. FFT data is never requested.
 */
package com.vivo.musicwidgetmix.visualizer;

import android.media.audiofx.Visualizer;

import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;

public final class VisualizerAudioManager {
    private static final String TAG = "VisualizerAudioManager";

    private static volatile VisualizerAudioManager instance;

    private Visualizer visualizer;

    /**
     * Holds no duplicates and no nulls; registration and removal both synchronize on this list.
     */
    private ArrayList<AudioCallback> callbacks = new ArrayList<>();
    /**
     * Holds the requested state, but it is reset to false if starting the Visualizer throws, so a
     * later setEnabled(true) tries again.
     */
    private boolean enabled = false;

    private final Object lock = new Object();

    private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // A snapshot of the callbacks list is taken under its monitor, so registering or
            // unregistering during a capture does not disturb the iteration.
            AudioCallback[] snapshot;
            synchronized (callbacks) {
                snapshot = callbacks.toArray(new AudioCallback[0]);
            }
            for (AudioCallback callback : snapshot) {
                callback.onDataCaptured(bytes, samplingRate);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // not used
        }
    };

    private VisualizerAudioManager() {
    }

    public static VisualizerAudioManager getInstance() {
        if (instance == null) {
            synchronized (VisualizerAudioManager.class) {
                if (instance == null) {
                    instance = new VisualizerAudioManager();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enable) {
        synchronized (lock) {
            // A repeated call with the same value returns early, so a running Visualizer is not
            // recreated.
            if (enabled == enable) {
                return;
            }
            LogUtils.debug(TAG, "setEnable: " + enable);
            enabled = enable;
            if (enabled) {
                startVisualizer();
            } else {
                stopVisualizer();
            }
        }
    }

    public void registerCallback(AudioCallback callback) {
        LogUtils.debug(TAG, "registerAudioCallback");
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(AudioCallback callback) {
        LogUtils.debug(TAG, "unregisterAudioCallback");
        synchronized (callbacks) {
            if (callback != null && callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    private void startVisualizer() {
        LogUtils.debug(TAG, "onStart");
        try {
            // Session 0 attaches to the global output mix rather than to one player's session.
            visualizer = new Visualizer(0);
            // The capture size may only change while the effect is disabled, so it is disabled
            // first and then given the largest supported size.
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
            visualizer.setMeasurementMode(123);
            visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_NONE);
            // Requests waveform only (true, false) at the highest rate the platform allows.
            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate(), true, false);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            LogUtils.error(TAG, "visualizer init error", e);
            enabled = false;
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
    }

    private void stopVisualizer() {
        LogUtils.debug(TAG, "onDestroy");
        if (visualizer != null) {
            visualizer.setEnabled(false);
            // The listener is cleared before release so no further captures reach the callbacks.
            visualizer.setDataCaptureListener(null, 0, false, false);
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * 音频数据回调接口
     */
    public interface AudioCallback {
        /**
         * 接收音频波形数据回调
         *
         * @param data 波形音频数据
         * @param samplingRate  当前数据采样率
         */
        void onDataCaptured(byte[] data, int samplingRate);
    }
}
