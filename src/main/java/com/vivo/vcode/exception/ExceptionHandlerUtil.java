/*
 * Passes errors the SDK caught in its own code to the IExceptionHandler from ServiceRegistry, and
 * tells it whether the failing thread is the main thread.
 */
package com.vivo.vcode.exception;

import android.os.Looper;

import com.vivo.vcode.impl.services.ServiceRegistry;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Hands an error the SDK caught to the registered handler; before init it is only logged.
 */
public final class ExceptionHandlerUtil {
    private static final String TAG = RuleUtil.genTag(ExceptionHandlerUtil.class);

    private ExceptionHandlerUtil() {
    }

    public static void handle(Thread thread, Throwable throwable) {
        IExceptionHandler handler = ServiceRegistry.getExceptionHandler();
        // No handler is registered yet, so the error is only logged and goes no further.
        if (handler == null) {
            LogUtil.e(TAG, "exception before init", throwable);
            return;
        }
        // The check compares against the main Looper's thread, so an error raised on the UI thread
        // passes true.
        handler.handle(thread, throwable, thread == Looper.getMainLooper().getThread());
    }
}
