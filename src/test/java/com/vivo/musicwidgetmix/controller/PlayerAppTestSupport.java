package com.vivo.musicwidgetmix.controller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared by the controller tests that drive a stand-in player app: waiting for work the
 * controllers hand to the thread pool and the main looper, and recording what a controller
 * reports to the service through its callback.
 */
final class PlayerAppTestSupport {

    private PlayerAppTestSupport() {
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
        }
    }

    /** The service's side of MusicController2.ControllerCallback, recorded. */
    static final class RecordingCallback implements MusicController2.ControllerCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Bundle> extras = new CopyOnWriteArrayList<>();
        volatile boolean connected;

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onDisconnected() {
            connected = false;
        }

        @Override
        public void onBindFailed() {
            events.add("bind failed");
        }

        @Override
        public void onEvent(String event, Bundle extra) {
            events.add(event);
            extras.add(extra == null ? new Bundle() : extra);
        }
    }
}
