package com.vivo.vcode.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread for the SDK's public-side work (page exposure, fuse checks), so callers
 * on the main thread are not held up.
 */
public final class TaskExecutor {
    /**
     * A single thread runs tasks in submission order, so tasks never overlap, and a slow task
     * holds up every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "VCodeTaskExecutor");
            // A daemon thread, so pending tasks never keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Holder defers making the executor until the first getInstance. Class loading creates it
     * exactly once, even when the first calls are concurrent.
     */
    private static class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
