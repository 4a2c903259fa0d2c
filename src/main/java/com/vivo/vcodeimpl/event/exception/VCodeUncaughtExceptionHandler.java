/*
 * Installs this handler as the process-wide default for uncaught exceptions, keeps the one it
 * replaced, and forwards exceptions to that saved handler. init must run before any exception
 * arrives, because uncaughtException calls the saved handler without a null check. When tracking
 * is enabled and the exception's trace text contains one of the SDK package prefixes, the
 * exception goes to JavaExceptionHandler. After that, a non-main thread stops there, while the
 * main thread calls KillProcessManager and then chains. Errors inside that path are logged and
 * swallowed so the chain still runs.
 */
package com.vivo.vcodeimpl.event.exception;

import android.os.Process;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.process.KillProcessManager;

import java.util.ArrayList;

@Keep
public class VCodeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = RuleUtil.genTag(VCodeUncaughtExceptionHandler.class);
    /**
     * Set by init and read at the end of every uncaughtException call that is not cut short for a
     * non-main thread.
     */
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;
    private static final ArrayList<String> mFilterList = new ArrayList<>(4);
    private static final String ANDROID_DEFAULT = "com.android.internal.os.RuntimeInit";

    static {
        // Each prefix ends in a dot, so com.vivo.vcode. does not match com.vivo.vcodeimpl. text,
        // which is why each package is listed separately.
        mFilterList.add("com.vivo.vcodeimpl.");
        mFilterList.add("com.vivo.vcodecommon.");
        mFilterList.add("com.vivo.vcode.");
        mFilterList.add("com.vivo.vcodetransfer.");
    }

    /**
     * The holder class delays creating the instance until getInstance first loads it, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final VCodeUncaughtExceptionHandler INSTANCE = new VCodeUncaughtExceptionHandler();
    }

    private VCodeUncaughtExceptionHandler() {
    }

    public static VCodeUncaughtExceptionHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The platform's own default handler has a toString starting with the RuntimeInit class
        // name. Anything else is logged as a host-installed handler, which is still chained.
        if (!sDefaultUncaughtExceptionHandler.toString().startsWith(ANDROID_DEFAULT)) {
            LogUtil.i(TAG, "Host has self UncaughtExceptionHandler:" + sDefaultUncaughtExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        JavaExceptionHandler.getInstance().init();
        LogUtil.d(TAG, "VCodeUncaughtExceptionHandler init end");
    }

    /**
     * Checks whether the current thread is the process's main thread (pid equals tid).
     * Otherwise the exception is logged as ignored.
     *
     * @return True for triggered in main thread.
     */
    private boolean isInMainThread(Thread t) {
        // This compares the process id with the id of the thread running the handler, not of t; on
        // Android the main thread's tid equals the pid. A null t counts as the main thread.
        if (t != null && Process.myPid() != Process.myTid()) {
            LogUtil.i(TAG, StringUtil.concat("Ignore the exception in ", t.getName(),
                    "[pid:", Process.myPid(), ", tid:", Process.myTid(), "]"));
            return false;
        }
        return true;
    }

    private boolean isMyIssue(Thread t, Throwable e) {
        if (t != null && e != null) {
            String stackTraceStr = ExceptionHashUtil.toStackTraceString(e);
            for (String prefix : mFilterList) {
                // This is a plain substring search over the formatted trace, so a prefix appearing
                // in a message or in the direct cause's text also counts, not only in frames.
                if (stackTraceStr.contains(prefix)) {
                    LogUtil.d(TAG, "I care");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
                if (isMyIssue(t, e)) {
                    LogUtil.e(TAG, StringUtil.concat("uncaughtException : t = ", t), e);
                    // If not in main thread, should return after capturing the exception.
                    // Do not enter the handler of the default uncaught exception.
                    boolean isMainThread = isInMainThread(t);
                    JavaExceptionHandler.getInstance().handle(t, e, isMainThread);
                    // A non-main thread returns here, so the saved default handler is never called
                    // for it.
                    if(!isMainThread){
                        return;
                    }
                    // Only main-thread exceptions reach this line, after JavaExceptionHandler has
                    // run and before chaining to the saved handler.
                    KillProcessManager.getInstance().onKillProcess();
                }
            }
        } catch (Throwable th) {
            // Catching Throwable keeps errors in the tracking code from skipping the chained call
            // below.
            LogUtil.e(TAG, "uncaughtException handle error", th);
        }
        sDefaultUncaughtExceptionHandler.uncaughtException(t, e);
    }
}
