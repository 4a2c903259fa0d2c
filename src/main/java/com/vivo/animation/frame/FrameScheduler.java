/*
 * Drives frame callbacks from one process-wide scheduler. addCallback registers a FrameCallback
 * and starts the shared FrameProvider if it is not running. On each tick the provider calls
 * dispatchFrame with SystemClock.uptimeMillis, then reposts itself while callbacks remain and
 * stops once the list is empty; removeCallback also stops it when the last callback goes. On API
 * 16 and up the provider is a Choreographer frame callback, otherwise a Handler runnable spaced
 * about 10 ms apart. Either one is created on first use and bound to the calling thread's looper.
 */
package com.vivo.animation.frame;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

import com.vivo.animation.util.AnimationLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class FrameScheduler {

    private static volatile FrameScheduler sInstance;
    private static FrameScheduler.FrameProvider sProvider;

    public static final ThreadLocal<FrameScheduler> sCurrent = new ThreadLocal<FrameScheduler>();

    public final CopyOnWriteArrayList<FrameCallback> callbacks = new CopyOnWriteArrayList<>();

    public FrameScheduler() {
    }

    /**
     * Double-checked locking on the volatile field creates the shared instance only once.
     */
    public static FrameScheduler getInstance() {
        if (sInstance == null) {
            synchronized (FrameScheduler.class) {
                if (sInstance == null) {
                    sInstance = new FrameScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Chooses the provider once, by API level; JELLY_BEAN is API 16.
     */
    public static FrameProvider getProvider() {
        if (sProvider == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sProvider = ChoreographerProvider.create();
            } else {
                sProvider = HandlerProvider.create();
            }
        }

        return sProvider;
    }

    /**
     * The size is read again on each pass, and the copy-on-write list lets callbacks add or remove
     * themselves during dispatch without a ConcurrentModificationException.
     */
    public void dispatchFrame(long frameTime) {
        for (int i = 0;i < callbacks.size(); i++) {
            FrameCallback callback = callbacks.get(i);

            if (callback != null) {
                callback.doFrame(frameTime);
            }
        }
    }

    /**
     * Returns true only when the callback is newly added. The provider is started whenever it is
     * not running, even for a duplicate.
     */
    public boolean addCallback(FrameCallback callback) {
        boolean add = false;
        if (!callbacks.contains(callback))
            add = callbacks.add(callback);

        if (!getProvider().running) {
            AnimationLog.debug("ChoreographerManager", "addFrameCallback");
            getProvider().start();
        }


        return add;
    }

    /**
     * Stops the provider once no callbacks are left.
     */
    public boolean removeCallback(FrameCallback callback) {
        boolean remove = callbacks.remove(callback);
        if (callbacks.size() <= 0) {
            getProvider().stop();
        }

        return remove;
    }

    private static class ChoreographerProvider extends FrameScheduler.FrameProvider{

        private final Choreographer choreographer;
        private final Choreographer.FrameCallback frameCallback;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public ChoreographerProvider(Choreographer choreographer) {
            this.choreographer = choreographer;
            // Dispatches the frame and keeps posting while callbacks remain
            this.frameCallback = frameTimeNanos -> {
                // The Choreographer's nanosecond frame time is ignored, so both providers report
                // SystemClock.uptimeMillis.
                long absoluteTime = SystemClock.uptimeMillis();
                AnimationLog.info("ChoreographerManager", "mFrameCallback->" + absoluteTime);
                FrameScheduler.getInstance().dispatchFrame(absoluteTime);

                if (FrameScheduler.getInstance().callbacks.size() > 0) {
                    FrameScheduler.getProvider().start();
                } else {
                    FrameScheduler.getProvider().stop();
                }
            };
        }

        public static FrameScheduler.FrameProvider create() {
            Choreographer choreographer = Choreographer.getInstance();
            return new FrameScheduler.ChoreographerProvider(choreographer);
        }

        @Override
        public void start() {
            // postFrameCallback fires only once, so the frame callback calls start again on each
            // frame to keep ticking.
            running = true;

            choreographer.postFrameCallback(frameCallback);
        }

        @Override
        public void stop() {
            running = false;

            choreographer.removeFrameCallback(frameCallback);
        }
    }

    private static class HandlerProvider extends FrameScheduler.FrameProvider {

        private final Handler handler;
        private final Runnable frameRunnable;
        /**
         * Time of the latest tick. It is set at construction, so the first start also waits up to
         * 10 ms.
         */
        public long lastFrameTime = -1L;

        public HandlerProvider(Handler handler) {
            this.handler = handler;
            this.lastFrameTime = SystemClock.uptimeMillis();
            this.frameRunnable = () -> {
                long absoluteTime = SystemClock.uptimeMillis();
                lastFrameTime = absoluteTime;
                FrameScheduler.getInstance().dispatchFrame(absoluteTime);

                if (FrameScheduler.getInstance().callbacks.size() > 0) {
                    FrameScheduler.getProvider().start();
                } else {
                    FrameScheduler.getProvider().stop();
                }
            };
        }

        public static FrameScheduler.FrameProvider create() {
            return new FrameScheduler.HandlerProvider(new Handler());
        }

        @Override
        public void start() {
            running = true;
            long curTime = SystemClock.uptimeMillis();

            // Waits until 10 ms past lastFrameTime, or posts at once if that has passed
            final long thisFrameTime = Math.max((lastFrameTime + 10) - curTime, 0);
            handler.postDelayed(frameRunnable, thisFrameTime);
        }

        @Override
        public void stop() {
            running = false;
            handler.removeCallbacks(frameRunnable);
        }
    }

    public abstract static class FrameProvider {

        /**
         * Tells addCallback whether a start is needed; start sets it and stop clears it.
         */
        protected boolean running = false;

        public abstract void start();

        public abstract void stop();
    }

    public interface FrameCallback {
        void doFrame(long frameTime);
    }
}
