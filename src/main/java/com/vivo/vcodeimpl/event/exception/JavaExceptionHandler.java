package com.vivo.vcodeimpl.event.exception;

import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the SDK's own errors: logged with the hash of their root stack (so equal crashes can be
 * told apart from new ones) and counted as a module failure of the app module in its quality
 * report.
 */
public final class JavaExceptionHandler implements IExceptionHandler {
    private static final String TAG = RuleUtil.genTag(JavaExceptionHandler.class);
    /**
     * Module failure type of an error in the SDK's own code.
     */
    private static final int TYPE_SDK_EXCEPTION = 1;
    /**
     * Makes init run its log once, however often it is called.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private static class Holder {
        private static final JavaExceptionHandler INSTANCE = new JavaExceptionHandler();
    }

    private JavaExceptionHandler() {
    }

    public static JavaExceptionHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Called once the SDK's uncaught-exception handler is in place.
     */
    public void init() {
        if (!initialized.getAndSet(true)) {
            LogUtil.d(TAG, "java exception handler ready");
        }
    }

    @Override
    public void handle(Thread thread, Throwable throwable, boolean isMainThread) {
        // The hash only goes into the log line, to match repeats of the same crash.
        String hash = ExceptionHashUtil.computeHash2(throwable);
        LogUtil.e(TAG, "exception " + hash + " in " + (thread == null ? "?" : thread.getName())
                + (isMainThread ? " (main)" : ""), throwable);
        // Without an app module id the error is only logged, not counted.
        String moduleId = ModuleRegistry.getAppModuleId();
        if (moduleId != null) {
            QualityManager.getInstance().onModuleFailed(moduleId, TYPE_SDK_EXCEPTION);
        }
    }
}
