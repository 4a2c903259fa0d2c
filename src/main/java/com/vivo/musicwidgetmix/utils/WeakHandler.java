/*
 * A Handler that holds its target only through a WeakReference, so queued messages do not keep the
 * target alive. handleMessage drops a message once the target has been collected. Otherwise it
 * passes the message and the target to the two-argument hook that subclasses override.
 */
package com.vivo.musicwidgetmix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private static final String TAG = "StaticHandler";
    private WeakReference<T> ref;

    /**
     * Without a Looper argument, the Handler binds to the calling thread's Looper, so that thread
     * must have one.
     */
    public WeakHandler(T object) {
        this.ref = new WeakReference<>(object);
    }

    public WeakHandler(T object, Looper looper) {
        super(looper);
        this.ref = new WeakReference<>(object);
    }

    @Override
    public void handleMessage(Message msg) {
        T object = this.ref.get();
        if (object == null) {
            LogUtils.d(TAG, "ref.get is null.");
            return;
        }
        handleMessage(msg, object);
        super.handleMessage(msg);
    }

    protected void handleMessage(Message msg, T object) {
    }
}
