package com.vivo.vcodeimpl.core;

import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The thread the SDK's storage work runs on, one task after another, so stores, uploads' row
 * marking and pruning never overlap.
 */
public final class VCodeThreadPool {
    /**
     * The holder class creates the pool on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static final String TAG = RuleUtil.genTag(VCodeThreadPool.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "VCodeThreadPool");
            // A daemon thread, so a task that is still queued does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static class Holder {
        private static final VCodeThreadPool INSTANCE = new VCodeThreadPool();
    }

    private VCodeThreadPool() {
    }

    public static VCodeThreadPool getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * An error of the task is logged and handed to the SDK's exception handler.
     */
    public Future<?> submit(final Runnable task) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                // The error is caught here so it gets logged and reported. The returned Future
                // then completes normally and never carries the error.
                try {
                    task.run();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "task error", t);
                    ExceptionHandlerUtil.handle(Thread.currentThread(), t);
                }
            }
        });
    }
}
