/*
 * A per-thread scheduler that holds frame callbacks and their delays; getInstance lazily creates
 * one instance for each calling thread through the ThreadLocal.
 */
package com.vivo.animation.dynamic;

import java.util.ArrayList;

class FrameScheduler {
    private final ArrayMap<Callback, Long> delays = new ArrayMap();
    final ArrayList<Callback> callbacks = new ArrayList();
    public static final ThreadLocal<FrameScheduler> sInstances = new ThreadLocal();
    private final FrameScheduler.Placeholder lock = new FrameScheduler.Placeholder();
    long frameTime = 0L;
    private boolean dirty = false;

    FrameScheduler() {
    }

    public static FrameScheduler getInstance() {
        if (sInstances.get() == null) {
            sInstances.set(new FrameScheduler());
        }

        return sInstances.get();
    }

    /**
     * Nulls the callback's slot instead of removing it, so the other callbacks keep their indices,
     * and sets dirty to record that null slots exist.
     */
    public void removeCallback(Callback callback) {
        this.delays.remove(callback);
        int id = this.callbacks.indexOf(callback);
        if (id >= 0) {
            this.callbacks.set(id, null);
            this.dirty = true;
        }

    }

    class Placeholder {
        Placeholder() {
        }
    }

    interface Callback {
    }
}
