/*
 * Drives an external music player through its bound binder service: it binds to the service,
 * registers for the player's pushed events, and sends named actions with Bundle parameters. Every
 * request goes through execute. execute calls the service either blocking or with a callback,
 * reports the result code, marks the controller initialized on the first success, and routes the
 * reply to handleRequestResult or handleRequestError. Replies and pushed events update the
 * playback fields inherited from MusicSessionController, such as state, song, position, loop mode,
 * favourite, tag and lyric. Each change is announced as an EventBus event posted through
 * MainThreadUtils. Once an error code 5 clears enabled, the playback methods use the superclass
 * behaviour.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.MusicTagChangeEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.api.openId.OpenIDHelper;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.contract.Data;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for a single player package. The fields below hold state that only this subclass
 * needs; the shared playback fields come from the superclass.
 */
public class QQMusicController extends MusicSessionController {
    /**
     * Binder proxy for the player service. It is null until onServiceConnected and again after a
     * disconnect, and execute returns early while it is null.
     */
    private IQQMusicApi qqMusicApi = null;
    /**
     * Folder id of the user's favourites, filled by getFavouriteFolderId during
     * refreshPlaybackInfo or on demand in getFavoriteList. While it is empty, getFavoriteList
     * reports a list error instead of fetching.
     */
    private String favouriteFolderId = "";
    /**
     * Fixed folder id, always sent together with folderType 100 for the local song list.
     */
    private String localFolderId = "100";
    /**
     * Ids collected across the pages of a list fetched for playSongAt. It is cleared when page 0
     * arrives and handed whole to playSongIdAtIndex after the last page.
     */
    private ArrayList<String> songIdList = new ArrayList<>();
    /**
     * Second identifier of the current song, distinct from musicId. It is empty until a song is
     * parsed and cleared when a song JSON parses to null.
     */
    private String qqMusicMid = "";
    /**
     * Stays empty until a requestAuth reply passes the sign check; a reply that fails the check
     * leaves the previous value in place.
     */
    private String openId = "";
    private String openToken = "";
    /**
     * Maps song id to tag number and is built from the play list pages. updateMusicTag consults it
     * when a song's own labels give tag 0.
     */
    private HashMap<String, Integer> songTagMap = new HashMap<>();
    /**
     * Play retry phase: 0 before any play, 1 for the first playMusic sent by play(), and 2 for the
     * delayed retry sent from handleMessage. reportResult and handleRequestError both branch on
     * it.
     */
    private int playRetryStage = 0;
    /**
     * Android delivers these callbacks on the main thread, so registerListener's blocking call and
     * the start of onInit happen there.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("QQMusicController", "onServiceConnected");
            // The proxy must be set before registerListener and onInit, because both go through
            // it.
            QQMusicController.this.qqMusicApi = IQQMusicApi.Stub.asInterface(service);
            QQMusicController.this.isBound = true;
            // Registration is a direct blocking call. onInit then sends "hi" from a pool thread,
            // and a successful reply to it triggers the full state refresh.
            QQMusicController.this.registerListener();
            QQMusicController.this.onInit();
            // onConnected fires right after onInit queues the greeting, so it normally runs before
            // isInitialized is true and before any playback state has been fetched.
            if (QQMusicController.this.callback != null) {
                QQMusicController.this.callback.onConnected();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("QQMusicController", "onServiceDisconnected");
            // Clearing the proxy and both flags means the next control call rebinds, and the next
            // successful reply repeats the initialization sequence.
            QQMusicController.this.unregisterListener();
            QQMusicController.this.qqMusicApi = null;
            QQMusicController.this.isBound = false;
            QQMusicController.this.isInitialized = false;
            if (QQMusicController.this.callback != null) {
                QQMusicController.this.callback.onDisconnected();
            }

        }
    };
    /**
     * Event names registered with the service, kept so the same list can be passed back when
     * unregistering. It is null before the first connection.
     */
    private List<String> eventNames;
    /**
     * Created once per controller, so the same listener object is passed to both register and
     * unregister.
     */
    private final IQQMusicApiEventListener eventListener = new QQMusicEventListener(this);

    /**
     * Reads the app version for result reporting and the last known playback state, then binds at
     * once. The callback is set before binding so that a failed bind can report through it.
     */
    public QQMusicController(Context context, ControllerCallback listener) {
        super(context);
        this.packageName = "com.tencent.qqmusic";
        this.packageVersion = AppUtils.getPackageVersionName(this.context, this.packageName);
        // supportEvent is set to 4095 here.
        this.supportEvent = 4095;
        this.playState = AppUtils.getPlaybackStateOf(context, this.packageName);
        // A stored state of 0 becomes -1. That makes the first play() send playMusic, because
        // play() sends resumeMusic only when playState is not -1.
        if (this.playState == 0) {
            this.playState = -1;
        }

        this.setCallback(listener);
        this.bindMusicService();
    }

    /**
     * Receives the messages scheduled by handleRequestError after a failed first play: what 2
     * after 1000 ms and what 1 after 3000 ms. super.handleMessage runs first for every message.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg != null) {
            LogUtils.d("QQMusicController", "handleMessage what = " + msg.what);
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    // Stage 2 marks this request as the retry. reportResult then files it as
                    // play_retry, and a further code 11 or 101 goes straight to the list-empty
                    // error instead of scheduling again.
                    this.playRetryStage = 2;
                    LogUtils.d("QQMusicController", "play retry");
                    this.execute("playMusic", null, new Bundle(), false);
                    break;
                case 2:
                    // Runs one second after a failed first play, before the retry at three
                    // seconds. The app's display name comes from resources, and the error asks for
                    // a toast.
                    Bundle errorBundle = new Bundle();
                    errorBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_PLAYSTART_SLOW");
                    errorBundle.putString("KEY_MUSIC_NAME", this.context.getString(R.string.qq_music_name));
                    errorBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (this.callback != null) {
                        this.callback.onEvent("EVENT_PLAY_ERROR", errorBundle);
                    }
            }

        }
    }

    /**
     * Handles events pushed by the service through QQMusicEventListener, which calls it on a
     * binder thread. Null names or bundles are dropped. Each branch updates fields and posts its
     * EventBus event through MainThreadUtils.
     */
    private void dispatchEvent(String eventName, Bundle bundle) {
        LogUtils.d("QQMusicController", "listener onEvent = " + eventName + ", bundle = " + bundle);
        if (eventName != null && bundle != null) {
            int loopMode;
            boolean isFavorite;
            switch(eventName) {
                case "API_EVENT_PLAY_STATE_CHANGED":
                    // The local named loopMode holds the service's play state here. Only 4, 5 and
                    // 6 are handled: 4 becomes 3, 5 becomes 0 and 6 becomes -1. Other values are
                    // ignored rather than mapped to -1, unlike the getPlaybackState reply.
                    loopMode = bundle.getInt("playState");
                    if (4 == loopMode || 5 == loopMode || 6 == loopMode) {
                        LogUtils.d("QQMusicController", "playState = " + loopMode);
                        if (4 == loopMode) {
                            this.playState = 3;
                        } else if (5 == loopMode) {
                            this.playState = 0;
                        } else {
                            this.playState = -1;
                        }

                        // A state change with no known track fetches the song with a blocking
                        // call, so the track fields are filled before the state event is posted.
                        if (TextUtils.isEmpty(this.trackName)) {
                            this.execute("getCurrentSong", null, new Bundle(), false);
                        }

                        MainThreadUtils.runOnMainThread(() -> {
                            EventBus.getDefault().post(new StateChangeEvent());
                        });
                        // Refreshes position and duration, each with its own blocking request.
                        this.requestProgress();
                    }
                    break;
                case "API_EVENT_PLAY_SONG_CHANGED":
                    // The event carries the new song as JSON, which is parsed the same way as a
                    // getCurrentSong reply.
                    this.dealWithSongData(bundle.getString("playSong"));
                    break;
                case "API_EVENT_PLAY_MODE_CHANGED":
                    // Service modes 0, 1 and 2 map to loop modes 1, 2 and 3. Any other value keeps
                    // the current loopMode, but the change event is still posted.
                    loopMode = bundle.getInt("playMode");
                    switch(loopMode) {
                        case 0:
                            this.loopMode = 1;
                            break;
                        case 1:
                            this.loopMode = 2;
                            break;
                        case 2:
                            this.loopMode = 3;
                    }

                    LogUtils.d("QQMusicController", "onEvent: loopMode = " + this.loopMode);
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new LoopModeChangeEvent());
                    });
                    break;
                case "API_EVENT_SONG_FAVORITE_STATE_CHANGED":
                    // Applies only when the changed song's id equals the current musicId;
                    // favourite changes for other songs leave the flag untouched.
                    String songString = bundle.getString("song");
                    if (songString != null) {
                        LogUtils.d("QQMusicController", "Favorite state changed song:" + songString);
                        Data.Song song = new Gson().fromJson(songString, Data.Song.class);
                        String songId = song.getId();
                        if (songId != null && this.musicId.equals(songId)) {
                            isFavorite = bundle.getBoolean("isFavorite");
                            this.favorite = isFavorite;
                            LogUtils.d("QQMusicController", "onEvent: isFavorite = " + this.favorite);
                            MainThreadUtils.runOnMainThread(() -> {
                                EventBus.getDefault().post(new FavoriteStateChangeEvent());
                            });
                        }
                    }
                    break;
                case "API_EVENT_SONG_PLAY_ERROR":
                // These four events are registered but take no action; they fall through to the
                // default break.
                case "API_EVENT_MUSIC_BLOCKED_NO_WIFI":
                case "API_EVENT_MUSIC_BLOCKED_TIMER":
                case "API_EVENT_MUSIC_BLOCKED_WIFI_ONLY":
                default:
                    break;
                case "API_EVENT_PLAY_LIST_CHANGED":
                    // A play list change rebuilds the tag map. Page 0 is requested with forTag
                    // set, and handleRequestResult requests the following pages while hasMore is
                    // true.
                    Bundle historySongListBundle = new Bundle();
                    historySongListBundle.putInt("page", 0);
                    Bundle vivoOnlyListBundle = new Bundle();
                    vivoOnlyListBundle.putBoolean("vivoOnlyList", true);
                    vivoOnlyListBundle.putBoolean("forTag", true);
                    this.execute("getPlayList", historySongListBundle, vivoOnlyListBundle, true);
            }

        }
    }

    /**
     * Runs on the thread pool, so the blocking greeting does not hold the caller. Its reply goes
     * through the "hi" branch of execute, which handles the result on the main thread.
     */
    @Override
    public void onInit() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // Version and platform values sent with the greeting. A reply code other than 0
                // goes to handleRequestError, where code 5 or 12 raises the not-authorized or
                // not-initialized event.
                bundle.putInt("sdkVersionCode", 10000);
                bundle.putString("platformType", "phone");
                QQMusicController.this.execute("hi", bundle, new Bundle(), false);
            }
        });
    }

    /**
     * Does nothing if already bound or if the package is not installed; no failure is reported for
     * a missing package. Only a refused bindService call triggers onBindFailed.
     */
    @Override
    public void bindMusicService() {
        LogUtils.d("QQMusicController", "bindMusicService  isBind = " + this.isBound);
        if (!this.isBound && AppUtils.isPackageInstalled(this.context, this.packageName)) {
            Intent intent = new Intent();
            // Explicit service intent: the action names the service, and setPackage restricts it
            // to the player's package, as bindService requires.
            intent.setAction("com.tencent.qqmusic.third.api.QQMusicApiService");
            intent.setPackage(this.packageName);
            AppUtils2.setVivoWidgetFlag(intent, true);
            // isBound records whether bindService accepted the request. It is set true again in
            // onServiceConnected once the binder arrives.
            this.isBound = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            // A refused bind leaves isBound false, so a later control call will try to bind again.
            if (!this.isBound) {
                LogUtils.d("QQMusicController", "bind failed.");
                if (this.callback != null) {
                    this.callback.onBindFailed();
                }
            }
        }

    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not registered, for
     * example when the bind was refused. The catch turns that into a log line.
     */
    @Override
    public void unbindMusicService() {
        LogUtils.d("QQMusicController", "unbindMusicService  isBind = " + this.isBound);

        try {
            this.context.unbindService(this.serviceConnection);
        } catch (Exception e) {
            LogUtils.e("QQMusicController", "error = " + e.toString());
        }

    }

    /**
     * Parses a song JSON string and refreshes every per-song field. A null string is ignored,
     * while JSON that parses to null (such as the literal null) clears id, mid, title and artist
     * and posts a song change. musicId must be set before updateMusicTag and requestLyric, which
     * both read it. Any exception from parsing or from a missing singer or album object is logged,
     * and fields assigned up to that point keep their new values.
     */
    private void dealWithSongData(String dataJson) {
        if (dataJson != null) {
            try {
                LogUtils.d("QQMusicController", "dataJson:" + dataJson);
                Data.Song song = new Gson().fromJson(dataJson, Data.Song.class);
                if (song == null) {
                    this.musicId = "";
                    this.qqMusicMid = "";
                    this.trackName = "";
                    this.artistName = "";
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new SongInfoChangeEvent());
                    });
                } else {
                    this.musicId = song.getId();
                    // setFavorite sends this mid, the same form the favourite check below sends.
                    this.qqMusicMid = song.getMid();
                    this.trackName = song.getTitle();
                    this.artistName = song.getSinger().getTitle();
                    // Position and duration are fetched with blocking calls before the song event
                    // is posted, so listeners normally read values for the new song.
                    this.requestProgress();
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new SongInfoChangeEvent());
                    });
                    LogUtils.d("QQMusicController", "dataJson labelList:" + song.getLabelIdList());
                    // Takes the tag from the song's own labels and falls back to the play list
                    // map; the MusicTagChangeEvent after it announces the result.
                    this.updateMusicTag(song.getLabelIdList());
                    LogUtils.d("QQMusicController", "qq musictag:" + this.musicTag);
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new MusicTagChangeEvent());
                    });
                    // Cover loading is delegated, with artist and title passed alongside the cover
                    // URI.
                    BitmapUtils.loadCover(this.context, song.getAlbum().getCoverUri(), this.artistName, this.trackName);
                    Bundle bundle = new Bundle();
                    ArrayList<String> midList = new ArrayList<>();
                    midList.add(song.getMid());
                    bundle.putStringArrayList("midList", midList);
                    // The favourite state is requested asynchronously. Its reply sets favorite and
                    // posts FavoriteStateChangeEvent, and a code 7 reply clears a flag that was
                    // set.
                    this.execute("isFavouriteMid", bundle, new Bundle(), true);
                    this.requestLyric();
                }
            } catch (Exception e) {
                LogUtils.d("QQMusicController", "dealWithSongData error = " + e.toString(), e);
            }

        }
    }

    /**
     * Derives musicTag from the first label id only: 1, 19 and 162 give 1, 75 gives 5, 93 gives 2,
     * and anything else or an empty list gives 0. For example, labels [93, 1] give 2.
     */
    private void updateMusicTag(List<Integer> labelIdList) {
        try {
            if (labelIdList != null && labelIdList.size() >= 1) {
                int label = labelIdList.get(0);
                switch(label) {
                    case 1:
                    case 19:
                    case 162:
                        this.musicTag = 1;
                        break;
                    case 75:
                        this.musicTag = 5;
                        break;
                    case 93:
                        this.musicTag = 2;
                        break;
                    default:
                        this.musicTag = 0;
                }
            } else {
                this.musicTag = 0;
            }

            // When the labels give 0, the tag map is looked up by musicId. If the map has no entry
            // for that id, unboxing the null throws, and the catch sets 0.
            if (this.musicTag == 0 && this.songTagMap != null) {
                this.musicTag = this.songTagMap.get(this.musicId);
            }
        } catch (Exception e) {
            this.musicTag = 0;
        }

    }

    /**
     * Two blocking requests whose replies set position and then duration in handleRequestResult
     * before this returns, as long as both calls succeed.
     */
    private void requestProgress() {
        this.execute("getCurrTime", null, new Bundle(), false);
        this.execute("getTotalTime", null, new Bundle(), false);
    }

    /**
     * Rebuilds the event name list on each connection and keeps it for unregistering. The
     * registration reply is reported like any action result, and its data field is logged as the
     * code.
     */
    private void registerListener() {
        LogUtils.d("QQMusicController", "registerListener");
        this.eventNames = new ArrayList<>();
        this.eventNames.add("API_EVENT_PLAY_STATE_CHANGED");
        this.eventNames.add("API_EVENT_PLAY_SONG_CHANGED");
        this.eventNames.add("API_EVENT_PLAY_MODE_CHANGED");
        this.eventNames.add("API_EVENT_SONG_FAVORITE_STATE_CHANGED");
        this.eventNames.add("API_EVENT_PLAY_LIST_CHANGED");
        this.eventNames.add("API_EVENT_SONG_PLAY_ERROR");
        this.eventNames.add("API_EVENT_MUSIC_BLOCKED_NO_WIFI");
        this.eventNames.add("API_EVENT_MUSIC_BLOCKED_TIMER");
        this.eventNames.add("API_EVENT_MUSIC_BLOCKED_WIFI_ONLY");

        try {
            if (this.qqMusicApi != null) {
                Bundle resultBundle = this.qqMusicApi.registerEventListener(this.eventNames, this.eventListener);
                this.reportResult("registerEventListener", resultBundle);
                LogUtils.d("QQMusicController", "registerListener  code = " + (resultBundle != null ? resultBundle.getInt("data") : "null"));
            }
        } catch (Exception e) {
            LogUtils.e("QQMusicController", "e = " + e);
        }

    }

    /**
     * The binder call runs on the thread pool, so this returns at once. Both release() and
     * onServiceDisconnected call it.
     */
    private void unregisterListener() {
        LogUtils.d("QQMusicController", "unRegisterListener");
        ThreadPoolManager.getInstance().execute(() -> {
            this.doUnregisterEventListener();
        });
    }

    /**
     * Skips when there is no proxy or no name list, which is the case before the first connection.
     */
    private void doUnregisterEventListener() {
        try {
            if (this.qqMusicApi != null && this.eventNames != null) {
                this.qqMusicApi.unregisterEventListener(this.eventNames, this.eventListener);
            }
        } catch (Exception e) {
            LogUtils.e("QQMusicController", "e = " + e);
        }

    }

    /**
     * Single gateway for every service action. params go to the service. options never leave this
     * process; they are passed through to the result handler to steer it, for example list mode or
     * music index. Blocking calls handle the reply before returning, so the fields they set are
     * readable right after. Every result, including null, is reported first. Any exception, such
     * as a RemoteException, is logged and swallowed, so callers never see a failure.
     */
    private void execute(String action, Bundle params, Bundle options, Boolean isAsync) {
        LogUtils.d("QQMusicController", "execute:action = " + action + ", params = " + params);

        try {
            if (this.qqMusicApi == null) {
                LogUtils.d("QQMusicController", "execute error qqMusicApi is null");
                return;
            }

            // Async replies come back through a binder callback, so their handling runs on a
            // binder thread rather than on the caller's thread.
            if (isAsync) {
                this.qqMusicApi.executeAsync(action, params, new IQQMusicApiCallback.Stub() {
                    @Override
                    public void onReturn(Bundle resultBundle) {
                        QQMusicController.this.reportResult(action, resultBundle);
                        if (resultBundle == null) {
                            LogUtils.d("QQMusicController", "executeAsync async null");
                            return;
                        }

                        // In the async path, code 1030 also counts as success; the blocking paths
                        // accept only 0.
                        int code = resultBundle.getInt("code");
                        if (code != 0 && code != 1030) {
                            LogUtils.d("QQMusicController", "SdkHandler onReturn: error");
                            QQMusicController.this.handleRequestError(action, resultBundle, params);
                        } else {
                            // The first successful reply after connecting marks initialization
                            // done and fetches state, song, favourite folder and play mode.
                            // isInitialized is cleared on disconnect, so this runs again after each
                            // reconnection.
                            if (QQMusicController.this.callback != null && !QQMusicController.this.isInitialized) {
                                QQMusicController.this.isInitialized = true;
                                QQMusicController.this.callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                                QQMusicController.this.refreshPlaybackInfo();
                            }

                            QQMusicController.this.handleRequestResult(action, resultBundle, params, options);
                        }

                    }
                });
            } else {
                // Blocking call: the thread that called execute waits for the service to answer.
                Bundle resultBundle = this.qqMusicApi.execute(action, params);
                this.reportResult(action, resultBundle);
                if (resultBundle == null) {
                    LogUtils.d("QQMusicController", "execute null");
                    return;
                }

                // onInit sends the greeting from a pool thread. This branch moves its handling
                // onto the main thread, including the init event and the blocking calls in
                // refreshPlaybackInfo.
                if (action.equals("hi")) {
                    MainThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultBundle.getInt("code") != 0) {
                                LogUtils.d("QQMusicController", "SdkHandler onReturn: error");
                                QQMusicController.this.handleRequestError(action, resultBundle, params);
                            } else {
                                if (QQMusicController.this.callback != null && !QQMusicController.this.isInitialized) {
                                    QQMusicController.this.isInitialized = true;
                                    QQMusicController.this.callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                                    QQMusicController.this.refreshPlaybackInfo();
                                }

                                QQMusicController.this.handleRequestResult(action, resultBundle, params, options);
                            }

                        }
                    });
                } else {
                    // Every other blocking reply is handled on the caller's thread, with the same
                    // first-success initialization as the other two paths.
                    if (resultBundle.getInt("code") != 0) {
                        LogUtils.d("QQMusicController", "SdkHandler onReturn: error");
                        this.handleRequestError(action, resultBundle, params);
                    } else {
                        if (this.callback != null && !this.isInitialized) {
                            this.isInitialized = true;
                            this.callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                            this.refreshPlaybackInfo();
                        }

                        this.handleRequestResult(action, resultBundle, params, options);
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.d("QQMusicController", "execute error = ", e);
        }

    }

    /**
     * Runs four blocking reads in order, then an async auth request. Each blocking reply is
     * handled inside its execute call, so playState, song, folder id and loop mode are set in that
     * order before requestAuth is sent. It runs on the thread that delivered the first successful
     * reply.
     */
    private void refreshPlaybackInfo() {
        this.execute("getPlaybackState", null, new Bundle(), false);
        this.execute("getCurrentSong", null, new Bundle(), false);
        this.execute("getFavouriteFolderId", null, new Bundle(), false);
        this.execute("getPlayMode", null, new Bundle(), false);
        // The OpenID answer fills openId/openToken, which the favourite-list requests carry.
        Bundle authBundle = new Bundle();
        // OpenIDHelper builds the request's encrypted string from the current time in
        // milliseconds. The reply is decrypted, and its sign is checked against its nonce in the
        // requestAuth branch.
        authBundle.putString("encryptString", OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis())));
        this.execute("requestAuth", authBundle, new Bundle(), true);
    }

    /**
     * Applies a successful reply according to its action name. params are the request that was
     * sent and tell list pages and folder types apart; options are the local steering flags from
     * the caller. Actions without a case, such as the play controls, change nothing here.
     */
    private void handleRequestResult(String action, Bundle resultBundle, final Bundle params, Bundle options) {
        if (resultBundle == null) {
            LogUtils.d("QQMusicController", "handleRequestResult: action = " + action + ", resultBundle is null");
        }

        int playStateBundle;
        // These two actions are logged without their result bundle, so lyric text and the auth
        // payload do not appear in the log.
        if (action.equals("getLyricWithId") || action.equals("requestAuth")) {
            LogUtils.d("QQMusicController", "handleRequestResult: action = " + action);
        } else {
            LogUtils.d("QQMusicController", "handleRequestResult: action = " + action + ", resultBundle = " + resultBundle);
        }

        switch(action) {
            case "getPlaybackState":
                // Service state 4 becomes 3, 5 becomes 0, and 0, 6 or any other value becomes -1.
                // Only the case for 4 posts StateChangeEvent.
                playStateBundle = resultBundle.getInt("data");
                LogUtils.d("QQMusicController", "playStateBundle playStateBundle = " + resultBundle.toString());
                LogUtils.d("QQMusicController", "playStateBundle qqPlayState=" + playStateBundle + ",playState=" + this.playState);
                if (4 == playStateBundle) {
                    this.playState = 3;
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new StateChangeEvent());
                    });
                    break;
                } else if (5 == playStateBundle) {
                    this.playState = 0;
                    break;
                } else if (0 == playStateBundle || 6 == playStateBundle) {
                    this.playState = -1;
                    break;
                } else {
                    this.playState = -1;
                    break;
                }
            case "getCurrentSong":
                String dataJson = resultBundle.getString("data");
                this.dealWithSongData(dataJson);
                break;
            case "getCurrTime":
                // Position and duration are stored exactly as the service returns them, with no
                // unit conversion.
                this.position = resultBundle.getLong("data");
                break;
            case "getTotalTime":
                this.duration = resultBundle.getLong("data");
                break;
            case "isFavouriteMid":
                // The service returns one flag per mid sent, and dealWithSongData sends one mid,
                // so the first element decides. A missing or empty array counts as not favourite.
                boolean[] isFavouriteStr = resultBundle.getBooleanArray("data");
                if (isFavouriteStr != null && isFavouriteStr.length >= 1) {
                    this.favorite = isFavouriteStr[0];
                } else {
                    this.favorite = false;
                }

                LogUtils.d("QQMusicController", "handleRequestResult: isFavorite = " + this.favorite);
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new FavoriteStateChangeEvent());
                });
                break;
            case "getFavouriteFolderId":
                // Stores null if the reply has no data; getFavoriteList treats null and empty the
                // same way.
                this.favouriteFolderId = resultBundle.getString("data");
                break;
            case "getPlayMode":
                // Uses the same 0/1/2 to 1/2/3 mapping as the mode-changed event; other values
                // keep the current loopMode.
                playStateBundle = resultBundle.getInt("data");
                switch(playStateBundle) {
                    case 0:
                        this.loopMode = 1;
                        break;
                    case 1:
                        this.loopMode = 2;
                        break;
                    case 2:
                        this.loopMode = 3;
                        break;
                }

                LogUtils.d("QQMusicController", "handleRequestResult: loopMode = " + this.loopMode);
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new LoopModeChangeEvent());
                });
                break;
            // switchLoopMode sets loopMode before sending, so a successful reply only announces
            // the change.
            case "setPlayMode":
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new LoopModeChangeEvent());
                });
                break;
            // Success sets the flag locally without asking the service again, and records a
            // success report.
            case "addToFavourite":
                this.favorite = true;
                LogUtils.d("QQMusicController", "handleRequestResult: isFavorite = " + this.favorite);
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new FavoriteStateChangeEvent());
                });
                DataCollectUtils.reportMusicPanelFavoriteResultEvent("like", "suc");
                break;
            case "removeFromFavourite":
                this.favorite = false;
                LogUtils.d("QQMusicController", "handleRequestResult: isFavorite = " + this.favorite);
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new FavoriteStateChangeEvent());
                });
                DataCollectUtils.reportMusicPanelFavoriteResultEvent("unlike", "suc");
                break;
            case "getLyricWithId":
                // The lyric field is replaced even if the song changed after the request. The
                // posted event carries the requested songId, which can then differ from musicId.
                this.lyric = resultBundle.getString("data");
                if (params != null) {
                    final String requestSongId = params.getString("songId");
                    MainThreadUtils.runOnMainThread(() -> {
                        this.postLrcUpdateEvent(requestSongId);
                    });
                }
                break;
            case "getPlayList":
            case "getSongList":
            case "getUserSongList":
                // options select one of three modes: display lists (vivoOnlyList, which defaults
                // to true when the key is absent), the tag scan (vivoOnlyList with forTag), and
                // play-at-index (vivoOnlyList false), which collects every page before playing.
                if (options != null && options.getBoolean("vivoOnlyList", true)) {
                    if (options.getBoolean("forTag", false)) {
                        // Page 0 starts a new scan, so the old map is discarded; later pages add
                        // to it.
                        if (params.getInt("page", 0) == 0) {
                            this.songTagMap.clear();
                        }

                        this.buildSongTagMap(resultBundle);
                        if (resultBundle.getBoolean("hasMore")) {
                            Bundle songListParamBundle = new Bundle();
                            // The next page is page + 1 with the same options. For example, after
                            // page 2 with hasMore, page 3 is requested.
                            songListParamBundle.putInt("page", params.getInt("page", 0) + 1);
                            this.execute("getPlayList", songListParamBundle, options, true);
                        } else {
                            // After the last page, the current song's tag comes from the map, or 0
                            // if the song is absent.
                            this.musicTag = this.songTagMap.getOrDefault(this.musicId, 0);
                            LogUtils.d("QQMusicController", "qq musicTag list:" + this.musicTag);
                            MainThreadUtils.runOnMainThread(() -> {
                                EventBus.getDefault().post(new MusicTagChangeEvent());
                            });
                        }
                    } else {
                        MusicData.MusicList musicList = new MusicData.MusicList();
                        // List type is 1 for the play list, 2 for folder type 101 and 3 otherwise;
                        // handleRequestError uses the same rule for its list error.
                        if (action.equals("getPlayList")) {
                            musicList.setListType(1);
                        } else if (params.getInt("folderType") == 101) {
                            musicList.setListType(2);
                        } else {
                            musicList.setListType(3);
                        }

                        // Each page is posted on its own with its index and hasMore. This branch
                        // does not chain pages, so a later page needs another call with its page
                        // index.
                        musicList.setPageIndex(params.getInt("page"));
                        musicList.setSongList(this.parseSongList(resultBundle));
                        musicList.setHasMore(resultBundle.getBoolean("hasMore"));
                        final SongListGotEvent playListEvent = new SongListGotEvent();
                        playListEvent.setMusicList(musicList);
                        MainThreadUtils.runOnMainThread(() -> {
                            EventBus.getDefault().post(playListEvent);
                        });
                    }
                } else {
                    // Play-at-index mode: page 0 resets the collected ids, and every page appends
                    // its song ids in order.
                    if (params.getInt("page", 0) == 0) {
                        this.songIdList.clear();
                    }

                    Iterator<MusicData.Song> songIterator = this.parseSongList(resultBundle).iterator();

                    while(songIterator.hasNext()) {
                        MusicData.Song song = songIterator.next();
                        this.songIdList.add(song.getMusicId());
                    }

                    if (resultBundle.getBoolean("hasMore")) {
                        Bundle songListParamBundle = new Bundle();
                        songListParamBundle.putInt("page", params.getInt("page", 0) + 1);
                        if (action.equals("getPlayList")) {
                            this.execute("getPlayList", songListParamBundle, options, true);
                        } else {
                            // Follow-up pages for folder lists must repeat the folder parameters,
                            // rebuilt from the current fields. Favourites send openId, openToken
                            // and favouriteFolderId with type 101; anything else sends the local
                            // folder with type 100.
                            if (params.getInt("folderType") == 101) {
                                songListParamBundle.putString("openId", this.openId);
                                songListParamBundle.putString("openToken", this.openToken);
                                songListParamBundle.putString("folderId", this.favouriteFolderId);
                                songListParamBundle.putInt("folderType", 101);
                            } else {
                                songListParamBundle.putString("folderId", this.localFolderId);
                                songListParamBundle.putInt("folderType", 100);
                            }

                            this.execute("getSongList", songListParamBundle, options, true);
                        }
                    } else {
                        Bundle playSongBundle = new Bundle();
                        playSongBundle.putStringArrayList("songIdList", this.songIdList);
                        // musicIndex comes from options passed unchanged through every page. For
                        // example, playSongAt(3, 5) gathers all local ids and then asks the
                        // service to play index 5 of them. The request is sent even when the list
                        // is empty.
                        playSongBundle.putInt("index", options.getInt("musicIndex"));
                        if (!CollectionUtils.isCollectionEmpty(this.songIdList)) {
                            LogUtils.d("QQMusicController", "playSongList = " + this.songIdList.size() + ", musicIndex = " + options.getInt("musicIndex"));
                        }

                        this.execute("playSongIdAtIndex", playSongBundle, options, true);
                    }
                }
                break;
            // A reply is accepted only if its decrypted JSON parses and its sign verifies against
            // its nonce. The raw encrypted string is then saved to the qq_auth_info preferences
            // with apply, which writes asynchronously, and the credentials are set.
            case "requestAuth":
                String encryptString = resultBundle.getString("encryptString");
                LogUtils.d("QQMusicController", "qmEncryptString received, empty = " + TextUtils.isEmpty(encryptString));
                String decryptString = OpenIDHelper.decryptQQMEncryptString(encryptString);
                Data.OpenIdData openIdData = new Gson().fromJson(decryptString, Data.OpenIdData.class);
                if (openIdData != null && OpenIDHelper.checkQMSign(openIdData.getSign(), openIdData.getNonce())) {
                    SharedPreferences sp = this.context.getSharedPreferences("qq_auth_info", 0);
                    sp.edit().putString("encrypt_data", encryptString).apply();
                    this.openId = openIdData.getOpenId();
                    this.openToken = openIdData.getOpenToken();
                }
        }

    }

    /**
     * Called on the main thread from the lyric branch; it reads the lyric field at the moment of
     * posting.
     */
    private void postLrcUpdateEvent(String requestSongId) {
        EventBus.getDefault().post(new LrcUpdateEvent(this.lyric, requestSongId));
    }

    /**
     * Adds one map entry per song in a page, keyed by song id, using the same first-label rule as
     * updateMusicTag. Songs without a tagged label get 0, so they still have an entry. A duplicate
     * id keeps the value from the last occurrence, and a null parse adds nothing.
     */
    private void buildSongTagMap(Bundle resultBundle) {
        if (this.songTagMap == null) {
            this.songTagMap = new HashMap<>();
        }

        String songListJson = resultBundle.getString("data");
        ArrayList<Data.Song> songList = (ArrayList)(new Gson()).fromJson(songListJson, new TypeToken<List<Data.Song>>() {
        }.getType());
        if (songList != null) {
            Iterator<Data.Song> songIterator = songList.iterator();

            // Both loops exit only through the return, once the iterator is exhausted.
            while(true) {
                while(true) {
                    if (!songIterator.hasNext()) {
                        return;
                    }

                    Data.Song song = songIterator.next();
                    List<Integer> labelIdList = song.getLabelIdList();
                    if (labelIdList != null && labelIdList.size() >= 1) {
                        int label = labelIdList.get(0);
                        switch(label) {
                            case 1:
                            case 19:
                            case 162:
                                this.songTagMap.put(song.getId(), 1);
                                break;
                            case 75:
                                this.songTagMap.put(song.getId(), 5);
                                break;
                            case 93:
                                this.songTagMap.put(song.getId(), 2);
                                break;
                            default:
                                this.songTagMap.put(song.getId(), 0);
                        }
                    } else {
                        this.songTagMap.put(song.getId(), 0);
                    }
                }
            }
        }
    }

    /**
     * Converts a page's JSON into the shared song model, keeping id, title and singer title. A
     * null parse gives an empty list, so callers can iterate without a check.
     */
    private ArrayList<MusicData.Song> parseSongList(Bundle resultBundle) {
        ArrayList<MusicData.Song> result = new ArrayList<>();
        String songListJson = resultBundle.getString("data");
        ArrayList<Data.Song> songList = (ArrayList)(new Gson()).fromJson(songListJson, new TypeToken<List<Data.Song>>() {
        }.getType());
        if (songList != null) {
            Iterator<Data.Song> songIterator = songList.iterator();

            while(songIterator.hasNext()) {
                Data.Song originSong = songIterator.next();
                MusicData.Song song = new MusicData.Song();
                song.setMusicId(originSong.getId());
                song.setTrackName(originSong.getTitle());
                song.setArtistName(originSong.getSinger().getTitle());
                result.add(song);
            }
        }

        return result;
    }

    /**
     * Handles a reply with a failing code; a null bundle is ignored and requestAuth failures are
     * only logged. Codes 5, 7 and 12 are handled the same way for every other action. Any
     * remaining code is mapped per action through a local numeric id.
     */
    private void handleRequestError(String action, Bundle resultBundle, Bundle params) {
        if (resultBundle != null) {
            int code = resultBundle.getInt("code");
            LogUtils.d("QQMusicController", "handleRequestError: action = " + action + ", code = " + code + ", msg = " + resultBundle.getString("error"));
            if (action.equals("requestAuth")) {
                return;
            }

            // Code 5 disables the controller. After that, the playback methods fall back to the
            // superclass behaviour (the app's media session, set up here) until enabled is set
            // again elsewhere.
            if (code == 5) {
                this.enabled = false;
                this.initAsync();
                if (this.callback != null) {
                    this.callback.onEvent("EVENT_APP_NOT_AUTH", null);
                }
                return;
            }

            if (code == 7) {
                // Code 7 for isFavouriteMid never raises the login event; it only clears a set
                // favourite and posts the change. For any other action, the login event goes out
                // when a callback exists.
                if (this.callback != null && !"isFavouriteMid".equals(action)) {
                    this.callback.onEvent("EVENT_NOT_LOGIN", null);
                } else if ("isFavouriteMid".equals(action) && this.favorite) {
                    this.favorite = false;
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new FavoriteStateChangeEvent());
                    });
                }
                return;
            }

            if (code == 12) {
                if (this.callback != null) {
                    this.callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                return;
            }

            // The action id only groups actions inside this method. Ids 1 to 6 are the play
            // controls, 16 to 19 the favourite and mode actions, and 21 to 23 the list fetches;
            // the rest take no action.
            int actionId;
            switch(action) {
                case "hi":
                    actionId = 0;
                    break;
                case "playMusic":
                    actionId = 1;
                    break;
                case "resumeMusic":
                    actionId = 2;
                    break;
                case "pauseMusic":
                    actionId = 3;
                    break;
                case "skipToNext":
                    actionId = 4;
                    break;
                case "skipToPrevious":
                    actionId = 5;
                    break;
                case "playSongIdAtIndex":
                    actionId = 6;
                    break;
                case "getPlaybackState":
                    actionId = 7;
                    break;
                case "getCurrentSong":
                    actionId = 8;
                    break;
                case "getCurrTime":
                    actionId = 9;
                    break;
                case "getTotalTime":
                    actionId = 10;
                    break;
                case "getPlayMode":
                    actionId = 11;
                    break;
                case "getLyricWithId":
                    actionId = 12;
                    break;
                case "seekBack":
                    actionId = 13;
                    break;
                case "seekForward":
                    actionId = 14;
                    break;
                case "requestAuth":
                    actionId = 15;
                    break;
                case "isFavouriteMid":
                    actionId = 16;
                    break;
                case "setPlayMode":
                    actionId = 17;
                    break;
                case "addToFavourite":
                    actionId = 18;
                    break;
                case "removeFromFavourite":
                    actionId = 19;
                    break;
                case "getFavouriteFolderId":
                    actionId = 20;
                    break;
                case "getPlayList":
                    actionId = 21;
                    break;
                case "getSongList":
                    actionId = 22;
                    break;
                case "getUserSongList":
                    actionId = 23;
                    break;
                default:
                    actionId = -1;
                    break;
            }

            Bundle toastBundle;
            switch(actionId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    toastBundle = new Bundle();
                    // For playMusic, code 11 or 101 during the first attempt (stage 1) schedules
                    // the slow-start notice at 1 s and the retry at 3 s, after clearing any
                    // pending ones. On the retry or with no handler, both codes report an empty
                    // list. Code 11 on other play controls gives the generic error, while 101
                    // gives the empty-list error.
                    if (code == 11) {
                        if ("playMusic".equals(action)) {
                            LogUtils.d("QQMusicController", "play start fail errorcode 11, mHandler:" + this.handler);
                            if (this.playRetryStage == 1) {
                                if (this.handler != null) {
                                    this.handler.removeMessages(1);
                                    this.handler.removeMessages(2);
                                    this.handler.sendEmptyMessageDelayed(1, 3000L);
                                    this.handler.sendEmptyMessageDelayed(2, 1000L);
                                } else {
                                    toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                                }
                            } else {
                                toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                            }
                        } else {
                            toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                        }
                    } else if (code == 101) {
                        if ("playMusic".equals(action) && this.playRetryStage == 1) {
                            LogUtils.d("QQMusicController", "play start fail, mHandler:" + this.handler);
                            if (this.handler != null) {
                                this.handler.removeMessages(1);
                                this.handler.removeMessages(2);
                                this.handler.sendEmptyMessageDelayed(1, 3000L);
                                this.handler.sendEmptyMessageDelayed(2, 1000L);
                            } else {
                                toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                            }
                        } else {
                            toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                        }
                    } else if (code == 103) {
                        toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_VIP_SONG");
                    } else {
                        switch(code) {
                            case 1030:
                            case 1031:
                            case 1032:
                            case 1033:
                                toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_VIP_SONG");
                                break;
                            default:
                                toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                                break;
                        }
                    }

                    toastBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (this.callback != null) {
                        this.callback.onEvent("EVENT_PLAY_ERROR", toastBundle);
                    }
                    break;
                // A failed favourite check clears the flag without posting an event.
                case 16:
                    this.favorite = false;
                    break;
                // switchLoopMode has already advanced loopMode before sending; this branch leaves
                // it as is and only raises the loop-mode error with a toast.
                case 17:
                    if (this.callback != null) {
                        toastBundle = new Bundle();
                        toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LOOP_MODE");
                        toastBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        this.callback.onEvent("EVENT_ACTION_ERROR", toastBundle);
                    }
                    break;
                case 18:
                    if (this.callback != null) {
                        toastBundle = new Bundle();
                        toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_FAVORITE");
                        toastBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        this.callback.onEvent("EVENT_ACTION_ERROR", toastBundle);
                    }
                    break;
                case 19:
                    if (this.callback != null) {
                        toastBundle = new Bundle();
                        toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_UNFAVORITE");
                        toastBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        this.callback.onEvent("EVENT_ACTION_ERROR", toastBundle);
                    }
                    break;
                // The list type follows the same rule as the list branch of handleRequestResult: 1
                // for the play list, 2 for folder type 101, 3 otherwise.
                case 21:
                case 22:
                case 23:
                    toastBundle = new Bundle();
                    toastBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_GET_LIST");
                    if (action.equals("getPlayList")) {
                        toastBundle.putInt("listType", 1);
                    } else if (params.getInt("folderType") == 101) {
                        toastBundle.putInt("listType", 2);
                    } else {
                        toastBundle.putInt("listType", 3);
                    }

                    toastBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (this.callback != null) {
                        this.callback.onEvent("EVENT_ACTION_ERROR", toastBundle);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    /**
     * When enabled, the state comes from isPlaying() mapped to 3 or 0, not from playState
     * directly.
     */
    @Override
    public int getPlayState() {
        LogUtils.d("QQMusicController", "getPlayState isAppAuth:" + this.enabled);
        return !this.enabled ? super.getPlayState() : (this.isPlaying() ? 3 : 0);
    }

    @Override
    public long getPosition() {
        LogUtils.d("QQMusicController", "getPosition isAppAuth:" + this.enabled);
        if (!this.enabled) {
            return super.getPosition();
        } else {
            // Fetches first with a blocking call, so the value returned is fresh when the call
            // succeeds and is the last stored value when it fails.
            this.execute("getCurrTime", null, new Bundle(), false);
            return this.position;
        }
    }

    /**
     * playState -1 sends a fresh playMusic at retry stage 1, after cancelling any pending retry
     * messages; any other state sends resumeMusic. Without a proxy it only rebinds, and the play
     * request is not repeated after the connection arrives.
     */
    @Override
    public void play() {
        LogUtils.d("QQMusicController", "play playState = " + this.playState + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            super.play();
        } else {
            if (this.qqMusicApi != null) {
                if (this.playState != -1) {
                    this.execute("resumeMusic", null, new Bundle(), false);
                } else {
                    if (this.handler != null) {
                        this.handler.removeMessages(1);
                        this.handler.removeMessages(2);
                    }

                    this.playRetryStage = 1;
                    this.execute("playMusic", null, new Bundle(), false);
                }
            } else {
                this.bindMusicService();
            }

        }
    }

    @Override
    public void pause() {
        LogUtils.d("QQMusicController", "pause qqMusicApi = " + this.qqMusicApi + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            super.pause();
        } else {
            if (this.qqMusicApi != null) {
                // Pausing cancels any pending slow-start notice and retry, so a queued retry
                // cannot restart playback afterwards.
                if (this.handler != null) {
                    this.handler.removeMessages(1);
                    this.handler.removeMessages(2);
                }

                this.execute("pauseMusic", null, new Bundle(), false);
            } else {
                this.bindMusicService();
            }

        }
    }

    @Override
    public void playNext() {
        LogUtils.d("QQMusicController", "playNext qqMusicApi = " + this.qqMusicApi + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            super.playNext();
        } else {
            if (this.qqMusicApi != null) {
                this.execute("skipToNext", null, new Bundle(), false);
            } else {
                this.bindMusicService();
            }

        }
    }

    @Override
    public void playPrevious() {
        LogUtils.d("QQMusicController", "playPrev qqMusicApi = " + this.qqMusicApi + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            super.playPrevious();
        } else {
            if (this.qqMusicApi != null) {
                this.execute("skipToPrevious", null, new Bundle(), false);
            } else {
                this.bindMusicService();
            }

        }
    }

    /**
     * Unlike the other controls, this does not check enabled. It fetches page 0 of the chosen list
     * with vivoOnlyList false, and handleRequestResult then requests the further pages and finally
     * plays musicIndex. listType 2 is favourites, 3 is local, and any other value is the play
     * list.
     */
    @Override
    public void playSongAt(int listType, int musicIndex) {
        LogUtils.d("QQMusicController", "playMusicId listType = " + listType + ", musicIndex = " + musicIndex);
        if (this.qqMusicApi != null) {
            Bundle songListParamBundle = new Bundle();
            songListParamBundle.putInt("page", 0);
            Bundle optionBundle = new Bundle();
            switch(listType) {
                default:
                    optionBundle.putBoolean("vivoOnlyList", false);
                    optionBundle.putInt("musicIndex", musicIndex);
                    this.execute("getPlayList", songListParamBundle, optionBundle, true);
                    break;
                case 2:
                    songListParamBundle.putString("openId", this.openId);
                    songListParamBundle.putString("openToken", this.openToken);
                    songListParamBundle.putString("folderId", this.favouriteFolderId);
                    songListParamBundle.putInt("folderType", 101);
                    optionBundle.putBoolean("vivoOnlyList", false);
                    optionBundle.putInt("musicIndex", musicIndex);
                    this.execute("getSongList", songListParamBundle, optionBundle, true);
                    break;
                case 3:
                    songListParamBundle.putString("folderId", this.localFolderId);
                    songListParamBundle.putInt("folderType", 100);
                    optionBundle.putBoolean("vivoOnlyList", false);
                    optionBundle.putInt("musicIndex", musicIndex);
                    this.execute("getSongList", songListParamBundle, optionBundle, true);
            }
        } else {
            this.bindMusicService();
        }

    }

    /**
     * The service offers only relative seeks, so the current position is fetched first and the
     * difference is sent. For example, position 40000 and newPosition 25000 send seekBack with
     * time 15000; equal positions send seekBack with 0.
     */
    @Override
    public void seekTo(long newPosition) {
        LogUtils.d("QQMusicController", "seekPos newPosition = " + newPosition + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            super.seekTo(newPosition);
        } else {
            this.execute("getCurrTime", null, new Bundle(), false);
            Bundle seekTimeBundle;
            // Uses the position just fetched, or the last stored one if that fetch failed.
            if (this.position < newPosition) {
                seekTimeBundle = new Bundle();
                seekTimeBundle.putLong("time", newPosition - this.position);
                this.execute("seekForward", seekTimeBundle, new Bundle(), false);
            } else {
                seekTimeBundle = new Bundle();
                seekTimeBundle.putLong("time", this.position - newPosition);
                this.execute("seekBack", seekTimeBundle, new Bundle(), false);
            }

        }
    }

    @Override
    public boolean isFavorite() {
        return this.favorite;
    }

    /**
     * Does nothing when disabled, with no superclass fallback. It sends the current mid, which is
     * empty before the first song is parsed. Success flips favorite in handleRequestResult;
     * failure raises the favourite or unfavourite error.
     */
    @Override
    public void setFavorite(boolean favorite) {
        LogUtils.d("QQMusicController", "setFavorite favorite = " + favorite + ", qqMusicMid = " + this.qqMusicMid + ", isAppAuth:" + this.enabled);
        if (this.enabled) {
            if (this.qqMusicApi != null) {
                Bundle bundle;
                ArrayList<String> midList;
                if (favorite) {
                    bundle = new Bundle();
                    midList = new ArrayList<>();
                    midList.add(this.qqMusicMid);
                    bundle.putStringArrayList("midList", midList);
                    this.execute("addToFavourite", bundle, new Bundle(), true);
                } else {
                    bundle = new Bundle();
                    midList = new ArrayList<>();
                    midList.add(this.qqMusicMid);
                    bundle.putStringArrayList("midList", midList);
                    this.execute("removeFromFavourite", bundle, new Bundle(), true);
                }
            } else {
                this.bindMusicService();
            }

        }
    }

    @Override
    public int getLoopMode() {
        return this.loopMode;
    }

    /**
     * Advances loopMode in the cycle 1, 2, 3, 1 and sends the service mode one lower. For example,
     * loopMode 2 becomes 3 and sends playMode 2. Any other value resets to 1 and sends 0.
     */
    @Override
    public void switchLoopMode() {
        LogUtils.d("QQMusicController", "switchLoopMode loopMode = " + this.loopMode + ", isAppAuth:" + this.enabled);
        if (this.enabled) {
            if (this.qqMusicApi != null) {
                try {
                    int playMode;
                    switch(this.loopMode) {
                        case 1:
                            this.loopMode = 2;
                            playMode = 1;
                            break;
                        case 2:
                            this.loopMode = 3;
                            playMode = 2;
                            break;
                        case 3:
                            this.loopMode = 1;
                            playMode = 0;
                            break;
                        default:
                            this.loopMode = 1;
                            playMode = 0;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("playMode", playMode);
                    this.execute("setPlayMode", bundle, new Bundle(), false);
                } catch (Exception e) {
                    LogUtils.d("QQMusicController", "getLoopModeError", e);
                }
            } else {
                this.bindMusicService();
            }

        }
    }

    /**
     * Requests one display page of the play list. When disabled, it calls notifyActionNotAuth with
     * "function_list" instead of using a superclass fallback.
     */
    @Override
    public void getCurrentList(int pageIndex) {
        LogUtils.d("QQMusicController", "getCurrentList pageIndex = " + pageIndex + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            this.notifyActionNotAuth("function_list");
        } else {
            if (this.qqMusicApi != null) {
                Bundle songListParamBundle = new Bundle();
                songListParamBundle.putInt("page", pageIndex);
                Bundle optionBundle = new Bundle();
                optionBundle.putBoolean("vivoOnlyList", true);
                this.execute("getPlayList", songListParamBundle, optionBundle, true);
            } else {
                this.bindMusicService();
            }

        }
    }

    @Override
    public void getFavoriteList(int pageIndex) {
        LogUtils.d("QQMusicController", "getFavoriteList pageIndex = " + pageIndex + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            this.notifyActionNotAuth("function_list");
        } else {
            if (this.qqMusicApi != null) {
                // A missing folder id is fetched with a blocking call, and its reply is stored
                // before the emptiness check below runs.
                if (this.favouriteFolderId == null || this.favouriteFolderId.equals("")) {
                    this.execute("getFavouriteFolderId", null, new Bundle(), false);
                }

                if (TextUtils.isEmpty(this.favouriteFolderId)) {
                    Bundle playErrorBundle = new Bundle();
                    playErrorBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_GET_LIST");
                    playErrorBundle.putInt("listType", 2);
                    playErrorBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (this.callback != null) {
                        this.callback.onEvent("EVENT_ACTION_ERROR", playErrorBundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("openId", this.openId);
                    bundle.putString("openToken", this.openToken);
                    bundle.putString("folderId", this.favouriteFolderId);
                    bundle.putInt("folderType", 101);
                    bundle.putInt("page", pageIndex);
                    Bundle optionBundle = new Bundle();
                    optionBundle.putBoolean("vivoOnlyList", true);
                    this.execute("getSongList", bundle, optionBundle, true);
                }
            } else {
                this.bindMusicService();
            }

        }
    }

    /**
     * Same as getCurrentList, but for the fixed local folder with type 100.
     */
    @Override
    public void getLocalList(int pageIndex) {
        LogUtils.d("QQMusicController", "getLocalList pageIndex = " + pageIndex + ", isAppAuth:" + this.enabled);
        if (!this.enabled) {
            this.notifyActionNotAuth("function_list");
        } else {
            if (this.qqMusicApi != null) {
                Bundle songListParamBundle = new Bundle();
                songListParamBundle.putString("folderId", this.localFolderId);
                songListParamBundle.putInt("folderType", 100);
                songListParamBundle.putInt("page", pageIndex);
                Bundle optionBundle = new Bundle();
                optionBundle.putBoolean("vivoOnlyList", true);
                this.execute("getSongList", songListParamBundle, optionBundle, true);
            } else {
                this.bindMusicService();
            }

        }
    }

    /**
     * Needs a musicId. The async reply is handled in the getLyricWithId branch, which posts
     * LrcUpdateEvent.
     */
    @Override
    public void requestLyric() {
        if (TextUtils.isEmpty(this.musicId)) {
            LogUtils.d("QQMusicController", "getLrcPath musicId is empty");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("songId", this.musicId);
            this.execute("getLyricWithId", bundle, new Bundle(), true);
        }
    }

    /**
     * Tears down in order: superclass, service binding, listener, handler, then callback and
     * context. The handler is emptied and dropped, so no queued retry or notice message runs
     * afterwards.
     */
    @Override
    public void release() {
        super.release();
        this.unbindMusicService();
        this.unregisterListener();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.callback = null;
        this.context = null;
    }

    /**
     * Sends each action's result code to DataCollectUtils, with a null reply reported as -10000.
     * getCurrTime is never reported.
     */
    private void reportResult(String action, Bundle resultBundle) {
        int errorCode;
        switch(action) {
            case "getCurrTime":
                break;
            case "playMusic":
                if (resultBundle != null) {
                    errorCode = resultBundle.getInt("code");
                } else {
                    errorCode = -10000;
                }

                // the first play request and the delayed retry are reported separately
                if (this.playRetryStage == 1) {
                    DataCollectUtils.reportMusicActionResultEvent(this.packageName, "playMusic", errorCode, this.packageVersion);
                } else {
                    DataCollectUtils.reportMusicActionResultEvent(this.packageName, "play_retry", errorCode, this.packageVersion);
                }
                break;
            default:
                if (resultBundle != null) {
                    errorCode = resultBundle.getInt("code");
                } else {
                    errorCode = -10000;
                }

                DataCollectUtils.reportMusicActionResultEvent(this.packageName, action, errorCode, this.packageVersion);
        }

    }

    /**
     * Binder stub that holds the controller only through a WeakReference, so the service's
     * reference to this listener does not keep the controller alive. Events that arrive after the
     * controller is collected are dropped.
     */
    private static class QQMusicEventListener extends IQQMusicApiEventListener.Stub {
        final WeakReference<QQMusicController> controllerRef;

        QQMusicEventListener(QQMusicController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onEvent(String eventName, Bundle bundle) {
            QQMusicController controller = this.controllerRef.get();
            if (controller != null) {
                controller.dispatchEvent(eventName, bundle);
            }

        }
    }
}
