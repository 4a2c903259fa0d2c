/*
 * Controls a separate music player app through a bound control service and mirrors its playback
 * into state fields inherited from MusicController2, announcing changes as EventBus events. The
 * constructor binds the service, and onServiceConnected runs the remote init and checks the bundle
 * it returns. It then either requests history playback without autoplay or, if the player is
 * already in state 3, registers listeners and schedules handler messages 1 and 2. Every remote
 * command runs on the thread pool through executeAction, which sends ret-0 replies to
 * handleRequestResult and the rest to handleErrorResult. Remote callbacks update playState,
 * position and duration, and they trigger fresh song and play-mode queries by posting handler
 * messages.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmApiCallback;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmControlApi;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmEventChangCallBack;
import com.ximalaya.ting.android.host.service.xmcontrolapi.IXmPlayStatusChangeCallBack;
import com.ximalaya.ting.android.host.service.xmcontrolapi.Song;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class XmSpeechController extends MusicController2 {
    /**
     * Filled by registerListeners. removeListeners does nothing while it is still null, that is,
     * before the first registration.
     */
    private List<String> eventNames;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. The public
     * commands start a new binding instead of acting while it is null.
     */
    private IXmControlApi controlApi;
    private int requestCode;

    /**
     * Receives the result of the bindService call in bindMusicService. Android delivers both of
     * these callbacks on the main thread.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("XmSpeechController", "onServiceConnected");
            // asInterface wraps the raw binder in a proxy for the remote control API. isBound was
            // already set from bindService's return value, and setting it here keeps the two in
            // step.
            controlApi = IXmControlApi.Stub.asInterface(service);
            isBound = true;
            try {
                LogUtils.d("XmSpeechController", "packageName:" + context.getPackageName()
                        + ", MD5:" + AppUtils2.getPackageSignatureHash(context, context.getPackageName(), "MD5"));
                // A synchronous binder call. The bundle it returns is checked in this order: the
                // "ret" code first, then the "verifyResult" flag.
                Bundle args = controlApi.init();
                if(args == null) {
                    // The code -10000 is reported when init returns no bundle at all.
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "init", -10000, packageVersion);
                    LogUtils.d("XmSpeechController", "init result is null.");
                }
                int result = args.getInt("ret");
                // Each init outcome is reported with the package name and version that the
                // constructor captured.
                DataCollectUtils.reportMusicActionResultEvent(packageName, "init", result, packageVersion);
                // ret 8 raises EVENT_APP_NOT_INIT. The return exits the whole method, so
                // onConnected at the end is not called on this path.
                if(result == 8) {
                    if(callback != null) {
                        callback.onEvent("EVENT_APP_NOT_INIT", null);
                    }
                    return;
                }
                boolean isVerified = args.getBoolean("verifyResult");
                // A failed verification also returns before onConnected.
                if(!isVerified) {
                    LogUtils.d("XmSpeechController", "verify failed.");
                    return;
                }
                // Only state 3 counts as already playing here. It is the same value that
                // onPlayStart stores in playState.
                int playState = AppUtils.getPlaybackStateOf(context, "com.ximalaya.ting.android");
                LogUtils.d("XmSpeechController", "playState:" + playState);
                if(3 != playState) {
                    // When the player is not playing, this queues an asynchronous playHistory with
                    // autoPlay false. A successful reply performs the listener registration and
                    // the init-success event inside executeAction, so this branch defers
                    // initialization to that reply.
                    Bundle bodyParams = new Bundle();
                    bodyParams.putBoolean("autoPlay", false);
                    executeAction("playHistory", bodyParams, true);
                }else {
                    // The isInitialized flag makes this block run once per connection, even though
                    // three paths can reach it. onServiceDisconnected clears the flag, so a
                    // reconnect runs the block again.
                    if(callback != null && !isInitialized) {
                        isInitialized = true;
                        registerListeners();
                        callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, DateUtils.SECOND_IN_MILLIS);
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }catch(Exception err) {
                // Any exception in the steps above, including a RemoteException from init, is only
                // logged. Control then falls through to onConnected.
                LogUtils.d("XmSpeechController", "init error = " + err.toString());
            }
            if(callback != null) {
                // Reached on the playHistory path, on the already-playing path and after an
                // exception. It is not reached after ret 8 or a failed verification.
                callback.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resets the binding state so the next bindMusicService call binds again. Clearing
            // isInitialized lets the next connection run its setup again.
            LogUtils.d("XmSpeechController", "onServiceDisconnected");
            unregisterListeners();
            controlApi = null;
            isBound = false;
            isInitialized = false;
            if(callback != null) {
                callback.onDisconnected();
            }
        }
    };

    /**
     * Registered with the remote API in registerListeners. Its methods run on binder threads,
     * which is why the EventBus posts are moved to the main thread through MainThreadUtils.
     */
    private IXmPlayStatusChangeCallBack.Stub playStatusCallback = new IXmPlayStatusChangeCallBack.Stub() {
        @Override
        public void onSoundPrepared() throws RemoteException {
            LogUtils.d("XmSpeechController", "onSoundPrepared");
        }

        @Override
        public void onBufferingStart() throws RemoteException {
            LogUtils.d("XmSpeechController", "onBufferingStart");
        }

        @Override
        public void onBufferingStop() throws RemoteException {
            LogUtils.d("XmSpeechController", "onBufferingStop");
        }

        @Override
        public void onPlayStart() throws RemoteException {
            LogUtils.d("XmSpeechController", "onPlayStart");
            // Removing before sending keeps at most one message 1 pending. handleMessage then asks
            // for the current song every time playback starts.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            // playState takes 3 on start, 0 on pause or completion and -1 on stop. The isPlaying
            // branch of handleRequestResult writes the same values.
            playState = 3;
            MainThreadUtils.runOnMainThread(() -> postPlayingStateChanged());
        }

        @Override
        public void onPlayPause() throws RemoteException {
            LogUtils.d("XmSpeechController", "onPlayPause");
            playState = 0;
            MainThreadUtils.runOnMainThread(() -> postIdleStateChanged());
        }

        @Override
        public void onPlayStop() throws RemoteException {
            LogUtils.d("XmSpeechController", "onPlayStop");
            playState = -1;
            MainThreadUtils.runOnMainThread(() -> postStopStateChanged());
        }

        @Override
        public void onSoundPlayComplete() throws RemoteException {
            LogUtils.d("XmSpeechController", "onSoundPlayComplete");
            playState = 0;
            MainThreadUtils.runOnMainThread(() -> postCompleteStateChanged());
        }

        @Override
        public void onSoundSwitch(Song song, Song song1) throws RemoteException {
            // Only the second Song argument is used; it is logged and passed to updateSongInfo.
            LogUtils.d("XmSpeechController", "onSoundSwitch" + song1.toString());
            updateSongInfo(song1);
        }

        @Override
        public void onBufferProgress(int i) throws RemoteException {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) throws RemoteException {
            // Progress ticks keep position and duration current without a query. A tick that
            // arrives while playState is not 3 sends message 1. The current-song reply then runs
            // updateSongInfo, whose isPlaying query corrects playState.
            position = currPos;
            XmSpeechController.this.duration = duration;
            if(playState != 3) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }

        // The four helpers below each post a new StateChangeEvent built with no arguments. Their
        // names differ, but the event they post is the same.
        private static void postPlayingStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        private static void postIdleStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        private static void postStopStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        private static void postCompleteStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        @Override
        public void onError() throws RemoteException {
            // Queries isPlaying first to resync playState. It then reports a generic error that
            // asks the callback to show a toast.
            LogUtils.d("XmSpeechController", "onError playState = " + playState);
            executeAction("isPlaying", null, false);
            if(callback != null) {
                Bundle args = new Bundle();
                args.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                args.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                callback.onEvent("EVENT_PLAY_ERROR", args);
            }
        }
    };

    /**
     * Handles only the three event names passed to registerEventListener. A play-list change is
     * ignored, a play-mode change re-reads the mode, and a play error is only logged.
     */
    private IXmEventChangCallBack eventCallback = new IXmEventChangCallBack.Stub() {
        @Override
        public void onEvnet(String event, Bundle bundle) throws RemoteException {
            LogUtils.d("XmSpeechController", "event = " + event + ", bundle = " + bundle);
            switch (event) {
                case "XM_API_EVENT_PLAY_LIST_CHANGED":

                    break;
                case "XM_API_EVENT_PLAY_MODE_CHANGED":
                    executeAction("getPlayMode", null,false) ;
                    break;
                case "XM_API_EVENT_PLAY_ERROR":
                    if(bundle == null) return;
                    // The class loader must be set before any getter unparcels the bundle. Without
                    // it, the remote Parcelable types could not be resolved in this process.
                    bundle.setClassLoader(Song.class.getClassLoader());
                    String errorType = bundle.getString("playErrorType");
                    LogUtils.d("XmSpeechController", "errorType：" + errorType);
                    break;
            }
        }
    };

    /**
     * packageName and packageVersion must be set before bindMusicService, which checks
     * installation by packageName. playState starts at -1 so that the first isPlaying=false reply
     * turns it to 0 without posting an idle event.
     */
    public XmSpeechController(Context context, ControllerCallback callback) {
        super(context);
        packageName = "com.ximalaya.ting.android";
        packageVersion = AppUtils.getPackageVersionName(this.context, packageName);
        requestCode = 2439;
        playState = -1;
        setCallback(callback);
        bindMusicService();
    }

    @Override
    public void bindMusicService() {
        LogUtils.d("XmSpeechController", "bindMusicService  isBind = " + isBound);
        // isBound becomes true as soon as bindService accepts the request, before
        // onServiceConnected. Repeated play() calls while the connection is still pending
        // therefore do not bind twice.
        if(isBound) return;
        if(!AppUtils.isPackageInstalled(context, packageName)) {
            return;
        }
        // Since Android 5, service intents must be explicit, so the target package is set on the
        // action intent.
        Intent intent = new Intent("com.ximalaya.ting.android.xiaoai.controll.action");
        intent.setPackage("com.ximalaya.ting.android");
        AppUtils2.setVivoWidgetFlag(intent, true);
        // BIND_AUTO_CREATE starts the remote service if it is not already running. A false result
        // means no connection will ever arrive for this attempt.
        isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if(!isBound) {
            LogUtils.d("XmSpeechController", "bind failed.");
            if(callback != null) {
                callback.onBindFailed();
            }
        }
    }

    @Override
    public void unbindMusicService() {
        LogUtils.d("XmSpeechController", "unbindMusicService  isBind = " + isBound);
        try {
            // unbindService throws when the connection was never registered, for example when the
            // app was not installed. The catch absorbs that.
            context.unbindService(connection);
        }catch(Exception err) {
            LogUtils.e("XmSpeechController", "error = " + err.toString());
        }
    }

    /**
     * Runs on whichever thread reaches initialization: the main thread from onServiceConnected, or
     * a pool or binder thread from executeAction replies. Each call builds a new list of event
     * names.
     */
    private void registerListeners() {
        LogUtils.d("XmSpeechController", "registerListener");
        eventNames = new ArrayList<>();
        eventNames.add("XM_API_EVENT_PLAY_LIST_CHANGED");
        eventNames.add("XM_API_EVENT_PLAY_MODE_CHANGED");
        eventNames.add("XM_API_EVENT_PLAY_ERROR");
        try {
            controlApi.registerPlayStatueChangeListener(playStatusCallback);
            controlApi.registerEventListener(eventNames, eventCallback);
        } catch (RemoteException err) {
            LogUtils.d("XmSpeechController", "registerListener", err);
        }
    }

    private void unregisterListeners() {
        LogUtils.d("XmSpeechController", "unRegisterListener");
        // The unregister binder calls run on the thread pool, so the caller's thread never waits
        // on the remote process.
        ThreadPoolManager.getInstance().execute(() -> removeListeners());
    }

    private void removeListeners() {
        try{
            if(controlApi !=null &&  eventNames !=null ){
                controlApi.unRegisterPlayStatuChangeListener(playStatusCallback);
                controlApi.unregisterEventListener(eventNames, eventCallback);
            }
        }catch(Exception e){
           LogUtils.e("XmSpeechController","e = " + e);

        }
    }

    /**
     * Every call runs on the thread pool. With async true, the reply arrives later through
     * onReturn on a binder thread; otherwise execute blocks the pool thread and the bundle is
     * handled inline. Both paths report the ret code, send ret 0 to handleRequestResult and other
     * codes to handleErrorResult, and finish initialization on the first success.
     */
    private void executeAction(String action, Bundle params, Boolean async) {
        LogUtils.d("XmSpeechController", "action = " + action + ", params = " + params);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(async) {// true  异步返回
                        controlApi.executeAsync(action, params, new IXmApiCallback.Stub() {
                            @Override
                            public void onReturn(Bundle bundle) {
                                if(bundle == null) return;
                                // The getSongList reply is handled without reading ret. It is
                                // therefore never reported and never treated as an error.
                                if(action.equals("getSongList")){
                                    handleRequestResult(action, bundle);
                                }else {
                                    int ret = bundle.getInt("ret");
                                    DataCollectUtils.reportMusicActionResultEvent(packageName, action, ret, packageVersion);
                                    LogUtils.d("XmSpeechController", "code = " + ret);
                                    if (ret != 0) {
                                        LogUtils.d("XmSpeechController", "SdkHandler onReturn: error");
                                        handleErrorResult(bundle);
                                    } else {
                                        LogUtils.d("XmSpeechController", "SdkHandler onReturn: ok");
                                        handleRequestResult(action, bundle);
                                        // The first successful reply finishes initialization. It
                                        // registers the listeners, raises the init-success event
                                        // and schedules messages 1 and 2 one second later to fetch
                                        // the current song and the play mode.
                                        if (callback != null && !isInitialized) {
                                            isInitialized = true;
                                            registerListeners();
                                            callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                                            handler.removeMessages(1);
                                            handler.sendEmptyMessageDelayed(1, DateUtils.SECOND_IN_MILLIS);
                                            handler.removeMessages(2);
                                            handler.sendEmptyMessageDelayed(2, DateUtils.SECOND_IN_MILLIS);
                                        }
                                    }
                                }
                            }
                        });
                    }else {
                        Bundle bundle = controlApi.execute(action, params);
                        LogUtils.d("XmSpeechController", "bundle:" + bundle + ", action:" + action);
                        if (bundle == null) {
                            // A null reply to setPlayMode still posts a loop-mode change, because
                            // switchLoopMode has already updated loopMode locally before sending.
                            if (action.equals("setPlayMode")) {
                                MainThreadUtils.runOnMainThread(() -> postLoopModeChanged());
                            }
                            return;
                        }
                        // Like getSongList on the async path, getCurrentSong bypasses the ret
                        // check and goes straight to handleRequestResult.
                        if (action.equals("getCurrentSong")) {
                            handleRequestResult(action, bundle);
                        } else {
                            int ret = bundle.getInt("ret");
                            DataCollectUtils.reportMusicActionResultEvent(packageName, action, ret, packageVersion);
                            if (ret != 0) {
                                LogUtils.d("XmSpeechController", "SdkHandler onReturn: error");
                                handleErrorResult(bundle);
                            } else {
                                LogUtils.d("XmSpeechController", "SdkHandler onReturn: ok");
                                handleRequestResult(action, bundle);
                                // Same one-time initialization as the async branch, guarded by the
                                // same isInitialized flag.
                                if (callback != null && !isInitialized) {
                                    isInitialized = true;
                                    registerListeners();
                                    callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                                    handler.removeMessages(1);
                                    handler.sendEmptyMessageDelayed(1, DateUtils.SECOND_IN_MILLIS);
                                    handler.removeMessages(2);
                                    handler.sendEmptyMessageDelayed(2, DateUtils.SECOND_IN_MILLIS);
                                }
                            }
                        }
                    }
                } catch (Exception err) {
                    // Remote failures and any exception thrown while handling the reply are logged
                    // here. The caller never sees them.
                    LogUtils.d("XmSpeechController", "execute error = " + err.toString(), err);
                }
            }

            private static void postLoopModeChanged() {
                EventBus.getDefault().post(new LoopModeChangeEvent());
            }
        });
    }

    /**
     * Maps each action's reply bundle onto the inherited state fields and posts the matching
     * event. It runs on whatever thread delivered the reply, so posts go through MainThreadUtils.
     * Replies to plain commands such as play fall through with no effect.
     */
    private void handleRequestResult(String action, Bundle args) {
        LogUtils.d("XmSpeechController", "handleRequestResult action = " + action + ", result = " + args);
        switch (action) {
            case "getCurrentSong":
                args.setClassLoader(Song.class.getClassLoader());
                Song currSong = args.getParcelable("currentSong");
                LogUtils.d("XmSpeechController", args + ", song:" + currSong);
                if (currSong != null) {
                    updateSongInfo(currSong);
                }
                break;
            case "getCurrentTime":
                position = args.getLong("currentTime");
                break;
            case "isPlaying":
                boolean isPlaying = args.getBoolean("isPlaying");
                // Example: a true reply always sets 3 and posts. A false reply from -1 sets 0
                // silently, from 3 sets 0 and posts an idle change, and from 0 changes nothing.
                if(isPlaying) {
                    playState = 3;
                    MainThreadUtils.runOnMainThread(() -> postPlayingStateChanged());
                }else {
                    if(playState == -1) {
                        playState = 0;
                    }
                    if(playState != 0) {
                        playState = 0;
                        MainThreadUtils.runOnMainThread(() -> postIdleStateChanged());
                    }
                }
                break;
            case "getSongList":
                args.setClassLoader(Song.class.getClassLoader());
                // Each remote Song becomes a MusicData.Song. The artist field takes the album
                // title, or an empty string when there is no album.
                ArrayList<Song> sourceSongList = args.getParcelableArrayList("songList");
                MusicData.MusicList musicList = new MusicData.MusicList();
                ArrayList<MusicData.Song> songArray = new ArrayList<>();
                if(sourceSongList != null) {
                    for(Song song : sourceSongList) {
                        MusicData.Song songData = new MusicData.Song();
                        songData.setMusicId(song.getId());
                        songData.setTrackName(song.getTitle());
                        songData.setArtistName(song.getAlbum() == null ? "" : song.getAlbum().getTitle());
                        songArray.add(songData);
                    }
                }
                // The whole list arrives in one reply, so it is published as page 0 with hasMore
                // false, whatever pageIndex getCurrentList was given.
                musicList.setPageIndex(0);
                musicList.setSongList(songArray);
                musicList.setHasMore(false);
                SongListGotEvent event = new SongListGotEvent();
                event.setMusicList(musicList);
                MainThreadUtils.runOnMainThread(() -> postSongListGot(event));
                break;
            case "getTotalTime":
                duration = args.getLong("totalTime");
                break;
            case "setPlayMode":
                MainThreadUtils.runOnMainThread(() -> postLoopModeChangedFromSet());
                break;
            case "getPlayMode":
               // Remote mode 2 or 3 maps to loopMode 1 and 4 maps to loopMode 3. Any other value,
               // including 1, maps to loopMode 2. switchLoopMode sends the reverse of this
               // mapping.
               int temp = args.getInt("playMode");
                if(temp == 2 || temp == 3){
                    loopMode = 1;
                }else if(temp == 4){
                    loopMode = 3;
                }else {
                    loopMode = 2;
                }
                MainThreadUtils.runOnMainThread(() -> postLoopModeChangedFromGet());
                break;
            case "play":
            case "pause":
            case "playNext":
            case "playPre":
            case "toPlayIndex":
            case "playHistory":
            default:
                break;
        }
    }

    /**
     * Called through MainThreadUtils, so the song list is posted on the main thread.
     */
    private static void postSongListGot(SongListGotEvent event) {
        EventBus.getDefault().post(event);
    }

    private static void postLoopModeChangedFromGet() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    private static void postLoopModeChangedFromSet() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    private static void postPlayingStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private static void postIdleStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    /**
     * Called from onSoundSwitch on a binder thread and from getCurrentSong replies on a pool
     * thread. Unlike the song list, artistName becomes null when there is no album. The three
     * queries are queued separately, and the SongInfoChangeEvent is posted without waiting for
     * their replies.
     */
    private void updateSongInfo(Song song) {
        musicId = song.getId();
        trackName = song.getTitle();
        artistName = song.getAlbum() == null ? null : song.getAlbum().getTitle();
        if (song.getAlbum() != null) {
            // Cover loading needs an album. The artist and track names are passed along with its
            // cover URI.
            BitmapUtils.loadCover(context, song.getAlbum().getCoverUri(), artistName, trackName);
        }
        executeAction("getCurrentTime", null, false);
        executeAction("getTotalTime", null, false);
        executeAction("isPlaying", null, false);
        MainThreadUtils.runOnMainThread(() -> postSongInfoChanged());
        LogUtils.d("XmSpeechController", "trackName:" + trackName + ", artistName:" + artistName + ", position:" + position
                + ", duration:" + duration + ", playState:" + playState + ", isFavorite: " + song.isLiked());
    }

    private static void postSongInfoChanged() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    /**
     * ret 2 raises EVENT_APP_NOT_INIT, and ret 9 raises a list-empty play error. Every other
     * non-zero code raises a generic play error; both error kinds ask for a toast.
     */
    private void handleErrorResult(Bundle args) {
        if(args == null) return;
        int code = args.getInt("ret");
        LogUtils.d("XmSpeechController", "SdkHandler commonOpen: code = " + code);
        if(code == 2) {
            if(callback != null) {
                callback.onEvent("EVENT_APP_NOT_INIT", null);
            }
        }else if(code == 9) {
            if(callback != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                callback.onEvent("EVENT_PLAY_ERROR", bundle);
            }
        }else {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                callback.onEvent("EVENT_PLAY_ERROR", bundle);
            }
        }
    }

    @Override
    public void play() {
        if(controlApi != null) {
            executeAction("play", null,false);
        }else {
            bindMusicService();
        }
    }

    @Override
    public void pause() {
        if(controlApi != null) {
            executeAction("pause", null,false);
        }else {
            bindMusicService();
        }
    }

    @Override
    public void playNext() {
        if(controlApi != null) {
            executeAction("playNext", null,false);
        }else {
            bindMusicService();
        }
    }

    @Override
    public void playPrevious() {
        if(controlApi != null) {
            executeAction("playPre", null,false);
        }else {
            bindMusicService();
        }
    }

    @Override
    public void switchLoopMode() {
        LogUtils.d("XmSpeechController", "switchLoopMode loopMode = " + loopMode);
        try {
            if(controlApi == null) {
                bindMusicService();
            }
            if (controlApi != null) {
                Bundle args = new Bundle();
                switch(loopMode) {
                    case 2:
                        loopMode = 3;
                        args.putInt("playMode", 4);
                        break;
                    case 3:
                        loopMode = 1;
                        args.putInt("playMode", 3);
                        break;
                    // Any loopMode other than 2 or 3 lands here and becomes 2.
                    default:
                        loopMode = 2;
                        args.putInt("playMode", 1);
                        break;
                }
                executeAction("setPlayMode", args,false);
            }
        }catch(Exception err) {
            LogUtils.d("XmSpeechController", "switchLoopMode", err);
        }
    }

    @Override
    public void playSongAt(int listType, int musicId) {
        LogUtils.d("XmSpeechController", "playMusicId listType = " + listType + ", musicIndex = " + musicId);
        try {
            if(controlApi == null) {
                bindMusicService();
            }
            if (controlApi != null) {
                if(listType == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("playIndex", musicId);
                    executeAction("toPlayIndex", bundle,false);
                }
            }
        }catch(Exception err) {
            LogUtils.d("XmSpeechController", "playMusicId", err);
        }
    }

    @Override
    public void getCurrentList(int pageIndex) {
        LogUtils.d("XmSpeechController", "getCurrentList pageIndex = " + pageIndex);
        try {
            if(controlApi == null) {
                bindMusicService();
            }
            if (controlApi != null) {
                executeAction("getSongList", null,true);
            }
        }catch(Exception err) {
            LogUtils.d("XmSpeechController", "getCurrentList", err);
        }
    }

    @Override
    public void release() {
        unbindMusicService();
        unregisterListeners();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        callback = null;
        context = null;
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != 1){
            LogUtils.w("XmSpeechController", "handleMessage msg = " + msg.what);
        }

        // 1: request the current song, 2: request the play mode
        switch (msg.what) {
            case 1:
                executeAction("getCurrentSong", null,false);
                break;

            case 2:
                executeAction("getPlayMode", null,false);
                break;
        }
    }
}
