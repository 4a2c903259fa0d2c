/*
 * Wraps an InputMonitor so its input channel can feed a batched receiver on a chosen looper and
 * choreographer, and so the monitor can be released later; create is the only way to obtain one.
 */
package com.vivo.musicwidgetmix.upslide;

import android.os.Looper;
import android.view.Choreographer;
import android.view.InputMonitor;

public final class InputMonitorHolder {
    private final InputMonitor monitor;

    private InputMonitorHolder(InputMonitor monitor) {
        this.monitor = monitor;
    }

    public void dispose() {
        monitor.dispose();
    }

    public InputReceivers.BatchedInputReceiver createReceiver(
            Looper looper,
            Choreographer choreographer,
            InputReceivers.InputEventListener listener) {
        return new InputReceivers.BatchedInputReceiver(
                monitor.getInputChannel(),
                looper,
                choreographer,
                listener
        );
    }

    public static InputMonitorHolder create(InputMonitor monitor) {
        return new InputMonitorHolder(monitor);
    }

}
