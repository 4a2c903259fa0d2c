/*
 * Runs network tasks on a pool of two daemon threads, so at most two requests proceed at once and
 * any further tasks wait in the pool's queue.
 */
package com.vivo.vcodeimpl.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads the SDK's network requests run on, apart from its storage work.
 */
public final class NetworkExecutor {
    private static final AtomicInteger count = new AtomicInteger();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named VCodeNetwork-1, VCodeNetwork-2 and upward if the pool replaces
            // one; daemon threads do not keep the process alive.
            Thread thread = new Thread(r, "VCodeNetwork-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private NetworkExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
