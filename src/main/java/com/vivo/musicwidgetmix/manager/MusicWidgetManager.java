/*
 * Keeps one process-wide cache of the current music player's state and links card UI listeners to
 * a remote music widget service reached over AIDL. startMusicService binds the service. When it
 * connects, onServiceConnected registers eventListener for eleven event names and then runs the
 * one command stored in pendingAction by a call made while unbound. Service events overwrite the
 * cached fields and reach listeners through refresh/notify pairs, most of them posted to the main
 * thread. Commands go straight to the service when it is connected. Otherwise they are queued and
 * trigger a bind, or, for card display, fall back to broadcasts or MainApplication. Getters read
 * from the service when connected and cache the value, else they return the cached value.
 */
package com.vivo.musicwidgetmix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.Callback;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.MusicWidgetMixService2;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音乐音量卡片管理类
 */
public class MusicWidgetManager {
    private static final String TAG = "MusicWidgetManager";
    /**
     * Created lazily by getInstance; every caller shares this one cache and connection.
     */
    private static MusicWidgetManager sInstance;
    /**
     * Set from the return value of bindService and by the connection callbacks; startMusicService
     * binds again only when this is false or the service is null.
     */
    private boolean isBound = false;
    private List<MusicWidgetListener> listeners;
    /**
     * Null while no connection exists; each command checks it to choose between a direct remote
     * call and the pending or fallback path.
     */
    private MusicWidgetMixService2 musicWidgetMixService;
    private boolean isReady;
    /**
     * Code of the one command waiting for the connection, with 0 meaning none; a later unbound
     * command overwrites an earlier one, so only the latest runs after connecting.
     */
    private int pendingAction = 0;
    /**
     * Arguments for pendingAction; codes 8 and 9 store null here because their service calls take
     * no arguments.
     */
    private Bundle pendingBundle = null;
    /**
     * Value reported by the service; isSupported and isSupportedNow test it with BitUtils.hasFlag
     * for 16.
     */
    private int supportEvent;
    /**
     * -1 means no player chosen yet; init fills it only while -1 unless the cached package is no
     * longer installed.
     */
    private int playControlType;
    private String packageName;
    private String musicId;
    private String absPath;
    /**
     * -1 means unavailable (see isSupported); pause writes 1, play writes 2, and isPlaying counts
     * 2 and above as playing.
     */
    private int playState;
    private String trackName;
    private String artistName;
    private int musicType;
    private boolean isFavorite;
    private String albumPath;
    private String lrcPath;
    /**
     * Song that lrcPath belongs to; getLrcPath returns the path only while this equals musicId.
     */
    private String lrcMusicId;
    private int loopMode;
    private int musicTag;
    private int vipState;
    /**
     * Whether the first play-state event after a bind or player switch has been merged with the
     * local state; startMusicService and switchPlayControl reset it to false.
     */
    private boolean playStateInitialized;

    /**
     * Starts from the same empty state that onMusicServiceRelease restores, except loopMode, which
     * stays 0 here while the release handler sets 1.
     */
    public MusicWidgetManager() {
        playControlType = -1;
        packageName = "";
        musicId = "";
        absPath = "";
        playState = -1;
        trackName = "";
        artistName = "";
        musicType = 1;
        supportEvent = 0;
        musicTag = 0;
        vipState = 0;
        isFavorite = false;
        playStateInitialized = false;
        albumPath = "";
        lrcPath = "";
        lrcMusicId = "";
        isReady = false;
        // Synchronized wrapper so add and remove from any thread don't corrupt the list while
        // service events iterate it.
        listeners = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * 服务连接后执行绑定前暂存的操作
     */
    private void executePendingAction() {
        // Called only from onServiceConnected after registering the callback; each code matches
        // the public command that stored it (1 play, 2 pause, 3 next, 4 previous, 5 switch player,
        // 7 song list, 8 loop mode, 9 reset card).
        try {
            switch (pendingAction) {
                case 1: // 播放
                    // A queued play is dropped when isControllerBound reports true; the pending
                    // fields are still cleared afterwards.
                    if (!musicWidgetMixService.isControllerBound()) {
                        musicWidgetMixService.play(pendingBundle.getString("source"));
                    }
                    break;
                case 2: // 暂停
                    musicWidgetMixService.pause(pendingBundle.getString("source"));
                    break;
                case 3: // 下一首
                    musicWidgetMixService.playNext(pendingBundle.getString("source"));
                    break;
                case 4: // 上一首
                    musicWidgetMixService.playPrev(pendingBundle.getString("source"));
                    break;
                case 5: // 切换播放器
                    // -1 is the default for a bundle without the key; the switch is sent only when
                    // the service's current type differs, so repeating a request for the same
                    // player does nothing.
                    int playControlType = pendingBundle.getInt("playControlType", -1);
                    if (playControlType != -1) {
                        if (musicWidgetMixService.getPlayControlType() != playControlType) {
                            musicWidgetMixService.switchPlayControl(playControlType,
                                    pendingBundle.getString("source"));
                        }
                    }
                    break;
                case 7: // 获取歌曲列表
                    // The list is not returned here; it arrives later as EVENT_SONG_LIST_CALLBACK
                    // and goes to listeners through refreshSongList.
                    musicWidgetMixService.getSongList(pendingBundle.getInt("listType"),
                            pendingBundle.getInt("pageIndex"));
                    break;
                case 8: // 切换循环模式
                    musicWidgetMixService.switchLoopMode();
                    break;
                case 9: // 重置音乐卡片
                    musicWidgetMixService.resetMusicCard();
                    break;
                default:
                    break;
            }
            // Cleared only after the call succeeded; a RemoteException skips this, so the same
            // command is tried again on the next connection.
            pendingAction = 0;
            pendingBundle = null;
        } catch (RemoteException e) {
            LogUtils.d(TAG, "executeLastAction error:", e);
        }
    }

    /**
     * 在主线程更新所有listener状态
     */
    private void refreshWidgets() {
        // Full refresh used by init, by EVENT_MUSIC_INFO_INIT and by play errors. The posted
        // lambda reads the fields when it runs, not when it is posted, so a later event that
        // arrives in between is shown with its newer values.
        LogUtils.d(TAG, "refreshWidgets pkgName:" + packageName + ", playState:" + playState + ", trackName:"
                + trackName + ", artistName:" + artistName + ", supportEvent:" + supportEvent + ", listSize = " + listeners.size());
        // With no listeners nothing is posted; a listener added later still gets the current state
        // through addListener.
        if (CollectionUtils.isCollectionEmpty(listeners)) {
            LogUtils.d(TAG, "refreshWidgets mListenerList is null.");
            return;
        }
        MainThreadUtils.runOnMainThread(() -> notifyAllListeners());
    }

    /**
     * Sends control, then song info, then play state to each listener. updateListener uses a
     * different order: control, play state, song info.
     */
    private void notifyAllListeners() {
        for (MusicWidgetListener listener : listeners) {
            listener.onPlayControlChanged(playControlType, packageName);
            listener.onSongInfoChanged(musicId, trackName, artistName, musicType, supportEvent);
            listener.onPlayStateChanged(playState);
        }
    }

    /**
     * Narrow refresh for EVENT_PLAYING_APP_CHANGED: only onPlayControlChanged is sent, and it
     * carries both the type and the package.
     */
    private void refreshMusicApp() {
        LogUtils.d(TAG, "refreshMusicApp playControlType:" + playControlType + ", pkgName:" + packageName);
        MainThreadUtils.runOnMainThread(() -> notifyMusicApp());
    }

    private void notifyMusicApp() {
        for (MusicWidgetListener listener : listeners) {
            listener.onPlayControlChanged(playControlType, packageName);
        }
    }

    /**
     * Each refreshX below posts the matching notifyX to the main thread, so listeners can touch
     * views; the value is read from the field when the runnable runs.
     */
    private void refreshPlayState() {
        MainThreadUtils.runOnMainThread(() -> notifyPlayState());
    }

    private void notifyPlayState() {
        for (MusicWidgetListener listener : listeners) {
            listener.onPlayStateChanged(playState);
        }
    }

    private void refreshSongInfo() {
        MainThreadUtils.runOnMainThread(() -> notifySongInfo());
    }

    private void notifySongInfo() {
        for (MusicWidgetListener listener : listeners) {
            listener.onSongInfoChanged(musicId, trackName, artistName, musicType, supportEvent);
        }
    }

    /**
     * Logs the tag, then posts only onMusicTagChanged.
     */
    private void refreshMusicTag() {
        LogUtils.d(TAG, "refreshMusicTag:musicTag=" + musicTag);
        MainThreadUtils.runOnMainThread(() -> notifyMusicTag());
    }

    private void notifyMusicTag() {
        for (MusicWidgetListener listener : listeners) {
            listener.onMusicTagChanged(musicTag);
        }
    }

    /**
     * Has no refresh wrapper. The event handler calls it directly, so onVipStateChanged runs on
     * the thread that delivered the service event.
     */
    private void notifyVipState() {
        for (MusicWidgetListener listener : listeners) {
            listener.onVipStateChanged(vipState);
        }
    }

    private void refreshAlbumPath() {
        MainThreadUtils.runOnMainThread(() -> notifyAlbumPath());
    }

    private void notifyAlbumPath() {
        for (MusicWidgetListener listener : listeners) {
            listener.onAlbumPathChanged(albumPath);
        }
    }

    /**
     * Drops lyrics updates for any song other than the current one. For example, with current
     * musicId "a", an event for "b" stores lrcPath and lrcMusicId but notifies nobody, and
     * getLrcPath returns "" until musicId becomes "b".
     */
    private void refreshLrcPath(String musicId) {
        if (!TextUtils.isEmpty(musicId) && musicId.equals(this.musicId)) {
            MainThreadUtils.runOnMainThread(() -> notifyLrcPath(musicId));
        }
    }

    /**
     * The id is the one captured when the update was posted, while lrcPath is read when the
     * runnable runs.
     */
    private void notifyLrcPath(String musicId) {
        for (MusicWidgetListener listener : listeners) {
            listener.onLrcPathChanged(lrcPath, musicId);
        }
    }

    private void refreshFavorite() {
        MainThreadUtils.runOnMainThread(() -> notifyFavorite());
    }

    private void notifyFavorite() {
        for (MusicWidgetListener listener : listeners) {
            listener.onFavoriteChanged(isFavorite);
        }
    }

    private void refreshLoopMode() {
        MainThreadUtils.runOnMainThread(() -> notifyLoopMode());
    }

    private void notifyLoopMode() {
        for (MusicWidgetListener listener : listeners) {
            listener.onLoopModeChanged(loopMode);
        }
    }

    /**
     * The list is passed through without being cached, so a listener added later does not receive
     * it.
     */
    private void refreshSongList(MusicData.MusicList musicList) {
        MainThreadUtils.runOnMainThread(() -> notifySongList(musicList));
    }

    private void notifySongList(MusicData.MusicList musicList) {
        for (MusicWidgetListener listener : listeners) {
            listener.onSongListChanged(musicList);
        }
    }

    /**
     * Used by addListener to replay the current snapshot to just the new listener, on the main
     * thread.
     */
    private void updateListenerAsync(MusicWidgetListener listener) {
        MainThreadUtils.runOnMainThread(() -> updateListener(listener));
    }

    /**
     * Sends control, play state and song info; album, lyrics, favorite, loop mode, tag and VIP
     * state are not replayed.
     */
    private void updateListener(MusicWidgetListener listener) {
        if (listener != null) {
            listener.onPlayControlChanged(playControlType, packageName);
            listener.onPlayStateChanged(playState);
            listener.onSongInfoChanged(musicId, trackName, artistName, musicType, supportEvent);
        }
    }

    /**
     * One shared instance, because unbindService has to receive the same connection object that
     * bindService was given.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(TAG, "Service Connected! lastAction = " + pendingAction);
            // Wraps the binder in the AIDL proxy; from here on every command uses the direct path
            // instead of queuing.
            musicWidgetMixService = MusicWidgetMixService2.Stub.asInterface(service);
            isBound = true;
            try {
                // Each name here has a matching case in eventListener.onMusicEvent; a new event
                // needs an entry in both places.
                List<String> eventList = new ArrayList<>();
                eventList.add("EVENT_MUSIC_INFO_INIT");
                eventList.add("EVENT_PLAYING_APP_CHANGED");
                eventList.add("EVENT_PLAY_STATE_CHANGED");
                eventList.add("EVENT_SONG_INFO_CHANGED");
                eventList.add("EVENT_ALBUM_PATH_CHANGED");
                eventList.add("EVENT_LRC_PATH_CHANGED");
                eventList.add("EVENT_FAVORITE_STATE_CHANGED");
                eventList.add("EVENT_LOOP_MODE_CHANGED");
                eventList.add("EVENT_SONG_LIST_CALLBACK");
                eventList.add("EVENT_SONG_TAG_CHANGED");
                eventList.add("EVENT_VIP_STATE_CHANGED");
                // A failed registration is only logged; the pending command below still runs, but
                // no events will update the cache.
                musicWidgetMixService.registerMusicStateListener(eventList, eventListener);
            } catch (Exception e) {
                LogUtils.i(TAG, "registerStateListener error", e);
            }
            // Registration happens first, so state events caused by the queued command can reach
            // eventListener.
            executePendingAction();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cached song and state fields are kept here, unlike in onBindingDied; only the
            // connection is dropped.
            LogUtils.i(TAG, "Service Disconnected!");
            try {
                // Any failure, for example from a binder that is already dead, is logged and the
                // reset below still runs.
                musicWidgetMixService.unregisterMusicStateListener(eventListener);
            } catch (Exception e) {
                LogUtils.i(TAG, "unregisterStateListener error", e);
            }
            musicWidgetMixService = null;
            isBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.i(TAG, "onBindingDied");
            musicWidgetMixService = null;
            isBound = false;
            playControlType = -1;
            packageName = "";
            playState = -1;
            trackName = "";
            artistName = "";
            clearListenerState();
        }
    };

    /**
     * AIDL callback registered with the service. It writes the cached fields that the main-thread
     * notify runnables later read.
     */
    private Callback eventListener = new Callback.Stub() {
        @Override
        public void onMusicEvent(String event, Bundle musicData) throws RemoteException {
            LogUtils.d(TAG, "onMusicEvent event = " + event);
            // A null event is ignored. musicData is not checked, so a null bundle throws inside
            // the try below and is only logged.
            if (event == null) {
                return;
            }
            try {
                switch (event) {
                    case "EVENT_MUSIC_INFO_INIT":
                        // Each key is read with the cached value as its default, so a key the
                        // service leaves out keeps the current value; musicType is the exception
                        // and falls back to 1.
                        playControlType = musicData.getInt("playControlType", playControlType);
                        packageName = musicData.getString("packageName", packageName);
                        musicId = musicData.getString("musicId", musicId);
                        absPath = musicData.getString("absPath", absPath);
                        // Merges the service's state with the optimistic local one. After -1
                        // becomes 0, only 3 and 0 are applied: 3 unless the local state is 1, and
                        // 0 unless the local state is 2. For example, after play() set 2, a
                        // reported -1 becomes 0 and is rejected, so 2 stays. A reported 2 is never
                        // applied here.
                        int initPlayState = musicData.getInt("playState", playState);
                        // 服务返回的-1按0处理
                        initPlayState = (initPlayState == -1 ? 0 : initPlayState);
                        if (initPlayState == 3 && (playState != 1)) {
                            playState = initPlayState;
                        }
                        if (initPlayState == 0 && (playState != 2)) {
                            playState = initPlayState;
                        }
                        trackName = musicData.getString("trackName", trackName);
                        artistName = musicData.getString("artistName", artistName);
                        // Defaults to 1 rather than to the cache, so a missing key resets the
                        // type.
                        musicType = musicData.getInt("musicType", 1);
                        supportEvent = musicData.getInt("supportEvent", supportEvent);
                        musicTag = musicData.getInt("musicTag", musicTag);
                        isFavorite = musicData.getBoolean("isFavorite", isFavorite);
                        loopMode = musicData.getInt("loopMode", loopMode);
                        // Full refresh, because this event can change control, song and state
                        // together.
                        refreshWidgets();
                        break;
                    case "EVENT_PLAYING_APP_CHANGED":
                        playControlType = musicData.getInt("playControlType", playControlType);
                        packageName = musicData.getString("packageName", packageName);
                        refreshMusicApp();
                        break;
                    case "EVENT_PLAY_STATE_CHANGED":
                        // 播放器类型为3或0时，绑定后第一次状态回调需要与本地状态合并
                        if (playStateInitialized || (playControlType != 3
                                && playControlType != 0)) {
                            // This direct path does not map -1 to 0, so a reported -1 makes the
                            // state unavailable.
                            playState = musicData.getInt("playState", playState);
                        } else {
                            playStateInitialized = true;
                            int playChangedPlayState = musicData.getInt("playState", playState);
                            // Merge rules: with local 1, only 0 is taken; with local 2, only 3 is
                            // taken; any other local value takes what is reported. For example,
                            // play() sets 2, the first event says 0 and 2 is kept; the second
                            // event says 0 and goes through the direct path, so the state becomes
                            // 0.
                            playChangedPlayState = (playChangedPlayState == -1 ? 0 : playChangedPlayState);
                            if (playState == 1) {
                                if (playChangedPlayState == 0) {
                                    playState = playChangedPlayState;
                                }
                            } else if (playState == 2) {
                                if (playChangedPlayState == 3) {
                                    playState = playChangedPlayState;
                                }
                            } else {
                                playState = playChangedPlayState;
                            }
                        }
                        // Posted even when the merge kept the old value, so listeners get a state
                        // callback for every event.
                        refreshPlayState();
                        break;
                    case "EVENT_SONG_INFO_CHANGED":
                        // Favorite, tag, album and lyrics are not touched; they arrive as separate
                        // events.
                        musicId = musicData.getString("musicId", musicId);
                        absPath = musicData.getString("absPath", absPath);
                        trackName = musicData.getString("trackName", trackName);
                        artistName = musicData.getString("artistName", artistName);
                        artistName = musicData.getString("artistName", artistName);
                        // Like in the init event, a missing musicType key resets it to 1 rather
                        // than keeping the cache.
                        musicType = musicData.getInt("musicType", 1);
                        supportEvent = musicData.getInt("supportEvent", supportEvent);
                        refreshSongInfo();
                        break;
                    case "EVENT_SONG_TAG_CHANGED":
                        musicTag = musicData.getInt("musicTag", musicTag);
                        refreshMusicTag();
                        break;
                    case "EVENT_VIP_STATE_CHANGED":
                        // The key is spelled "vipstate", which has to match what the service puts
                        // in the bundle.
                        vipState = musicData.getInt("vipstate", vipState);
                        notifyVipState();
                        break;
                    case "EVENT_ALBUM_PATH_CHANGED":
                        albumPath = musicData.getString("albumPath", albumPath);
                        refreshAlbumPath();
                        break;
                    case "EVENT_LRC_PATH_CHANGED":
                        lrcPath = musicData.getString("lrcPath", lrcPath);
                        // The default is "" rather than the cache, so an event without an id is
                        // stored but not sent to listeners by refreshLrcPath.
                        lrcMusicId = musicData.getString("musicId", "");
                        refreshLrcPath(lrcMusicId);
                        break;
                    case "EVENT_FAVORITE_STATE_CHANGED":
                        isFavorite = musicData.getBoolean("isFavorite", isFavorite);
                        refreshFavorite();
                        break;
                    case "EVENT_LOOP_MODE_CHANGED":
                        loopMode = musicData.getInt("loopMode", loopMode);
                        refreshLoopMode();
                        break;
                    case "EVENT_SONG_LIST_CALLBACK":
                        // The list arrives as a JSON string. A missing string makes Gson return
                        // null, which is passed on to listeners, and malformed JSON throws into
                        // the catch below.
                        Gson gson = new Gson();
                        MusicData.MusicList musicList = gson.fromJson(
                                musicData.getString("musicList"),
                                MusicData.MusicList.class
                        );
                        refreshSongList(musicList);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "onMusicEvent error", e);
            }
        }

        @Override
        public void onMusicPlayError(int errorCode) throws RemoteException {
            LogUtils.d(TAG, "onMusicPlayError errorCode = " + errorCode + ", playState:" + playState);
            MainThreadUtils.runOnMainThread(() -> notifyListenersError(errorCode));
            if (errorCode == 4102) {
                if (playState == 2) {
                    playState = playStateInitialized ? 0 : -1;
                    refreshWidgets();
                }
            } else if (errorCode == 12295) {
                if (playState == 2) {
                    playState = -1;
                    refreshWidgets();
                }
            } else if (errorCode != 4096) {
                if (errorCode == 8448) {
                    refreshWidgets();
                } else if (errorCode != 4103 && errorCode < 12288) {
                    // 其余错误重置播放状态
                    playState = -1;
                    refreshWidgets();
                }
            }
        }

        // Runs on the main thread through the post in onMusicPlayError.
        private void notifyListenersError(int errorCode) {
            for (MusicWidgetListener listener : listeners) {
                listener.onMusicError(errorCode);
            }
        }

        @Override
        public void onMusicServiceRelease() throws RemoteException {
            // 服务端释放资源，重置缓存的播放信息
            LogUtils.d(TAG, "onMusicServiceRelease");
            playControlType = -1;
            packageName = "";
            musicId = "";
            absPath = "";
            playState = -1;
            trackName = "";
            artistName = "";
            isFavorite = false;
            lrcPath = "";
            lrcMusicId = "";
            loopMode = 1;
            for (MusicWidgetListener listener : listeners) {
                listener.onServiceRelease();
            }
            clearListenerState();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                LogUtils.d(TAG, "state listener transact error:", e);
                return false;
            }
        }
    };

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static MusicWidgetManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicWidgetManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicWidgetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the service through AppUtils when there is no connection, then merges the caller's
     * defaults. If the cached package is not installed, both the caller's type and package replace
     * the cache. If it is installed, they only fill fields that are still unset. For example, a
     * cached installed player of type 2 keeps type 2 whatever the caller passes.
     */
    public void init(Context context, int playControlType, String packageName) {
        LogUtils.d(TAG, "init playControlType = " + playControlType + ", packageName = " + packageName + ", musicWidgetMixService:" + musicWidgetMixService);
        if (musicWidgetMixService == null) {
            AppUtils.startMusicWidgetService(context);
        }
        if (!AppUtils.isPackageInstalled(context, this.packageName)) {
            this.playControlType = playControlType;
            this.packageName = packageName;
        } else {
            if (this.playControlType == -1) {
                this.playControlType = playControlType;
            }
            if ("".equals(this.packageName)) {
                this.packageName = packageName;
            }
        }
        // Refresh is posted to the main thread and is skipped when no listeners are registered.
        refreshWidgets();
    }

    /**
     * Removing first keeps each listener in the list once and moves it to the end, so repeated
     * registration does not cause duplicate callbacks.
     */
    public void addListener(MusicWidgetListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
        // 将当前状态同步给新添加的listener
        updateListenerAsync(listener);
    }

    public void removeListener(MusicWidgetListener listener) {
        listeners.remove(listener);
    }

    /**
     * Binds nothing itself; it asks only the first registered listener to start binding, and does
     * nothing when already bound or when the list is empty.
     */
    public void startBind() {
        LogUtils.i(TAG, "startBind isBind = " + isBound);
        if (!isBound) {
            if (listeners != null && listeners.size() >= 1) {
                listeners.get(0).onStartBind();
            }
        }
    }

    /**
     * The bind is asynchronous. isBound only says the request was accepted, and
     * musicWidgetMixService stays null until onServiceConnected runs.
     */
    public void startMusicService(Context context) {
        LogUtils.i(TAG, "startMusicService isBind = " + isBound
                + ", mService = " + musicWidgetMixService + ", context = " + context);
        if (context == null) {
            LogUtils.d(TAG, "startMusicService context is null.");
            return;
        }
        if (!isBound || musicWidgetMixService == null) {
            Intent bindIntent = new Intent();
            bindIntent.setClassName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.service.MusicWidgetMixService");
            // Binds an explicit component with BIND_AUTO_CREATE, so the service is created if it
            // is not running.
            isBound = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Reset so the first play-state event from the new connection is merged with any
            // optimistic local state.
            playStateInitialized = false;
            LogUtils.i(TAG, "end Bind -> isBind: " + isBound + " mService: " + musicWidgetMixService);
            // The bind broadcast, and the extra one on flip devices, are sent only when the bind
            // request was accepted.
            if (isBound) {
                Intent bindServiceIntent = new Intent("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
                context.sendBroadcast(bindServiceIntent);
                if (DeviceInfoUtils.isFlipDevice()) {
                    AppUtils.sendCompactServiceBindBroadcast(context);
                }
            }
        }
    }

    /**
     * Unbinds and then asks the first listener to start binding again through startBind. If
     * unbindService throws, for example when not bound, the fields are left unchanged and the
     * error is logged.
     */
    public void stopMusicService(Context context) {
        LogUtils.i(TAG, "stopMusicService , isBind: " + isBound + ", mService: " + musicWidgetMixService + ", context:" + context);
        try {
            context.unbindService(serviceConnection);
            musicWidgetMixService = null;
            isBound = false;
            startBind();
        } catch (Exception e) {
            LogUtils.d(TAG, "stopMusicService error = " + e.toString());
        }
    }

    /**
     * Same as stopMusicService but without the startBind request, so nothing asks for a new bind.
     */
    public void stopMusicServiceOnly(Context context) {
        LogUtils.i(TAG, "justStopMusicService , isBind: " + isBound + ", mService: " + musicWidgetMixService + ", context:" + context);
        try {
            context.unbindService(serviceConnection);
            musicWidgetMixService = null;
            isBound = false;
        } catch (Exception e) {
            LogUtils.d(TAG, "justStopMusicService error = " + e.toString());
        }
    }

    /**
     * 切换到指定的音乐播放器
     * @param context 上下文
     * @param source 来源
     * @param playControlType 音乐播放器
     */
    public void switchPlayControl(Context context, String source, int playControlType) {
        // -1 means no player, so nothing is queued or sent.
        if (playControlType == -1) {
            return;
        }
        try {
            LogUtils.i(TAG, "switchPlayControl  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                // Queued as code 5; executePendingAction skips the switch if the connected service
                // already reports this type.
                pendingAction = 5;
                pendingBundle = new Bundle();
                pendingBundle.putString("source", source);
                pendingBundle.putInt("playControlType", playControlType);
                startMusicService(context);
            } else {
                // Reset so the first state event from the new player goes through the merge rules
                // in onMusicEvent.
                playStateInitialized = false;
                musicWidgetMixService.switchPlayControl(playControlType, source);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "switchPlayControl error:", e);
        }
    }

    /**
     * Asks the service only when the cache is empty; a null from the service is returned as "".
     */
    public String getMusicId() {
        if (TextUtils.isEmpty(musicId)) {
            try {
                LogUtils.i(TAG, "getMusicId  musicWidgetMixService = " + musicWidgetMixService);
                if (musicWidgetMixService != null) {
                    musicId = musicWidgetMixService.getMusicId();
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "getMusicId error:", e);
            }
        }
        return musicId == null ? "" : musicId;
    }

    public String getAbsPath() {
        return absPath;
    }

    public String getLrcPath() {
        // Hides a lyrics path that belongs to another song, for example one stored before the song
        // changed.
        return (lrcMusicId != null && lrcMusicId.equals(musicId)) ? lrcPath : "";
    }

    /**
     * 发送播放指令，服务未连接时先绑定服务，连接后再执行
     *
     * @param context 上下文
     * @param source  来源
     */
    public void play(Context context, String source) {
        // Shows the playing state (2) at once, before the service confirms it, but only when
        // isSystemStatementAgreed passes and the control type is not 3 or a specific music package
        // is installed. The merge rules in onMusicEvent keep this value against a first stale
        // report.
        try {
            LogUtils.i(TAG, "play  musicWidgetMixService = " + musicWidgetMixService + ", source:" + source);
            if (StatementUtils.isSystemStatementAgreed(context)
                    && (playControlType != 3
                    || AppUtils.isPackageInstalled(context, "com.android.bbkmusic"))) {
                playState = 2;
                refreshPlayState();
            }
            // When unbound, the command is queued as code 1 and the service is bound; it runs in
            // onServiceConnected.
            if (musicWidgetMixService == null) {
                pendingAction = 1;
                pendingBundle = new Bundle();
                pendingBundle.putString("source", source);
                startMusicService(context);
            } else {
                musicWidgetMixService.play(source);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "play error:", e);
        }
    }

    /**
     * 发送暂停指令，服务未连接时先绑定服务，连接后再执行
     *
     * @param context 上下文
     * @param source  来源
     */
    public void pause(Context context, String source) {
        // Sets the paused state (1) at once when isSystemStatementAgreed passes, before the
        // service confirms it, then forwards or queues as code 2.
        try {
            LogUtils.i(TAG, "pause  musicWidgetMixService = " + musicWidgetMixService+ ", source:" + source);
            if (StatementUtils.isSystemStatementAgreed(context)) {
                playState = 1;
                refreshPlayState();
            }
            if (musicWidgetMixService == null) {
                pendingAction = 2;
                pendingBundle = new Bundle();
                pendingBundle.putString("source", source);
                startMusicService(context);
            } else {
                musicWidgetMixService.pause(source);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "pause error:", e);
        }
    }

    /**
     * 音量卡片播放下一首
     *
     * @param context 上下文
     * @param source  来源
     */
    public void playNext(Context context, String source) {
        // Unlike play and pause, no optimistic state is written; the new song and state arrive
        // through service events.
        try {
            LogUtils.i(TAG, "playNext  musicWidgetMixService = " + musicWidgetMixService
                    + ", source:" + source);
            if (musicWidgetMixService == null) {
                pendingAction = 3;
                pendingBundle = new Bundle();
                pendingBundle.putString("source", source);
                startMusicService(context);
            } else {
                musicWidgetMixService.playNext(source);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playNext error:", e);
        }
    }

    /**
     * 音量卡片播放上一首
     *
     * @param context 上下文
     * @param source  来源
     */
    public void playPrev(Context context, String source) {
        // Queued as code 4 when unbound, else forwarded.
        try {
            LogUtils.i(TAG, "playPrev  musicWidgetMixService = " + musicWidgetMixService
                    + ", source:" + source);
            if (musicWidgetMixService == null) {
                pendingAction = 4;
                pendingBundle = new Bundle();
                pendingBundle.putString("source", source);
                startMusicService(context);
            } else {
                musicWidgetMixService.playPrev(source);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playPrev error:", e);
        }
    }

    /**
     * 播放指定的音乐
     *
     * @param context   上下文
     * @param playType  控制类型
     * @param musicId   音乐id
     */
    public void playMusicWithId(Context context, int playType, int musicId) {
        // When unbound, this only starts the bind; no pending action is recorded for this command.
        try {
            LogUtils.i(TAG, "playMusicWithId  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                startMusicService(context);
            } else {
                musicWidgetMixService.playMusicWithId(playType, musicId);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playMusicId error:", e);
        }
    }


    /**
     * Returns -1 when unbound or when the remote call fails; nothing is cached.
     */
    public long getPosition() {
        try {
            LogUtils.i(TAG, "getPosition  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.getPosition();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getPosition error:", e);
        }
        return -1;
    }

    /**
     * Same -1 fallback as getPosition.
     */
    public long getDuration() {
        try {
            LogUtils.i(TAG, "getDuration  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.getDuration();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getDuration error:", e);
        }
        return -1;
    }


    /**
     * Binds when unbound, then sends the seek only if a connection is present; no pending action
     * is stored.
     */
    public void seekTo(Context context, long currentProgress) {
        try {
            LogUtils.i(TAG, "seekPos  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                startMusicService(context);
            }
            if (musicWidgetMixService != null) {
                musicWidgetMixService.seekTo(currentProgress);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "seekPos error:", e);
        }
    }

    /**
     * Returns 0 when unbound or on failure.
     */
    public int getAudioLevel(Context context) {
        try {
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.getAudioLevel();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getAudioLevel error:", e);
        }
        return 0;
    }

    /**
     * 显示授权页面
     * @param context 上下文
     */
    public void showAuthView(Context context) {
        try {
            LogUtils.i(TAG, "showAuthView  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                startMusicService(context);
            }
            if (musicWidgetMixService != null) {
                musicWidgetMixService.showAuthView();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "showAuthView error:", e);
        }
    }

    /**
     * Does nothing when unbound.
     */
    public void enterVipView() {
        try {
            if (musicWidgetMixService != null) {
                musicWidgetMixService.enterVipView();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "enterVipView error:", e);
        }
    }

    public int getPlayControlType() {
        return playControlType;
    }

    /**
     * Every state from 2 upward counts as playing, so both 2 and 3 give true, while -1, 0 and 1
     * give false.
     */
    public boolean isPlaying() {
        return playState >= 2;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * With fromCache true the service is never asked. Otherwise it is asked only when the cache is
     * empty, and its answer replaces the cache; null is returned as "".
     */
    public String getTrackName(boolean fromCache) {
        if (fromCache) {
            return trackName == null ? "" : trackName;
        }
        if (TextUtils.isEmpty(trackName)) {
            try {
                LogUtils.i(TAG, "getTrackName  musicWidgetMixService = " + musicWidgetMixService);
                if (musicWidgetMixService != null) {
                    trackName = musicWidgetMixService.getTrackName();
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "getTrackName error:", e);
            }
        }
        return trackName == null ? "" : trackName;
    }

    /**
     * Same cache rules as getTrackName.
     */
    public String getArtistName(boolean fromCache) {
        if (fromCache) {
            return artistName == null ? "" : artistName;
        }
        if (TextUtils.isEmpty(artistName)) {
            try {
                LogUtils.i(TAG, "getArtistName  musicWidgetMixService = " + musicWidgetMixService);
                if (musicWidgetMixService != null) {
                    artistName = musicWidgetMixService.getArtistName();
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "getArtistName error:", e);
            }
        }
        return artistName == null ? "" : artistName;
    }

    /**
     * When connected, the service's value replaces the cache; when unbound, the cache is set to 7
     * for any control type. A failing remote call keeps the previous value.
     */
    public int getSupportEvent() {
        try {
            LogUtils.i(TAG, "getSupportEvent  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                supportEvent = musicWidgetMixService.getSupportEvent();
            } else if (playControlType == 2) {
                supportEvent = 7;
            } else {
                supportEvent = 7;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getSupportEvent error:", e);
        }
        return supportEvent;
    }

    /**
     * Refreshes the cache from the service when connected, so later reads without a connection
     * return the last known value.
     */
    public boolean isFavorite() {
        try {
            LogUtils.i(TAG, "isFavorite  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                isFavorite = musicWidgetMixService.isFavorite();
            }
            LogUtils.i(TAG, "isFavorite:isFavorite=" + isFavorite);
        } catch (Exception e) {
            LogUtils.d(TAG, "isFavorite error:", e);
        }
        return isFavorite;
    }

    /**
     * Same refresh-and-cache pattern as isFavorite.
     */
    public int getMusicTag() {
        try {
            LogUtils.i(TAG, "getMusicTag  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicTag = musicWidgetMixService.getMusicTag();
            }
            LogUtils.i(TAG, "getMusicTag:musicTag=" + musicTag);
        } catch (Exception e) {
            LogUtils.d(TAG, "getMusicTag error:", e);
        }
        return musicTag;
    }

    /**
     * Sends the change only when a connection already exists; the result comes back as
     * EVENT_FAVORITE_STATE_CHANGED.
     */
    public void setFavorite(Context context, boolean isFavorite) {
        try {
            LogUtils.i(TAG, "setFavorite  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                startMusicService(context);
            }
            if (musicWidgetMixService != null) {
                musicWidgetMixService.setFavorite(isFavorite);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "setFavorite error:", e);
        }
    }

    /**
     * When unbound, the request is queued as code 7 and the service is bound; the list itself
     * arrives through EVENT_SONG_LIST_CALLBACK.
     */
    public void getSongList(Context context, int listType, int pageIndex) {
        try {
            LogUtils.i(TAG, "getSongList  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                pendingAction = 7;
                pendingBundle = new Bundle();
                pendingBundle.putInt("listType", listType);
                pendingBundle.putInt("pageIndex", pageIndex);
                startMusicService(context);
            }
            if (musicWidgetMixService != null) {
                musicWidgetMixService.getSongList(listType, pageIndex);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getSongList error:", e);
        }
    }

    /**
     * 切换循环模式
     *
     * @param context 上下文
     */
    public void switchLoopMode(Context context) {
        try {
            LogUtils.i(TAG, "switchLoopMode  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService == null) {
                pendingAction = 8;
                pendingBundle = null;
                startMusicService(context);
            }
            if (musicWidgetMixService != null) {
                musicWidgetMixService.switchLoopMode();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "switchLoopMode error:", e);
        }
    }

    /**
     * Refreshes the cache from the service when connected, otherwise returns the last known mode.
     */
    public int getLoopMode() {
        try {
            LogUtils.i(TAG, "getLoopMode  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                loopMode = musicWidgetMixService.getLoopMode();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getLoopMode error:", e);
        }
        return loopMode;
    }

    /**
     * Refreshes the cache from the service when connected, otherwise returns the last known VIP
     * state.
     */
    public int getVipState() {
        try {
            LogUtils.i(TAG, "getMusicTag  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                vipState = musicWidgetMixService.getVipState();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getVipState error:", e);
        }
        return vipState;
    }

    /**
     * When unbound, writes the cached control type and play state into the caller's bundle and
     * broadcasts it, so the caller's bundle is changed.
     */
    public void showMusicCard(Context context, Bundle bundle) {
        try {
            LogUtils.i(TAG, "showMusicCard  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.showMusicCard(bundle);
            } else {
                bundle.putInt("controlType", playControlType);
                bundle.putInt("playState", playState);
                AppUtils.sendShowMusicCardBroadcast(context, bundle);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "showMusicCard error:", e);
        }
    }

    /**
     * When unbound, hides the card through MainApplication instead of the service.
     */
    public void hideMusicCard(Context context, String source) {
        try {
            LogUtils.i(TAG, "hideMusicCard  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.hideMusicCard(source);
            } else {
                MainApplication.getInstance().hideMusicCard();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "hideMusicCard error:", e);
        }
    }

    /**
     * Same routing as hideMusicCard but uses the land variants on both the service and the
     * application.
     */
    public void hideMusicCardFallback(Context context, String source) {
        try {
            LogUtils.i(TAG, "hideMusicCard  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.hideLandMusicCard(source);
            } else {
                MainApplication.getInstance().hideLandCard();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "hideMusicCard error:", e);
        }
    }

    /**
     * Asks the service to pre-create the card view, or sends a create broadcast when unbound.
     */
    public void preloadSlideHelper(Context context) {
        try {
            LogUtils.i(TAG, "preloadSlideHelper  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.preCreateCardView();
            } else {
                AppUtils.sendCreateMusicCardBroadcast(context);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "preloadSlideHelper error:", e);
        }
    }

    /**
     * The path is not returned here; it comes back as EVENT_LRC_PATH_CHANGED and is filtered by
     * refreshLrcPath.
     */
    public void requestLrcPath() {
        try {
            LogUtils.i(TAG, "getLrcPath  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.requestLrcPath();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getLrcPath error:", e);
        }
    }

    /**
     * Forwarded only when connected; when unbound the data is dropped.
     */
    public void collectData(String trackKey, Bundle params) {
        try {
            LogUtils.i(TAG, "dataCollect  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.collectData(trackKey, params);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "dataCollect error:", e);
        }
    }

    /**
     * Only the first registered listener receives onUnbind.
     */
    public void clearListenerState() {
        if (listeners != null && listeners.size() >= 1) {
            listeners.get(0).onUnbind();
        }
    }

    /**
     * Returns false when the state is -1 or the control type is 4, otherwise asks BitUtils.hasFlag
     * whether getSupportEvent has 16; getSupportEvent runs twice here and may call the service
     * each time.
     */
    public boolean isSupportedNow() {
        // -1表示当前不可用
        if (getPlayState() == -1) {
            return false;
        }
        if (getPlayControlType() == 4) {
            return false;
        }
        LogUtils.d(TAG, "isSupport:" + BitUtils.hasFlag(getSupportEvent(), 16));
        return BitUtils.hasFlag(getSupportEvent(), 16);
    }

    /**
     * Same as isSupportedNow without the control type 4 check.
     */
    public boolean isSupported() {
        // -1表示当前不可用
        if (getPlayState() == -1) {
            return false;
        }
        LogUtils.d(TAG, "isSupport:" + BitUtils.hasFlag(getSupportEvent(), 16));
        return BitUtils.hasFlag(getSupportEvent(), 16);
    }

    /**
     * Returns -1 when unbound or when the remote call fails.
     */
    public int getPkgPlayState(String packageName) {
        try {
            LogUtils.i(TAG, "getPkgPlayState  pkg = " + packageName);
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.getPkgPlayState(packageName);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getPkgPlayState error:", e);
        }
        return -1;
    }

    /**
     * Does nothing when unbound.
     */
    public void finishHideCard() {
        try {
            LogUtils.i(TAG, "finishHideCard  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.finishHideCard();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "finishHideCard error:", e);
        }
    }

    /**
     * When unbound, queued as code 9 without arguments and the service is bound.
     */
    public void resetMusicCardAndToast(Context context) {
        try {
            LogUtils.i(TAG, "resetMusicCardAndToast  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.resetMusicCard();
            } else {
                pendingAction = 9;
                pendingBundle = null;
                startMusicService(context);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "resetMusicCardAndToast error:", e);
        }
    }

    /**
     * Returns true when unbound or when the remote call fails.
     */
    public boolean isAppAuth() {
        try {
            LogUtils.i(TAG, "isAppAuth  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.isAppAuth();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "isAppAuth error:", e);
        }
        return true;
    }

    /**
     * Same true fallback as isAppAuth.
     */
    public boolean isTencentAuth() {
        try {
            LogUtils.i(TAG, "isTencentAuth  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                return musicWidgetMixService.isTencentAuth();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "isTencentAuth error:", e);
        }
        return true;
    }

    /**
     * Sent only when connected; when unbound the bundle is dropped.
     */
    public void updateAuth(Bundle bundle) {
        try {
            LogUtils.i(TAG, "isTencentAuth  musicWidgetMixService = " + musicWidgetMixService);
            if (musicWidgetMixService != null) {
                musicWidgetMixService.updateAuth(bundle);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "isTencentAuth error:", e);
        }
    }

    /**
     * Empty defaults let a subclass override only the callbacks it needs. Most callbacks are
     * posted to the main thread, but onVipStateChanged and onServiceRelease are called on the
     * thread that delivers the service event.
     */
    public static abstract class MusicWidgetListener {
        /**
         * 音量卡片应该开始尝试绑定
         */
        public void onStartBind() {}

        /**
         * 播放状态变更
         */
        public void onPlayStateChanged(int playState) {}

        /**
         * 设置切换播放器
         */
        public void onPlayControlChanged(int playControlType, String pkgName) {}

        /**
         * May receive null when the service event carried no JSON string.
         */
        public void onSongListChanged(MusicData.MusicList musicList) {
        }

        public void onAlbumPathChanged(String albumPath) { }

        public void onLrcPathChanged(String lrcPath, String musicId) { }

        /**
         * 歌曲信息变更
         */
        public void onSongInfoChanged(String musicId, String trackName, String artistName, int musicType, int supportEvent) { }

        public void onFavoriteChanged(boolean isFavorite) {
        }

        /**
         * Sent only to the first registered listener, from clearListenerState after onBindingDied
         * or onMusicServiceRelease.
         */
        public void onUnbind() {

        }

        /**
         * 循环模式变更
         */
        public void onLoopModeChanged(int loopMode) {

        }

        /**
         * 服务释放
         */
        public void onServiceRelease() {
        }

        /**
         * Called directly from the event handler, not posted to the main thread.
         */
        public void onVipStateChanged(int vipState) {
        }

        /**
         * Posted to the main thread for every error code before playState is adjusted.
         */
        public void onMusicError(int errorCode) {
        }

        public void onMusicTagChanged(int musicTag) {
        }
    }
}
