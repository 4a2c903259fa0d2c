/*
 * Decides whether tracking is fused by asking the registered tracker config on a TaskExecutor
 * thread and waiting at most two seconds. A missing config, any failure and a timeout all answer
 * true, so the caller falls back to fused.
 */
package com.vivo.vcode.fuse;

import androidx.annotation.Keep;

import com.vivo.vcode.thread.TaskExecutor;
import com.vivo.vcode.impl.services.ServiceRegistry;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public class FuseUtil {

    private final static String TAG = RuleUtil.genTag(FuseUtil.class);

    public static boolean isFused() {
        Future<Boolean> future = TaskExecutor.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ITrackerConfig trackerConfig = ServiceRegistry.getTrackerConfig();
                if (trackerConfig != null) {
                    return trackerConfig.isFused();
                } else {
                    LogUtil.e(TAG, "TrackerConfig: fused by fatal");
                    // A null config, which the registry returns before its init has run, counts as
                    // fused.
                    return true;
                }
            }
        });

        try {
            // Blocks the calling thread for up to two seconds, and a slow config lookup ends in
            // TimeoutException and the true below.
            return future.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (ExecutionException e) {
            LogUtil.e(TAG, "isFused error", e.getCause());
        } catch (TimeoutException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (CancellationException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (Throwable e) {
            LogUtil.e(TAG, "isFused error", e);
        }

        // Reached after any caught exception, not only a timeout, so every failure answers true.
        LogUtil.e(TAG, "TrackerConfig: fused by timeout");
        return true;
    }
}
