/*
 * Drives a separate music player app through its remote SDK: it binds the player's service, gets
 * authorization, registers play-info and play-state listeners, and forwards playback commands and
 * list queries. SDK callbacks write into fields inherited from the superclass (musicId, trackName,
 * artistName, position, duration, loopMode, favorite, lyric, playState). They then post EventBus
 * events on the main thread so the UI can read those fields again. Delayed handler messages
 * debounce play-state changes and retry playback, list and lyric requests. Error codes go through
 * handleRequestResult into callback events. The constructor binds, onServiceConnected builds the
 * SDK and authorizes, and release tears everything down.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.kgmusicaidlcop.KGCommonSdk;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.LocalList;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;
import com.zaltatro.kgmusicaidlcop.interfaces.KgMapSdk;
import com.zaltatro.kgmusicaidlcop.utils.PlayMode;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.MusicTagChangeEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.event.VipStateEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.VipUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seek, position, play, pause, next and previous fall back to the superclass implementation while
 * enabled is false. Favorite and loop-mode calls return without doing anything, and list queries
 * report not-authorized instead.
 */
public class KugouMusicController extends MusicSessionController {

    private static final String TAG = "KugouMusicController";

    /**
     * arg1 carries the new playState: 0 from onPause and onCompletion, 3 from onPlay. The message
     * is sent 200 ms late after removing any pending one, so a burst of state callbacks collapses
     * into the last state.
     */
    private static final int MSG_PLAY_STATE = 1;
    /**
     * Queued 4000 ms after play() got code 11. handleMessage then calls play once more and raises
     * a play error if 11 comes back again.
     */
    private static final int MSG_RETRY_PLAY = 2;
    /**
     * arg1 holds the code from onBlockByOthersCodes. Code 3 becomes a generic play-error toast,
     * and any other code goes to handleRequestResult.
     */
    private static final int MSG_REQUEST_RESULT = 3;
    /**
     * arg1 holds the zero-based page. getCurrentList queues it once after an empty page. The retry
     * does not queue itself again, so a second empty page is published as an empty list.
     */
    private static final int MSG_RETRY_CURRENT_LIST = 4;
    /**
     * Fires 1000 ms after play() got code 11, three seconds before MSG_RETRY_PLAY. The user sees a
     * slow-start toast before the retry happens.
     */
    private static final int MSG_PLAY_SLOW = 5;
    /**
     * obj holds the song hash the lyric is wanted for. The request is sent only if that hash still
     * equals the current musicId when the message runs.
     */
    private static final int MSG_GET_LYRIC = 6;

    /**
     * Used as the target package of the bind intent and checked with isPackageInstalled before
     * binding.
     */
    private static final String PACKAGE_NAME = "com.zaltatro.android";
    private static final String ACTION_UNITY = "com.zaltatro.android.thirdmap.KGMusicUnityService";

    /**
     * Null until onServiceConnected and set back to null on disconnect. Every command checks it
     * and calls bindMusicService when it is null, so a tap while unbound starts a new bind instead
     * of a command.
     */
    private KgMapSdk sdk;// 酷狗提供的sdk
    /**
     * True after askAuthority succeeds. Cleared by onLostConn and onServiceDisconnected. When it
     * is still true on a new connection, onServiceConnected skips authorization and registers the
     * listeners directly.
     */
    private boolean authorized = false;

    /**
     * Sent with SIGN_KEY in both askAuthority calls: the one in onServiceConnected and the forced
     * one in forceAskAuthority.
     */
    private static final String APP_ID = "YOUR_KUGOU_APP_ID";
    private static final String SIGN_KEY = "YOUR_KUGOU_SIGN_KEY";
    /**
     * Only SLOW_TIME / 2, that is 2000 ms, is used: the delay before refetching an empty
     * current-list page. The play retry uses its own literal 4000.
     */
    private static final int SLOW_TIME = 4000;
    /**
     * Counts lyric replies with code -1 for the current song. It is reset to 0 when a new song
     * arrives and after a lyric is accepted, which caps retries at three per song.
     */
    private int lyricRetryCount = 0;

    /**
     * Binding starts right away in the constructor, so callback must be set before
     * bindMusicService runs.
     */
    public KugouMusicController(Context context, ControllerCallback callback) {
        super(context);
        packageName = PACKAGE_NAME;
        // Read once here. It is attached to every DataCollectUtils report that this controller
        // sends.
        packageVersion = AppUtils.getPackageVersionName(this.context, packageName);
        // 4095 is 0xFFF, which sets all 12 low bits of supportEvent.
        supportEvent = 4095;
        setCallback(callback);
        bindMusicService();
    }

    /**
     * 进行agent服务的绑定
     **/
    @Override
    public void bindMusicService() {
        // Does nothing if already bound or if the player package is not installed. In the second
        // case no callback fires, so the caller gets neither onConnected nor onBindFailed.
        LogUtils.d(TAG, "bindMusicService  isBind = " + isBound);
        if (!isBound) {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                Intent intent = new Intent(ACTION_UNITY);
                intent.setPackage(PACKAGE_NAME);
                // Marks the intent with the widget flag before binding, so the player's service
                // receives it from bindService.
                AppUtils2.setVivoWidgetFlag(intent, true);
                // isBound takes the result of bindService right away. The service may still
                // connect later, and onServiceConnected sets isBound to true again.
                isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!isBound) {
                    LogUtils.d(TAG, "bind failed.");
                    if (callback != null) {
                        callback.onBindFailed();
                    }
                }
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected");
            if (callback != null) {
                callback.onConnected();
            }
            // The SDK instance is fetched again on each connection because onServiceDisconnected
            // sets sdk to null.
            sdk = KGCommonSdk.getInstance(context);
            sdk.setLogEnable(true);
            isBound = true;
            // On a reconnect after a successful authorization, only the init event is sent and the
            // listeners are registered again. AUTH_SUCCESS is sent only from the askAuthority
            // success paths.
            if (authorized || sdk == null) {
                // 绑定服务，并且注册监听
                if (callback != null) {
                    callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                }
                registerSessionListener();
            } else {
                // The account API is initialized with the application before askAuthority. The
                // returned value is only logged.
                int initResult = sdk.getAccountApi().init(MainApplication.getInstance());
                LogUtils.d(TAG, "onServiceConnected init = " + initResult);
                // Asks for authorization with the flag false. forceAskAuthority sends the same
                // request with true, and the report tags askAuthority_false and askAuthority_true
                // mark which one answered.
                sdk.getAccountApi().askAuthority(APP_ID, SIGN_KEY, new Connection() {
                    @Override
                    public void onSuccess(int code) {
                        LogUtils.d(TAG, "onSuccess code." + code);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "askAuthority_false", code, packageVersion);
                        // Both flags are set. authorized lets a reconnect skip this request, and
                        // enabled lets the transport methods use the SDK instead of the
                        // superclass.
                        authorized = true;
                        enabled = true;
                        if (callback != null) {
                            callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                            callback.onEvent("EVENT_APP_AUTH_SUCCESS", null);
                        }
                        // 获取播放信息，并且注册监听
                        registerSessionListener();
                    }

                    @Override
                    public void onFail(int code) {
                        LogUtils.d(TAG, "onFail code." + code);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "askAuthority_false", code, packageVersion);
                        // A failure code such as 4, 5, 7 or 1001 turns enabled off, starts
                        // initAsync and sends EVENT_APP_NOT_AUTH. Codes that handleRequestResult
                        // does not list are dropped.
                        handleRequestResult(code);
                    }

                    @Override
                    public void onRepeatInit() {
                        LogUtils.d(TAG, "onRepeatInit.");
                    }

                    @Override
                    public void onLostConn() {
                        LogUtils.d(TAG, "onLostConn.");
                        // Only authorized is cleared. enabled keeps its value, so controls still
                        // go to the SDK until a failing code turns it off.
                        authorized = false;
                    }
                }, false);
            }
            LogUtils.d(TAG, "onServiceConnected kgMapSdk = " + sdk);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // 断开服务的时候取消注册监听
            try {
                // Listener removal runs later on the thread pool. The try block keeps an exception
                // here from stopping the cleanup that follows.
                unregisterListener();
                sdk = null;
            } catch (Exception e) {
                LogUtils.d(TAG, "onServiceDisconnected", e);
            }
            // With both flags cleared, the next bindMusicService call binds again and the next
            // connection asks for authorization again.
            isBound = false;
            authorized = false;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    /**
     * SDK callbacks that carry song, progress, cover, lyric and tag data. Each one updates the
     * shared fields and then posts the matching EventBus event on the main thread.
     */
    private IBasePlayInfoChangeListener playInfoListener = new IBasePlayInfoChangeListener() {
        @Override
        public void onBlockByOthersCodes(int errorCode) {
            LogUtils.d(TAG, "onBlockByOthersCodes errorCode = " + errorCode);
            DataCollectUtils.reportMusicActionResultEvent(packageName, "onBlockByOthersCodes", errorCode, packageVersion);
            // Pending MSG_REQUEST_RESULT messages are removed first. If several blocking codes
            // arrive within 200 ms, only the last one reaches handleMessage.
            if (handler != null) {
                handler.removeMessages(MSG_REQUEST_RESULT);
                Message message = new Message();
                message.what = MSG_REQUEST_RESULT;
                message.arg1 = errorCode;
                handler.sendMessageDelayed(message, 200);
            }
        }

        /**
         * 切换歌曲，新的歌曲内容
         */
        @Override
        public void onNewSongUpdate(Data.Song song) {
            LogUtils.d(TAG, "onNewSongUpdate");
            // Sets musicId (uppercased), absPath, track and artist before anything else. The lyric
            // request below relies on the new musicId.
            updateSongInfo(song);
            if (sdk != null) {
                // The favorite flag is read from the SDK on each song change. setFavorite compares
                // against it before toggling, so it must match the new song.
                favorite = sdk.getPlayInfoApi().isCollection();
                MainThreadUtils.runOnMainThread(this::postFavoriteChanged);

                // CYCLE maps to 1, SINGLE to 2 and RANDOM to 3. Any other mode leaves loopMode at
                // its old value, as onPlayModeChange does too.
                PlayMode playMode = sdk.getPlayControlApi().getPlayMode();
                if (playMode == PlayMode.CYCLE) {
                    loopMode = 1;
                } else if (playMode == PlayMode.SINGLE) {
                    loopMode = 2;
                } else if (playMode == PlayMode.RANDOM) {
                    loopMode = 3;
                }
                LogUtils.d(TAG, "onNewSongUpdate: loopMode = " + loopMode);
                MainThreadUtils.runOnMainThread(this::postLoopModeChanged);

                // The retry count is reset so each song gets its own three -1 retries. The first
                // lyric request is queued with no delay.
                lyricRetryCount = 0;
                requestLyric(musicId, 0);
            } else {
                LogUtils.e(TAG, "onNewSongUpdate kgMapSdk is null");
            }
        }

        private void postFavoriteChanged() {
            EventBus.getDefault().post(new FavoriteStateChangeEvent());
        }

        private void postLoopModeChanged() {
            EventBus.getDefault().post(new LoopModeChangeEvent());
        }

        /**
         * 同步播放进度
         *
         * @param pos      当前进度
         * @param duration 歌曲总时长
         * @param playing  播放状态
         */
        @Override
        public void onProgressUpdate(long pos, long duration, int playing) {
            // Stored for getPosition and seekTo. The playing argument is ignored, because play
            // state comes only from the play-state listener.
            position = pos;
            KugouMusicController.this.duration = duration;
        }

        @Override
        public void onInitInfo(Data.Song song) {
            LogUtils.d(TAG, "onInitInfo");
            // Unlike onNewSongUpdate, this refreshes only the song fields. Favorite, loop mode and
            // lyric are not read again here.
            updateSongInfo(song);
        }

        @Override
        public void onLikedChanged(boolean liked) {
            LogUtils.d(TAG, "onLikedChanged:" + liked);
        }

        /**
         * 回调，歌曲封面变更
         *
         * @param hash     封面对应的hash
         * @param imageUrl 封面的地址
         */
        @Override
        public void onCoverGet(String hash, String imageUrl) {
            LogUtils.d(TAG, "onCoverGet hash = " + hash + ", coverUrl = " + imageUrl);
            // The cover is loaded with the artistName and trackName currently stored, which
            // updateSongInfo sets when a song changes.
            BitmapUtils.loadCover(context, imageUrl, artistName, trackName);
        }

        /**
         * 回调 获取歌词
         *
         * @param source 请求方id
         * @param code   返回-1时重试
         * @param msg    附属信息
         * @param hash   返回的hash值
         * @param lyric  歌词内容
         */
        @Override
        public void onLyricGet(String source, int code, String msg, String hash, String lyric) {
            LogUtils.d(TAG, "onLyricGet lyric isEmpty=" + TextUtils.isEmpty(lyric) + ",hash=" + hash
                + ",musicId=" + musicId + ",code=" + code + ",source=" + source + ",msg=" + msg);
            // musicId is kept uppercased, so the hash is uppercased before comparing. Lyrics for
            // any other song, or with no hash, are dropped, and the retry count and pending
            // request stay as they are.
            if (TextUtils.isEmpty(hash) || !hash.toUpperCase().equals(musicId)) {
                LogUtils.d(TAG, "lyric does not match");
                return;
            }
            // Code -1 queues another request after 500 ms, up to three times. Example: three -1
            // replies raise the count 0→1→2→3. The fourth reply, even if it is -1, falls through,
            // is stored as the lyric and resets the count to 0.
            if (lyricRetryCount < 3) {
                if (code == -1) {
                    if (hash.toUpperCase().equals(musicId)) {
                        lyricRetryCount++;
                        requestLyric(hash, 500);
                        return;
                    }
                }
            }
            lyricRetryCount = 0;
            if (handler != null) {
                // Any queued lyric request is removed once a reply is accepted, so a late retry
                // cannot fetch again.
                handler.removeMessages(MSG_GET_LYRIC);
            }
            // The lyric is stored even when it is empty, which replaces the previous song's lyric.
            KugouMusicController.this.lyric = lyric;
            MainThreadUtils.runOnMainThread(this::postLrcUpdate);
        }

        private void postLrcUpdate() {
            // The event carries the lyric together with musicId, so receivers can tell which song
            // the text belongs to.
            EventBus.getDefault().post(new LrcUpdateEvent(lyric, musicId));
        }

        /**
         * 回调 获取标签
         *
         * @param source 请求方id
         * @param tags   TagBeans
         */
        @Override
        public void onTagsGet(String source, List<TagBean> tags) {
            LogUtils.d(TAG, "onTagsGet tags = " + tags);
            // musicTag is recomputed from the list before the event goes out, so receivers read
            // the new value.
            handleTags(tags);
            MainThreadUtils.runOnMainThread(this::postTagChanged);
        }

        private void postTagChanged() {
            EventBus.getDefault().post(new MusicTagChangeEvent());
        }

        @Override
        public void onPlayListChanged(List<Data.Song> list, int i) {
            LogUtils.d(TAG, "onPlayListChanged i = " + i);
        }

        @Override
        public void onPreShowPlayList(List<Data.Song> list, int i) {
            LogUtils.d(TAG, "onPreShowPlayList i = " + i);
        }
    };

    /**
     * Queries membership state only when VipUtils allows showing it. vipState becomes 1 only when
     * status is 1, error_code is 0, data is non-empty and data's receive_code is 0. No path here
     * sets it back.
     */
    private void queryVipState() {
        if (!VipUtils.isKugouVipShow(context)) {
            LogUtils.d(TAG, "kugou music vip tip close");
            return;
        }
        if (sdk != null) {
            sdk.getVipService().queryCommonInfo("vip.vivo_qcheck", "", new CallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        // The result is parsed as JSON text. A missing status, error_code or data
                        // key throws JSONException, which is only logged, and vipState stays
                        // unchanged.
                        JSONObject jsonObject = new JSONObject(o.toString());
                        int vipStatus = jsonObject.getInt("status");
                        int errorCode = jsonObject.getInt("error_code");
                        String data = jsonObject.getString("data");
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "vivo_qcheck", errorCode, packageVersion);
                        LogUtils.d(TAG, "vipStatus:" + vipStatus + ", errorCode:" + errorCode + ", data:" + data);
                        if (vipStatus == 1 && errorCode == 0 && StringUtils.isNotEmpty(data)) {
                            JSONObject jsonObject2 = new JSONObject(data);
                            int receiveCode = jsonObject2.getInt("receive_code");
                            LogUtils.d(TAG, "vipStatus receiveCode:" + receiveCode);
                            if (receiveCode == 0) {
                                vipState = 1;
                                MainThreadUtils.runOnMainThread(this::postVipState);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.d(TAG, "initVipState failed.");
                    }
                }

                private void postVipState() {
                    EventBus.getDefault().post(new VipStateEvent(vipState));
                }

                @Override
                public void onFail(int i) {
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "vivo_qcheck", i, packageVersion);
                    LogUtils.d(TAG, "vipState failed:" + i);
                }
            });
        }
    }

    // 播放状态变化的监听
    private IBasePlayStateChangeListener playStateListener = new IBasePlayStateChangeListener() {
        // Play-state callbacks. Each is turned into a debounced MSG_PLAY_STATE, except
        // onPlayModeChange, which updates loopMode directly.
        @Override
        public void onPrepared() {
        }

        /**
         * 当前歌曲播放完毕后回调
         */
        @Override
        public void onCompletion() {
            LogUtils.d(TAG, "IBasePlayStateChangeListener onCompletion");
            // While playState is -1, pause and completion are ignored. Only onPlay can move the
            // state away from -1, and handleMessage applies the same rule again.
            if (playState == -1) {
                return;
            }
            if (handler != null) {
                handler.removeMessages(MSG_PLAY_STATE);
                Message message = new Message();
                message.what = MSG_PLAY_STATE;
                // Completion is reported with 0, the same value as pause, so the UI does not tell
                // them apart.
                message.arg1 = 0;
                handler.sendMessageDelayed(message, 200);
            }
        }

        @Override
        public void onPause() {
            LogUtils.d(TAG, "IBasePlayStateChangeListener onPause");
            if (playState == -1) {
                return;
            }
            if (handler != null) {
                handler.removeMessages(MSG_PLAY_STATE);
                Message message = new Message();
                message.what = MSG_PLAY_STATE;
                message.arg1 = 0;
                handler.sendMessageDelayed(message, 200);
            }

        }

        /**
         * 当前歌曲播放的时候回调
         */
        @Override
        public void onPlay() {
            LogUtils.d(TAG, "IBasePlayStateChangeListener onPlay");
            // onPlay is not guarded by playState, so it can replace the -1 state with 3.
            if (handler != null) {
                handler.removeMessages(MSG_PLAY_STATE);
                Message message = new Message();
                message.what = MSG_PLAY_STATE;
                message.arg1 = 3;
                handler.sendMessageDelayed(message, 200);
            }
        }

        @Override
        public void onBufferingStart() {
            // 缓存中
        }

        @Override
        public void onBufferingEnd() {
            // 缓存结束
        }

        @Override
        public void onError(int code, int errorType) {
            LogUtils.d(TAG, "IBasePlayStateChangeListener onError" + " i = " + code + ", i1 = " + errorType);
        }

        @Override
        public void onSeekComplete() {
            LogUtils.d(TAG, "seek complete.");
        }

        @Override
        public void onPlayModeChange(PlayMode playMode) {
            // Uses the same mapping as onNewSongUpdate: CYCLE 1, SINGLE 2, RANDOM 3. Other modes
            // keep the previous loopMode but still post the event.
            if (playMode == PlayMode.CYCLE) {
                loopMode = 1;
            } else if (playMode == PlayMode.SINGLE) {
                loopMode = 2;
            } else if (playMode == PlayMode.RANDOM) {
                loopMode = 3;
            }
            LogUtils.d(TAG, "onPlayModeChange: loopMode = " + loopMode);
            MainThreadUtils.runOnMainThread(this::postLoopModeChanged);
        }

        private void postLoopModeChanged() {
            EventBus.getDefault().post(new LoopModeChangeEvent());
        }
    };


    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        LogUtils.d(TAG, "handleMessage what = " + msg.what);
        // The superclass handles every message first. The switch below adds only this controller's
        // message codes.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_PLAY_STATE:
                // Checked again at delivery time because playState may have become -1 after the
                // message was queued.
                if (playState == -1 && msg.arg1 == 0) {
                    return;
                }
                playState = msg.arg1;
                MainThreadUtils.runOnMainThread(KugouMusicController::postStateChanged);
                break;
            case MSG_RETRY_PLAY:
                try {
                    if (sdk != null) {
                        // Second and last attempt after a code-11 play. Only its result is checked
                        // here, and it is not passed to handleRequestResult.
                        int code = sdk.getPlayControlApi().play();
                        LogUtils.d(TAG, "play  code = " + code);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "play_retry", code, packageVersion);
                        // If the retried play still returns 11, a generic play error with a toast
                        // is raised. This branch reads callback without a null check, unlike
                        // the other branches.
                        if (code == 11) {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                            bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                            callback.onEvent("EVENT_PLAY_ERROR", bundle);
                        }
                    } else {
                        // 绑定服务
                        bindMusicService();
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "message retry play exception:", e);
                }
                break;
            case MSG_REQUEST_RESULT: {
                int code = msg.arg1;
                // Code 3 from onBlockByOthersCodes becomes a generic play error with a toast.
                // handleRequestResult would ignore 3.
                if (code == 3) {
                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                        bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        callback.onEvent("EVENT_PLAY_ERROR", bundle);
                    }
                } else {
                    handleRequestResult(code);
                }
                break;
            }
            case MSG_RETRY_CURRENT_LIST: {
                try {
                    int page = msg.arg1;
                    if (sdk != null) {
                        // Same page request as getCurrentList, page + 1. An empty page here is
                        // published as an empty list with hasMore false instead of being retried
                        // again.
                        sdk.getPlayInfoApi().getTargetPage(new CallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                onPageSuccess((PageList) data);
                            }

                            public void onPageSuccess(PageList pageList) {
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "getTargetPage", 0, packageVersion);
                                boolean emptySong = pageList == null || CollectionUtils.isCollectionEmpty(pageList.getSongList());
                                LogUtils.d(TAG, "handler getCurrentList onSuccess: " + emptySong);
                                dealWithSongInfo(1, emptySong ? 0 : pageList.getMaxSongs(),
                                    page, emptySong ? null : pageList.getSongList());
                            }

                            @Override
                            public void onFail(int i) {
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "getTargetPage", i, packageVersion);
                                LogUtils.d(TAG, "getCurrentList onFail: " + i);
                                // 15 is treated as an empty playlist, as in the other list
                                // queries, and is not reported as an error.
                                if (i == 15) {
                                    dealWithSongInfo(1, 0, page, null);
                                } else {
                                    handleRequestResult(i);
                                }
                            }
                        }, page + 1);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "getCurrentList exception:" + e.toString());
                }
                break;
            }
            case MSG_PLAY_SLOW: {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_PLAYSTART_SLOW");
                // The app name from resources is passed along so the slow-start message can name
                // the player.
                bundle.putString("KEY_MUSIC_NAME", context.getString(R.string.kugou_music_name));
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
            }
            case MSG_GET_LYRIC:
                if (sdk != null) {
                    String hash = (String) msg.obj;
                    // If the song changed while the request waited, the request is dropped.
                    // getLyric answers asynchronously through onLyricGet.
                    if (!TextUtils.isEmpty(hash) && hash.toUpperCase().equals(musicId)) {
                        sdk.getPlayInfoApi().getLyric();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void postStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    @Override
    public void enterVipView() {
        if (sdk != null) {
            // Opens the membership page inside the player through the SDK. The result is only
            // reported and logged, and nothing is done if sdk is null.
            sdk.getVipService().executeUrl("https://activity.zaltatro.com/vip/v-bf387d60/index.html", new CallBack<Object>() {

                @Override
                public void onSuccess(Object o) {
                    LogUtils.d(TAG, "enterVipView:" + o);
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "enterVipView", 0, packageVersion);
                }

                @Override
                public void onFail(int i) {
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "enterVipView", i, packageVersion);
                    LogUtils.d(TAG, "enterVipView onFail:" + i);
                }
            });

        }
    }

    @Override
    public void onInit() {
        // Runs the superclass init and then forces a new authorization request, even when
        // authorized is already true.
        super.onInit();
        forceAskAuthority();
    }

    /**
     * Same request as in onServiceConnected but with the flag true. Any exception thrown while it
     * is sent is caught and logged here.
     */
    private void forceAskAuthority() {
        try {
            sdk.getAccountApi().askAuthority(APP_ID, SIGN_KEY, new Connection() {
                @Override
                public void onSuccess(int code) {
                    LogUtils.d(TAG, "onSuccess code." + code);
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "askAuthority_true", code, packageVersion);
                    authorized = true;
                    enabled = true;
                    // Calls the superclass release, not this class's release, so the binding, SDK
                    // and listeners stay in place before the listeners are registered again.
                    KugouMusicController.super.release();
                    callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                    callback.onEvent("EVENT_APP_AUTH_SUCCESS", null);
                    // 获取播放总信息，并且注册监听
                    registerSessionListener();
                }

                @Override
                public void onFail(int code) {
                    LogUtils.d(TAG, "onFail code." + code);
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "askAuthority_true", code, packageVersion);
                    handleRequestResult(code);
                }

                @Override
                public void onRepeatInit() {
                    LogUtils.d(TAG, "onRepeatInit.");
                }

                @Override
                public void onLostConn() {
                    LogUtils.d(TAG, "onLostConn.");
                    authorized = false;
                }
            }, true);
        } catch (Exception e) {
            LogUtils.d(TAG, "askAuthority error:", e);
        }
    }

    /**
     * A new request replaces any pending one, so only one lyric fetch is queued at a time. The
     * hash goes in obj so handleMessage can check it against the current song. Nothing is sent if
     * handler is null.
     */
    private void requestLyric(String hash, long delay) {
        LogUtils.d(TAG, "getLyric:hash=" + hash + ",delay=" + delay);
        if (handler != null) {
            handler.removeMessages(MSG_GET_LYRIC);
        }
        Message message = new Message();
        message.what = MSG_GET_LYRIC;
        message.obj = hash;
        if (handler != null) {
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * musicTag is reset to 0 first, then takes the type of the first tag that maps to a non-zero
     * type. Null tags and unmapped ids are skipped.
     */
    private void handleTags(List<TagBean> tagBeans) {
        // The reset comes first, so a null or empty list, or one with no mapped id, leaves
        // musicTag at 0 instead of the previous song's tag.
        musicTag = 0;
        if (CollectionUtils.isCollectionNotEmpty(tagBeans)) {
            for (TagBean tagBean : tagBeans) {
                if (tagBean == null) {
                    continue;
                }
                int tagId = tagBean.getTagId();
                int type = mapTagToType(tagId);
                if (type != 0) {
                    musicTag = type;
                    break;
                }
            }
        }
        LogUtils.d(TAG, "tag:" + musicTag);
    }

    /**
     * 更新当前歌曲信息
     */
    private void updateSongInfo(Data.Song song) {
        // A null song changes nothing and posts no event.
        if (song != null) {
            LogUtils.d(TAG, "Song:" + song.toString());
            if (song.getMid() != null) {
                // Uppercasing here is what lets onLyricGet and MSG_GET_LYRIC compare the SDK hash
                // after uppercasing it too.
                musicId = song.getMid().toUpperCase();
            } else {
                musicId = "";
            }
            if (song.getAbsPath() != null) {
                absPath = song.getAbsPath();
            } else {
                absPath = "";
            }

            // 更新歌曲名称
            trackName = song.getName();

            // 更新歌手名称
            if (song.getSinger() != null) {
                artistName = song.getSinger().getName();
            } else {
                artistName = "";
            }

            // 更新专辑封面
            if (song.getAlbum() != null) {
                // Without an album no cover load starts here. onCoverGet may still deliver a cover
                // later.
                BitmapUtils.loadCover(context, song.getAlbum().getCoverUrl(), artistName, trackName);
            }
            LogUtils.d(TAG, "trackName:" + trackName + ", artistName:" + artistName);

            MainThreadUtils.runOnMainThread(KugouMusicController::postSongInfoChanged);
        }
    }

    private static void postSongInfoChanged() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    // 注册播放信息与播放状态监听，并同步播放信息
    private void registerSessionListener() {
        // The order matters. Both listeners are registered before syncPlayInfo, so the state that
        // sync pushes arrives through them, and the membership query comes last. Any exception is
        // only logged, so the authorization path that called this keeps going.
        try {
            LogUtils.d(TAG, "registerListener");
            if (sdk != null) {
                sdk.getPlayInfoApi().registerPlayInfoListener(playInfoListener);
                sdk.getPlayControlApi().registerPlayStateListener(playStateListener);
                sdk.getPlayControlApi().syncPlayInfo();
                queryVipState();
            } else {
                LogUtils.e(TAG, "registerListener kgMapSdk is null");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "registerListener error e=", e);
        }
    }

    // 在线程池中反注册监听
    private void unregisterListener() {
        LogUtils.d(TAG, "unregisterListener");
        // Removal runs on the thread pool, so the SDK calls in doUnregisterListener are not made
        // on the calling thread.
        ThreadPoolManager.getInstance().execute(this::doUnregisterListener);
    }

    private void doUnregisterListener() {
        try {
            if (sdk != null) {
                sdk.getPlayInfoApi().unRegisterPlayInfoListener(playInfoListener);
                sdk.getPlayControlApi().unRegisterPlayStateListener(playStateListener);
            } else {
                LogUtils.e(TAG, "unregisterListener kgMapSdk is null");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "unregisterListener error e = " + e.toString(), e);
        }
    }

    /**
     * Turns SDK result codes into callback events. 0 and every code not listed fall to default and
     * are ignored, so callers pass any result here. Example: play returning 1003 sends
     * EVENT_PLAY_ERROR with ERROR_TYPE_LIST_EMPTY and a toast. Code 11 is not handled here, and
     * play schedules its own retry for it.
     */
    private void handleRequestResult(int code) {
        LogUtils.d(TAG, "handleRequestResult code = " + code);
        switch (code) {
            case 4:
            case 5:
            case 7:
            case 1001:
                // Authorization failures turn enabled off, so transport calls go back to the
                // superclass, and initAsync starts the superclass init again.
                enabled = false;
                initAsync();
                if (callback != null) {
                    callback.onEvent("EVENT_APP_NOT_AUTH", null);
                }
                break;
            case 6:
                if (callback != null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case 1003:
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
            case 12:
                if (callback != null) {
                    callback.onEvent("EVENT_NOT_LOGIN", null);
                }
                break;
            case 13:
            case 14:
            case 30:
            case 31:
            case 32:
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
            case 201:
            case -1:
                if (callback != null) {
                    callback.onEvent("EVENT_APP_AUTH_FAILED", null);
                }
                break;
            case 2:
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_NO_NET");
                    // A network error is sent as an action error with the toast off, unlike the
                    // play errors above.
                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", false);
                    callback.onEvent("EVENT_ACTION_ERROR", bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void seekTo(long msec) {
        LogUtils.d(TAG, "seekPos kgMapSDK:" + sdk + ",position=" + msec + ", isAppAuth:" + enabled);
        if (!enabled) {
            super.seekTo(msec);
            return;
        }
        try {
            if (sdk != null) {
                // The SDK seeks by whole percent of the duration from onProgressUpdate. Example:
                // msec 30000 and duration 120000 give 0.25 × 100 = 25. Fractions are cut off, so
                // 30500 ms also gives 25.
                int percent = (int) (msec * 1.0f / duration * 100);
                int code = sdk.getPlayControlApi().seek(percent);
                handleRequestResult(code);
            } else {
                // 未捆绑Agent服务
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "seekPos exception:" + e.toString());
        }
    }

    @Override
    public long getPosition() {
        LogUtils.d(TAG, "getPosition:" + enabled);
        if (!enabled) {
            return super.getPosition();
        }
        // Returns the last value from onProgressUpdate. It is not asked from the SDK, so it only
        // updates when progress callbacks arrive.
        return position;
    }

    @Override
    public void play() {
        LogUtils.d(TAG, "play kgMapSDK:" + sdk + ", isAppAuth:" + enabled);
        if (!enabled) {
            super.play();
            return;
        }
        try {
            if (sdk != null) {
                int code = sdk.getPlayControlApi().play();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "play", code, packageVersion);
                handleRequestResult(code);
                // handleRequestResult ignores 11, so it is handled here. Older retry and slow
                // messages are removed first, so repeated taps leave one toast at 1000 ms and one
                // retry at 4000 ms.
                if (code == 11 && handler != null) {
                    handler.removeMessages(MSG_RETRY_PLAY);
                    handler.removeMessages(MSG_PLAY_SLOW);
                    handler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, 4000);
                    handler.sendEmptyMessageDelayed(MSG_PLAY_SLOW, 1000);
                }
            } else {
                // 未捆绑Agent服务
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "play exception:" + e.toString());
        }
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "pause kgMapSDK:" + sdk + ", isAppAuth:" + enabled);
        if (!enabled) {
            super.pause();
            return;
        }
        try {
            if (sdk != null) {
                // Pausing cancels a pending retry and slow toast, so playback cannot restart 4
                // seconds after the user paused.
                if (handler != null) {
                    handler.removeMessages(MSG_RETRY_PLAY);
                    handler.removeMessages(MSG_PLAY_SLOW);
                }
                int code = sdk.getPlayControlApi().pause();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "pause", code, packageVersion);
                handleRequestResult(code);
            } else {
                // 未捆绑Agent服务
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "pause exception:" + e.toString());
        }
    }

    @Override
    public void playNext() {
        LogUtils.d(TAG, "playNext kgMapSDK:" + sdk + ", isAppAuth:" + enabled);
        if (!enabled) {
            super.playNext();
            return;
        }
        try {
            if (sdk != null) {
                int code = sdk.getPlayControlApi().next();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "next", code, packageVersion);
                handleRequestResult(code);
            } else {
                // 未捆绑Agent服务
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playNext exception:" + e.toString());
        }
    }

    @Override
    public void playPrevious() {
        LogUtils.d(TAG, "playPrev kgMapSDK:" + sdk + ", isAppAuth:" + enabled);
        if (!enabled) {
            super.playPrevious();
            return;
        }
        try {
            if (sdk != null) {
                int code = sdk.getPlayControlApi().previous();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "previous", code, packageVersion);
                handleRequestResult(code);
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playPrev exception:" + e.toString());
        }
    }

    @Override
    public void playSongAt(int listType, int musicIndex) {
        LogUtils.d(TAG, "playSongAt listType = " + listType + ", musicIndex = " + musicIndex);
        try {
            if (sdk != null) {
                int page;
                int index;
                // 每页30首，page从1开始
                if ((musicIndex + 1) % 30 == 0) {
                    page = (musicIndex + 1) / 30;
                    index = 29;
                } else {
                    page = (musicIndex + 1) / 30 + 1;
                    index = (musicIndex + 1) % 30 - 1;
                }
                LogUtils.d(TAG, "playMusicId page = " + page + ", indexInPage = " + index);
                // 1 plays from the current list by page and index. 2 plays a favorite by page id
                // and index. 3 plays all local songs starting at the raw musicIndex. Any other
                // type does nothing. enabled is not checked here, unlike the other commands.
                switch (listType) {
                    case 1:
                        int code = sdk.getPlayControlApi().playIndex(page, index);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "playIndex", code, packageVersion);
                        handleRequestResult(code);
                        break;
                    case 2:
                        // Uses the same "collection_1_<page>" id as getFavoriteList. The computed
                        // page is already 1-based, so no +1 is added.
                        sdk.getInfoFlowApi().playSongById("collection" + "_1_" + page, new CallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                onSongPlaySuccess((Integer) data);
                            }

                            public void onSongPlaySuccess(Integer integer) {
                                LogUtils.d(TAG, "playSongById onSuccess");
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "playSongById", 0, packageVersion);
                            }

                            @Override
                            public void onFail(int result) {
                                LogUtils.d(TAG, "playSongById onFail: " + result);
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "playSongById", result, packageVersion);
                                handleRequestResult(result);
                            }
                        }, index);
                        break;
                    case 3:
                        sdk.getInfoFlowApi().playLocalAll(new CallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                onLocalPlaySuccess((Integer) data);
                            }

                            public void onLocalPlaySuccess(Integer integer) {
                                LogUtils.d(TAG, "playLocalAll onSuccess");
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "playLocalAll", 0, packageVersion);
                            }

                            @Override
                            public void onFail(int result) {
                                LogUtils.d(TAG, "playLocalAll onFail: " + result);
                                DataCollectUtils.reportMusicActionResultEvent(packageName, "playLocalAll", result, packageVersion);
                                handleRequestResult(result);
                            }
                        }, musicIndex);
                        break;
                    default:
                        break;
                }
            }else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "playMusicId exception:" + e.toString());
        }
    }

    /**
     * Turns SDK songs into one MusicData page and posts SongListGotEvent on the main thread.
     * Callers use listType 1 for the current list, 2 for favorites and 3 for local songs, and page
     * is zero-based. A null or empty list gives an empty page with hasMore false.
     */
    private void dealWithSongInfo(int listType, int maxSongs, int page, List<Data.Song> songList) {
        LogUtils.d(TAG, "dealWithSongInfo songList = " + songList);
        MusicData.MusicList musicList = new MusicData.MusicList();
        musicList.setListType(listType);
        musicList.setPageIndex(page);
        ArrayList<MusicData.Song> songs = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(songList)) {
            musicList.setSongList(songs);
            musicList.setHasMore(false);
        } else {
            for (Data.Song song : songList) {
                MusicData.Song itemSong = new MusicData.Song();
                // Ids are uppercased like musicId, so a list entry can be matched with the playing
                // song.
                if (song.getMid() != null) {
                    itemSong.setMusicId(song.getMid().toUpperCase());
                } else {
                    itemSong.setMusicId("");
                    LogUtils.d(TAG, "dealWithSongInfo musicId = null");
                }
                if (song.getAbsPath() != null) {
                    itemSong.setAbspath(song.getAbsPath());
                } else {
                    itemSong.setAbspath("");
                }
                // 更新歌曲名称
                itemSong.setTrackName(song.getName());
                // 更新歌手名称
                if (song.getSinger() != null) {
                    itemSong.setArtistName(song.getSinger().getName());
                } else {
                    itemSong.setArtistName("");
                }
                songs.add(itemSong);
            }
            musicList.setSongList(songs);
            // hasMore compares the total with the songs seen through this page, taking 30 per
            // page. Example: 75 songs in total, page 1 with 30 songs → 75 > 60 → true. Page 2 with
            // 15 songs → 75 > 75 → false.
            musicList.setHasMore(maxSongs > page * 30 + songList.size());
        }
        SongListGotEvent event = new SongListGotEvent();
        event.setMusicList(musicList);
        MainThreadUtils.runOnMainThread(() -> postSongListGot(event));
    }

    private static void postSongListGot(SongListGotEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        LogUtils.d(TAG, "setFavorite kgMapSDK:" + sdk + ", isAppAuth:" + enabled);
        if (!enabled) {
            return;
        }
        try {
            if (sdk != null) {
                // The SDK only toggles, so a request for the state already held sends no SDK call
                // and just posts the event so the UI refreshes.
                if (this.favorite == isFavorite) {
                    MainThreadUtils.runOnMainThread(KugouMusicController::postFavoriteUnchanged);
                    return;
                }
                int code = sdk.getPlayInfoApi().collectMusic();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "setFavorite", code, packageVersion);
                if (code == 0) {
                    // collectMusic returned 0, so the stored state is flipped to match. The report
                    // label is taken after the flip, so "like" means the song is now a favorite.
                    this.favorite = !this.favorite;
                    MainThreadUtils.runOnMainThread(KugouMusicController::postFavoriteChanged);
                    DataCollectUtils.reportMusicPanelFavoriteResultEvent(!this.favorite ? "unlike" : "like", "suc");
                } else {
                    DataCollectUtils.reportMusicPanelFavoriteResultEvent(!this.favorite ? "unlike" : "like", "fail");
                    handleRequestResult(code);
                }
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "setFavorite exception:" + e.toString());
        }
    }

    private static void postFavoriteUnchanged() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    private static void postFavoriteChanged() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    @Override
    public void switchLoopMode() {
        LogUtils.d(TAG, "switchLoopMode loopMode = " + loopMode + ", isAppAuth:" + enabled);
        if (!enabled) {
            return;
        }
        try {
            if (sdk != null) {
                // The SDK moves to the next mode. loopMode is not changed here; it updates when
                // onPlayModeChange reports the new mode.
                int code = sdk.getPlayControlApi().loopPlayMode();
                DataCollectUtils.reportMusicActionResultEvent(packageName, "loopPlayMode", code, packageVersion);
                handleRequestResult(code);
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "switchLoopMode exception:" + e.toString());
        }
    }

    @Override
    public void getCurrentList(int pageIndex) {
        LogUtils.d(TAG, "getCurrentList pageIndex = " + pageIndex + ", isAppAuth:" + enabled);
        // List queries before authorization go to notifyActionNotAuth instead of the SDK.
        if (!enabled) {
            notifyActionNotAuth("function_list");
            return;
        }
        try {
            if (sdk != null) {
                // Pages are requested as pageIndex + 1, but the result is published under the
                // zero-based pageIndex.
                sdk.getPlayInfoApi().getTargetPage(new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        onPageSuccess((PageList) data);
                    }

                    public void onPageSuccess(PageList pageList) {
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getCurrentList", 0, packageVersion);
                        boolean emptySong = pageList == null || CollectionUtils.isCollectionEmpty(pageList.getSongList());
                        LogUtils.d(TAG, "getCurrentList onSuccess: " + emptySong);
                        // An empty first answer is not published. One refetch is queued after 2000
                        // ms through MSG_RETRY_CURRENT_LIST, and its result is published even if
                        // still empty.
                        if (emptySong && handler != null) {
                            handler.removeMessages(MSG_RETRY_CURRENT_LIST);
                            Message message = new Message();
                            message.what = MSG_RETRY_CURRENT_LIST;
                            message.arg1 = pageIndex;
                            handler.sendMessageDelayed(message, SLOW_TIME / 2);
                        } else {
                            dealWithSongInfo(1, emptySong ? 0 : pageList.getMaxSongs(),
                                pageIndex, emptySong ? null : pageList.getSongList());
                        }
                    }

                    @Override
                    public void onFail(int result) {
                        LogUtils.d(TAG, "getCurrentList onFail: " + result);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getCurrentList", result, packageVersion);
                        // 15 is taken as an empty playlist and published as an empty page, not
                        // passed on as an error.
                        if (result == 15) {
                            //歌单为空
                            dealWithSongInfo(1, 0, pageIndex, null);
                        } else {
                            handleRequestResult(result);
                        }
                    }
                }, pageIndex + 1);
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getCurrentList exception:" + e.toString());
        }
    }

    @Override
    public void getFavoriteList(int pageIndex) {
        LogUtils.d(TAG, "getFavoriteList pageIndex = " + pageIndex + ", isAppAuth:" + enabled);
        if (!enabled) {
            notifyActionNotAuth("function_list");
            return;
        }
        try {
            if (sdk != null) {
                // Favorite pages are addressed as "collection_1_<pageIndex + 1>", the same id
                // format that playSongAt uses.
                sdk.getInfoFlowApi().getSongListById("collection" + "_1_" + (pageIndex + 1), new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // The total from getCount becomes maxSongs, which dealWithSongInfo uses to
                        // decide hasMore.
                        onListSuccess((MusicListBaseData) data);
                    }

                    public void onListSuccess(MusicListBaseData listData) {
                        LogUtils.d(TAG, "getFavoriteList onSuccess: total = " + listData.getCount() + ", page = " + pageIndex);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getFavoriteList", 0, packageVersion);
                        dealWithSongInfo(2, listData.getCount(), pageIndex, listData.getSongList());
                    }

                    @Override
                    public void onFail(int result) {
                        LogUtils.d(TAG, "getFavoriteList onFail: " + result);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getFavoriteList", result, packageVersion);
                        if (result == 15) {
                            //歌单为空
                            dealWithSongInfo(2, 0, pageIndex, null);
                        } else {
                            handleRequestResult(result);
                        }
                    }
                });
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getFavoriteList exception:" + e.toString());
        }
    }

    @Override
    public void getLocalList(int pageIndex) {
        LogUtils.d(TAG, "getLocalList pageIndex = " + pageIndex + ", isAppAuth:" + enabled);
        if (!enabled) {
            notifyActionNotAuth("function_list");
            return;
        }
        try {
            if (sdk != null) {
                // Local songs use the same 1-based page request and are published as listType 3
                // with the zero-based pageIndex.
                sdk.getInfoFlowApi().getLocalPage(new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        onLocalSuccess((LocalList) data);
                    }

                    public void onLocalSuccess(LocalList localList) {
                        LogUtils.d(TAG, "getLocalList onSuccess: total = " + localList.getCount() + ", page = " + pageIndex);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getLocalList", 0, packageVersion);
                        dealWithSongInfo(3, localList.getCount(), pageIndex, localList.getSongList());
                    }

                    @Override
                    public void onFail(int result) {
                        LogUtils.d(TAG, "getLocalList onFail: " + result);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, "getLocalList", result, packageVersion);
                        if (result == 15) {
                            //歌单为空
                            dealWithSongInfo(3, 0, pageIndex, null);
                        } else {
                            handleRequestResult(result);
                        }
                    }
                }, pageIndex + 1);
            } else {
                bindMusicService();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getLocalList exception:" + e.toString());
        }
    }

    // 解绑服务
    @Override
    public void unbindMusicService() {
        LogUtils.d(TAG, "unbindMusicService  isBind = " + isBound);
        try {
            // An exception from unbindService is caught and logged, so release can keep going
            // after a failed unbind.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.e(TAG, "unbindMusicService error = " + e.toString());
        }
    }

    /**
     * Order matters here. The superclass is released first, listeners are queued for removal, the
     * service is unbound, and then the SDK is released. After that the handler is cleared and
     * callback and context are set to null, so no delayed message or callback can use them
     * afterwards.
     */
    @Override
    public void release() {
        super.release();
        unregisterListener();
        unbindMusicService();
        try {
            if (sdk != null) {
                sdk.release();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "release error = " + e.toString());
        }
        if (handler != null) {
            // Passing null removes every pending message and callback, including lyric, retry and
            // slow-toast messages queued earlier.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        callback = null;
        context = null;
    }

    // 将酷狗标签id映射为标签类型，0表示无匹配
    private int mapTagToType(int tagId) {
        // The five groups of ids give types 1 to 5. Any other id reaches default and returns 0,
        // and handleTags then moves to the next tag.
        switch (tagId) {
            case 1706:
            case 1707:
            case 1708:
            case 1709:
            case 1714:
            case 1868:
            case 1871:
                return 1;
            case 1698:
            case 1699:
            case 1705:
            case 1711:
            case 1769:
            case 1869:
                return 2;
            case 1697:
            case 1729:
                return 3;
            case 1701:
            case 1703:
            case 1704:
            case 1870:
                return 4;
            case 1702:
            case 1710:
            case 1713:
                return 5;
            default:
                break;
        }
        return 0;
    }

}
