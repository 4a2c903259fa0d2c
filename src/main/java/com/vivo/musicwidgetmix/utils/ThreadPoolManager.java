/*
 * Provides a process-wide, fixed-size executor behind a double-checked singleton. Its worker
 * threads are named and given a priority by NamedThreadFactory. Callers get the pool from
 * getInstance and pass work to execute, which ignores null tasks.
 */
package com.vivo.musicwidgetmix.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private volatile static ThreadPoolManager instance;

    private long keepAliveTime = 0; // 线程池中不活动线程的存活时间
    private int corePoolSize; // 线程池的核心线程数量
    private int maxPoolSize; // 线程池的最大线程数
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS; // 存活时间的单位

    private ThreadPoolExecutor executor = null;

    private ThreadPoolManager() {
        // Takes the processor count minus one, capped at 4 and floored at 2: 8 cores give 4, 4
        // cores give 3, and 2 cores give 2.
        corePoolSize = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
        maxPoolSize = corePoolSize;
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past corePoolSize. Extra tasks wait in the queue, and AbortPolicy rejects tasks only
        // after the executor is shut down.
        this.executor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize,
                keepAliveTime, timeUnit, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(5, "thread-pool-"),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将任务加入线程池
     *
     * @param r 需要加入的任务体
     */
    public void execute(Runnable r) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(5, "thread-pool-")
                    , new ThreadPoolExecutor.AbortPolicy());
        }
        if (r != null) {
            executor.execute(r);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so every factory gets a distinct number in its thread names, as in
         * thread-pool-1-thread-1.
         */
        private static final AtomicInteger poolCounter = new AtomicInteger(1);
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final int priority;
        private final ThreadGroup threadGroup;
        private final String namePrefix;

        NamedThreadFactory(int priority, String namePrefix) {
            this.priority = priority;
            this.threadGroup = Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix
                    + poolCounter.getAndIncrement()
                    + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the VM default. Threads join the group of the thread that
            // created the factory.
            Thread thread = new Thread(threadGroup, runnable,
                    namePrefix + threadCounter.getAndIncrement(), 0);
            // Threads are forced to be non-daemon. Priority 5 equals Thread.NORM_PRIORITY.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(priority);
            return thread;
        }
    }
}
