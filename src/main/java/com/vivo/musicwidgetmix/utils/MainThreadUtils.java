/*
 * Runs tasks on the main thread through a lazily created Handler bound to the main Looper.
 */
package com.vivo.musicwidgetmix.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtils {
    private static Handler mainHandler;
    private volatile static MainThreadUtils instance;

    /**
     * 在主线程执行任务，若当前是主线程则直跑，若在别的线程，则投递到主线程执行
     *
     * @param r 需要加入的任务体
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the task runs synchronously, before this method returns. From any
        // other thread it is queued and runs later.
        if (isMainThread()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    /**
     * 将任务延迟投递到主线程
     *
     * @param r 需要加入的任务体
     */
    public static void runOnMainThreadDelayed(Runnable r, long delay) {
        // Always posts, even from the main thread, so the task never runs inline.
        getMainHandler().postDelayed(r, delay);
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
