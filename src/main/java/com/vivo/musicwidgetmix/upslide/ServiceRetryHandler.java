/*
 * Keeps a service connection alive by rescheduling the provider's connect runnable on the main
 * looper. The owner reports binding outcomes: the bindService result, connection, binding death
 * and null binding. Failures post the connect runnable with exponential backoff. A successful
 * connection resets the backoff and links a binder death recipient, and binder death tears down
 * and reconnects at once. The owner must forward its ServiceConnection callbacks and call
 * clearCallbacks when done.
 */
package com.vivo.musicwidgetmix.upslide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.SystemPropertiesUtils;

public class ServiceRetryHandler {

    private static final boolean DEBUG = LogUtils.DEBUG;

    private Context context;
    private ServiceConnection serviceConnection;
    private IInterface serviceInterface;
    private Intent serviceIntent;
    private Runnable connectRunnable;
    private int retryCount;
    private boolean bound;
    private final Handler handler;

    /**
     * True only if the system property equals exactly "yes"; it is read once, when the class is
     * initialized.
     */
    private static final boolean boundTestEnabled = "yes".equals(SystemPropertiesUtils.getProperty(
            "test_widget_mix_bound_upslide", ""));

    public ServiceRetryHandler(Context context, ServiceInfoProvider infoProvider) {
        this.context = context;
        this.connectRunnable = infoProvider.getConnectRunnable();
        this.serviceConnection = infoProvider.getServiceConnection();
        this.serviceIntent = infoProvider.getServiceIntent();
        // All three provider values are required, so a null one fails construction immediately.
        if (connectRunnable == null || serviceConnection == null || serviceIntent == null) {
            throw new IllegalArgumentException("ServiceConnectionExceptionHandler, wrong " +
                    "serviceInfo, some info is null, please check!!!");
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Invoked by the binder framework when the linked remote process dies.
     */
    private final IBinder.DeathRecipient deathRecipient = this::cleanupAfterDeath;

    /**
     * Posted 5 s after a successful bindService. If onServiceConnected has not removed it by then,
     * the connection is treated as timed out and a retry is scheduled.
     */
    private final Runnable retryRunnable = this::retryConnection;

    private void retryConnection() {
        LogUtils.w("ServiceConnectionExceptionHandler", "Binder supposed established connection but actual connection to service timed out, trying again");
        scheduleRetry();
    }

    public void onServiceConnected(IInterface info) {
        LogUtils.d("ServiceConnectionExceptionHandler", "onServiceConnected >>> serviceInterface = " + info);
        // A good connection resets the backoff to 1 s and cancels the pending timeout check.
        retryCount = 0;
        handler.removeCallbacks(retryRunnable);
        this.serviceInterface = info;
        linkBinderDeath();
    }

    public void onBindingDied(ComponentName name) {
        LogUtils.w("ServiceConnectionExceptionHandler", "Binding died of '" + name + "', try reconnecting");
        scheduleRetry();
    }

    public void onNullBinding(ComponentName name) {
        LogUtils.w("ServiceConnectionExceptionHandler", "Null binding of '" + name + "', try reconnecting");
        scheduleRetry();
    }

    public void onBoundStateChanged(boolean bound) {
        LogUtils.d("ServiceConnectionExceptionHandler", "checkToRetryConnection, bound=" + bound);
        // Any queued connect attempt is dropped first because this report supersedes it. A false
        // bound schedules a backoff retry instead of the timeout check.
        handler.removeCallbacks(connectRunnable);
        this.bound = bound;
        if (this.bound) {
            //if onServiceConnected does not arrive in time, retryConnection will be executed
            handler.postDelayed(retryRunnable, 5000);
        } else {
            scheduleRetry();
        }
    }

    private void linkBinderDeath() {
        try {
            serviceInterface.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException re) {
            LogUtils.e("ServiceConnectionExceptionHandler", "setupBinderDeath >>> RemoteException " + re);
            disconnectService();
            scheduleRetry();
        }
    }

    private void cleanupAfterDeath() {
        LogUtils.d("ServiceConnectionExceptionHandler", "cleanupAfterDeath >>> mServiceInterface=" + serviceInterface + ", mConnectionRunnable=" + connectRunnable);
        this.disconnectService();
        // Reconnects immediately, without any backoff delay.
        if (connectRunnable != null) {
            connectRunnable.run();
        }
    }

    private void scheduleRetry() {
        // At most one connect attempt is queued at a time. Further failures while one is pending
        // do not raise the count.
        if (handler.hasCallbacks(connectRunnable)) {
            return;
        }
        // The delay is 1000 ms times 2 to the power of the retry count, capped at 600,000 ms.
        // Counts 0, 1 and 3 give 1 s, 2 s and 8 s, and count 10 (1,024,000 ms) is cut to 10
        // minutes.
        long timeout = (long) Math.min(Math.scalb(1000f, retryCount), 600000f);
        handler.postDelayed(connectRunnable, timeout);
        retryCount++;
        LogUtils.w("ServiceConnectionExceptionHandler", "Failed to connect on attempt " + retryCount + " will try again in " + timeout + "ms");
    }

    private void disconnectService() {
        LogUtils.d("ServiceConnectionExceptionHandler", "disconnectFromUpSlideService bound:" + bound);
        // Unbinds only if the last report said bound, and clears the flag so a second call does
        // not unbind again.
        if (bound) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtils.w("ServiceConnectionExceptionHandler", "disconnectFromUpSlideService, unbindService exception, " + e);
            }
            bound = false;
        }
        if (serviceInterface != null) {
            try {
                serviceInterface.asBinder().unlinkToDeath(deathRecipient, 0);
            }  catch (Exception e) {
                LogUtils.w("ServiceConnectionExceptionHandler", "disconnectFromUpSlideService, unlinkToDeath exception, " + e);
            }
            serviceInterface = null;
        }
    }

    public void clearCallbacks() {
        if (handler != null) {
            // A null token removes every pending connect attempt and timeout check posted through
            // this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 定义外部需要提供的服务信息接口
     */
    public interface ServiceInfoProvider {
        // 服务的连接回调
        Runnable getConnectRunnable();
        // 服务的连接监听器
        ServiceConnection getServiceConnection();
        // 服务的Intent
        Intent getServiceIntent();
    }

}
