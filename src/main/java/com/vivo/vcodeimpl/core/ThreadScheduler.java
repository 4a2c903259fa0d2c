/*
 * Holds one "VCodeScheduler" HandlerThread, created lazily through double-checked locking in
 * getInstance, and exposes its looper. isThreadDead reports a null or stopped thread.
 * recreateHandler then starts a new thread, clears the old handler's queue and returns a handler
 * on the new looper.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.vcodecommon.logcat.LogUtil;

public class ThreadScheduler {
    private HandlerThread thread;
    // 单例
    private static ThreadScheduler instance;

    private ThreadScheduler() {
        if (thread == null) {
            thread = new HandlerThread("VCodeScheduler");
            thread.start();
        }
    }

    public static ThreadScheduler getInstance() {
        if (instance == null) {
            synchronized (ThreadScheduler.class) {
                if (instance == null) {
                    instance = new ThreadScheduler();
                }
            }
        }
        return instance;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public synchronized boolean isThreadDead(Handler handler) {
        if (thread == null) {
            LogUtil.i("VCode/ThreadPoolHelper", "The The HandlerThread is null");
            return true;
        }

        // A thread that is no longer alive is told to quit before true is returned.
        if (!thread.isAlive()) {
            thread.quitSafely();
            LogUtil.i("VCode/ThreadPoolHelper", "The The HandlerThread is alive" + thread.isAlive() +
                    " thread name is " + thread.getName());
            return true;
        }
        return false;
    }


    /**
     * Replaces the held thread, so later getLooper calls return the new looper. The caller must
     * use the returned handler, since the one passed in stays bound to the old looper.
     */
    public synchronized Handler recreateHandler(Handler handler) {
        Looper looper = handler.getLooper();
        Thread thread = looper.getThread();
        LogUtil.i("VCode/ThreadPoolHelper", "The handler looper is " + looper + "thread name is " +
                thread + " isAlive is " + thread + " isCurrentThread is " + "");
        this.thread = new HandlerThread("VCodeScheduler");
        this.thread.start();
        handler.removeCallbacksAndMessages(null);
        return new Handler(this.thread.getLooper());
    }


}
