/*
 * Binds to the reader app's exported service and copies its text, state and progress callbacks
 * into the shared fields. It posts EventBus events so the widget refreshes. The constructor sets
 * the package and starts binding at once. When the service connects, the callback stub is
 * registered and the owner hears onConnected followed by EVENT_APP_INIT_SUCCESS. Each command goes
 * through INewsReader while connected and otherwise starts a new bind attempt. release clears the
 * handler, callback and context, so the instance cannot be used after it.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.thirdparty.newsreader.SongBean;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.newsreader.article.musicwidget.INewsReader;
import com.vivo.newsreader.article.musicwidget.INewsReaderCallBack;

import org.greenrobot.eventbus.EventBus;

/**
 * Controls the com.vivo.newsreader app through its bound AIDL service; it reports event mask 7 (no
 * seeking) and maps reading commands onto the widget's transport buttons.
 */
public class NewsReaderController extends MusicController2 {

    private static final String TAG = "NewsReaderController";

    /**
     * null until onServiceConnected and again after a disconnect; every command tests it before
     * use.
     */
    private INewsReader newsReader = null;

    public NewsReaderController(Context context, ControllerCallback callback) {
        super(context);
        this.packageName = "com.vivo.newsreader";
        this.supportEvent = 7;
        setCallback(callback);
        // The callback is set first, so a bind failure inside this call can still reach the owner
        // through onBindFailed.
        bindMusicService();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected");
            newsReader = INewsReader.Stub.asInterface(service);
            // Registration happens before the owner is told, so the owner's connection handling
            // sees isRegistered already true if registerCallback succeeded.
            isBound = true;
            registerListener();
            if (callback != null) {
                callback.onConnected();
                callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // Runs while newsReader is still set, because the next step clears it.
            unregisterListener();
            newsReader = null;
            isBound = false;
            isRegistered = false;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    /**
     * Binder calls arrive here off the main thread. Only the toast is moved to the main thread;
     * the EventBus events are posted from the binder thread.
     */
    private INewsReaderCallBack newsReaderCallback = new INewsReaderCallBack.Stub() {
        @Override
        public void onTextChanged(String dataJson) throws RemoteException {
            LogUtils.d(TAG, "dataJson:" + dataJson);
            // Gson maps the JSON fields onto SongBean, and the title, author and duration are
            // copied out before one SongInfoChangeEvent is posted.
            SongBean musicInfo = new Gson().fromJson(dataJson, SongBean.class);
            trackName = musicInfo.getTitle();
            artistName = musicInfo.getAuthor();
            duration = musicInfo.getDuration();
            EventBus.getDefault().post(new SongInfoChangeEvent());
        }

        @Override
        public void onStateChanged(String status, int errorCode) throws RemoteException {
            LogUtils.d(TAG, "status:" + status + ", code:" + errorCode);
            // Error code 4 with non-empty text only shows that text as a toast and leaves
            // playState unchanged. Anything else sets the state. For example, ("PLAY", 0) gives 3,
            // ("STOP", 0) gives 0, and ("", 4) falls through to 0 because "" is not "PLAY".
            if (errorCode == 4 && StringUtils.isNotEmpty(status)) {
                MainThreadUtils.runOnMainThread(() -> showToast(status));
            } else {
                if ("PLAY".equals(status)) {
                    playState = 3;
                } else {
                    playState = 0;
                }
                LogUtils.d(TAG, "playState:" + playState);
                EventBus.getDefault().post(new StateChangeEvent());
            }
        }

        private static void showToast(String toast) {
            MainApplication.getInstance().showToast(toast);
        }

        @Override
        public void onTimeChanged(long progress) throws RemoteException {
            LogUtils.d(TAG, "progress:" + progress);
            // No event is posted for progress, so the widget sees the new value only the next time
            // it calls getPosition.
            position = progress;
        }
    };

    @Override
    public void bindMusicService() {
        LogUtils.d(TAG, "bindMusicService  isBind = " + isBound);
        if (!isBound && AppUtils.isPackageInstalled(context, packageName)) {
            Intent intent = new Intent();
            intent.setAction("com.vivo.newsreader.MusicWidgetService");
            intent.setPackage(packageName);
            AppUtils2.setVivoWidgetFlag(intent, true);
            isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!isBound) {
                LogUtils.d(TAG, "bind failed.");
                if (callback != null) {
                    callback.onBindFailed();
                }
            }
        }
    }

    @Override
    public void unbindMusicService() {
        LogUtils.d(TAG, "unbindMusicService  isBind = " + isBound);
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.e(TAG, "error = " + e.toString());
        }
    }

    /**
     * isRegistered becomes true only after registerCallback returns without throwing.
     */
    private void registerListener(){
        LogUtils.d(TAG, "registerListener");
        try {
            if (newsReader != null) {
                newsReader.registerCallback(newsReaderCallback);
                isRegistered = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "e = " + e);
        }
    }

    private void unregisterListener(){
        LogUtils.d(TAG, "unRegisterListener");
        try {
            if (newsReader != null) {
                newsReader.queryInfo(newsReaderCallback);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "e = " + e);
        }
    }

    @Override
    public void play() {
        try {
            if (newsReader != null) {
                newsReader.startReading();
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "play", e);
        }
    }

    @Override
    public void pause() {
        try {
            if (newsReader != null) {
                newsReader.stopReading();
            } else {
                bindMusicService();
            }
        } catch (RemoteException e) {
            LogUtils.d(TAG, "pause", e);
        }
    }

    @Override
    public void seekTo(long percent) {
        // do nothing
    }

    @Override
    public void playNext() {
        try {
            if (newsReader != null) {
                newsReader.pauseReading();
            } else {
                bindMusicService();
            }
        } catch (RemoteException e) {
            LogUtils.d(TAG, "playNext", e);
        }
    }

    @Override
    public void playPrevious() {
        try {
            if (newsReader != null) {
                newsReader.resumeReading();
            } else {
                bindMusicService();
            }
        } catch (RemoteException e) {
            LogUtils.d(TAG, "playPrev", e);
        }
    }

    @Override
    public void release() {
        unbindMusicService();
        unregisterListener();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        callback = null;
        context = null;
    }
}
