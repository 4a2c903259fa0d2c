/*
 * Binds to an external side-panel service and, once connected, shows a panel named music_panel;
 * the bind is paired with a slide-gesture helper. updateBinding is the main entry: for the owner
 * user it binds and starts the gesture helper, otherwise it unbinds and disposes the helper.
 * bindRequested records whether a binding is wanted. ServiceRetryHandler's retries run
 * connectRunnable, which rebinds only while that flag is set. The ServiceConnection reports
 * connection, death and null binding to the retry handler, so backoff and death handling stay in
 * one place.
 */
package com.vivo.musicwidgetmix.upslide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.vivo.musicwidgetmix.gesture.MusicPanelSlideGestureHelper;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.UserUtils;
import com.vivo.upslide.sidepanel.SidePanelListener;
import com.vivo.upslide.sidepanel.UpSlideSidePanelService;

public class UpSlideServiceManager implements
        ServiceRetryHandler.ServiceInfoProvider{
    private Context context;
    private boolean bound = false;
    private boolean bindRequested = false;
    private UpSlideSidePanelService upSlideService = null;
    private ServiceConnection serviceConnection;
    private ServiceRetryHandler connectionHandler = null;

    public UpSlideServiceManager(Context context) {
        this.context = context.getApplicationContext();
        // Instance initializers below run before this body, so connectRunnable and
        // serviceConnection are already set when ServiceRetryHandler checks them for null.
        this.connectionHandler = new ServiceRetryHandler(this.context, this);
    }

    public void onPanelStateChanged(boolean visible) {
        if (upSlideService != null) {
            try {
                // Skipped while no service is connected. A remote failure is logged and not
                // rethrown.
                upSlideService.setPanelEnabled("music_panel", visible);
            } catch (RemoteException e) {
                LogUtils.d("UpslideServiceManager", "onPanelStateChanged error = " + e.toString(), e);
            }
        }
    }

    public void updateBinding(boolean show) {
        // Binding and the gesture helper start only for the owner user, and the helper starts only
        // in portrait. Unbinding always disposes the helper.
        if (show && UserUtils.getCurrentUserId() == UserUtils.getOwnerUserId()) {
            bindUpSlideService();
            if (DensityUtils.isPortrait(context)) {
                MusicPanelSlideGestureHelper.init(context);
                MusicPanelSlideGestureHelper.getInstance(context).start();
            }
        } else {
            unbindUpSlideService();
            MusicPanelSlideGestureHelper.getInstance(context).dispose();
        }
    }

    public void rebind() {
        // Recreates the retry handler if it is absent, then runs a full unbind and bind cycle that
        // leaves bindRequested true.
        if (connectionHandler == null) {
            this.connectionHandler = new ServiceRetryHandler(context, this);
        }
        unbindUpSlideService();
        bindUpSlideService();
    }

    public void release() {
        if (connectionHandler != null) {
            // Pending retries are cleared first so none of them can rebind after the release.
            connectionHandler.clearCallbacks();
        }
        unbindUpSlideService();
    }

    private void bindUpSlideService() {
        LogUtils.d("UpslideServiceManager", "bindUpSlideService isUpSlideServiceBind = " + bound);
        // Set even when already bound, so later retries know a binding is still wanted.
        bindRequested = true;
        try {
            if (bound) {
                return;
            }

            // Marked before the call, then replaced by bindService's result. A false result makes
            // the retry handler schedule a backoff attempt; an exception resets the flag to false
            // without notifying the handler.
            bound = true;
            Intent intent = getServiceIntent();

            context.startService(intent);
            bound = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            connectionHandler.onBoundStateChanged(bound);
        } catch (Exception e) {
            LogUtils.e("UpslideServiceManager", "bindUpSlideService error" + e.toString());
            bound = false;
        }
    }

    private void unbindUpSlideService() {
        LogUtils.d("UpslideServiceManager", "unBindUpSlideService isUpSlideServiceBind = " + bound);
        // Cleared first so a queued connectRunnable does nothing after an explicit unbind.
        bindRequested = false;

        try {
            if (!bound) {
                return;
            }

            bound = false;
            context.unbindService(serviceConnection);
            upSlideService = null;
        } catch (Exception e) {
            LogUtils.e("UpslideServiceManager", "unBindUpSlideService error" + e.toString());
        }
    }

    @Override
    public Intent getServiceIntent() {
        final Intent intent = new Intent();
        final ComponentName componentName = new ComponentName("com.vivo.upslide", "com.vivo.upslide.UpSlideService");
        intent.setComponent(componentName);
        intent.setAction("vivo.intent.action.SIDE_PANEL_REQUEST_BINDING");
        return intent;
    }

    @Override
    public Runnable getConnectRunnable() {
        return connectRunnable;
    }

    @Override
    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    private Runnable connectRunnable = () -> {
        // Rebinds from scratch only while a binding is still wanted. This runnable serves both the
        // backoff retries and the reconnect after binder death.
        if (bindRequested) {
            unbindUpSlideService();
            bindUpSlideService();
        }
    };
    {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtils.e("UpslideServiceManager", "upSideServiceConnection onServiceConnected");
                bound = true;
                upSlideService = UpSlideSidePanelService.UpSlideServiceStub.asInterface(iBinder);
                if (upSlideService != null) {
                    // Resets the retry backoff and links the death recipient before the panel is
                    // shown.
                    connectionHandler.onServiceConnected(upSlideService);
                    try {
                        // Motion events reaching this listener are ignored. Only a remote failure
                        // while showing the panel is logged.
                        upSlideService.showSidePanel("music_panel", new SidePanelListener.SidePanelListenerStub() {
                            @Override
                            public void onMotionEvent(MotionEvent motionEvent) throws RemoteException {
                                // motion events are ignored
                            }
                        }, 0, 0);
                    } catch (RemoteException e) {
                        LogUtils.e("UpslideServiceManager", "onServiceConnected error" + e.toString());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtils.e("UpslideServiceManager", "upSideServiceConnection onServiceDisconnected");
                // Only clears local state; no retry is scheduled from here.
                bound = false;
                upSlideService = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                connectionHandler.onBindingDied(name);
            }

            @Override
            public void onNullBinding(ComponentName name) {
                connectionHandler.onNullBinding(name);
            }
        };
    }
}
