package com.vivo.animation.dynamic;

/**
 * Base of the dynamic package's per-property animators, typed by the animator class itself. An
 * animator runs as a frame callback of this thread's FrameScheduler until it is cancelled.
 */
public abstract class MapBase<T extends MapBase<T>> implements FrameScheduler.Callback {

    /**
     * Stops the animator: it leaves this thread's frame callbacks.
     */
    public void cancel() {
        // Call this on the animator's thread, because the scheduler is looked up for the calling
        // thread.
        FrameScheduler.getInstance().removeCallback(this);
    }
}
