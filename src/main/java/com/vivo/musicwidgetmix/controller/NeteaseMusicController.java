/*
 * Adapts a remote music player's bound IPC service to the MusicController2 interface: it binds the
 * service, subscribes an event listener, and fetches a temporary token that control requests
 * carry. User actions such as play, pause, seek, loop mode and favourite go through executeAction,
 * which fetches a fresh token when it is missing or past its expiry before sending. Asynchronous
 * results come back to handleRequestResult or handleRequestError, keyed by action. Pushed events
 * and synchronous command results update the cached track, position, play state, loop mode,
 * favourite and lyric fields, then post EventBus events on the main thread. Favourite and loop
 * mode are changed optimistically and restored by revertActionState when a request fails, while a
 * failed first playback start is retried through delayed handler messages.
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
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.thirdparty.netease.DecryptData;
import com.vivo.musicwidgetmix.thirdparty.netease.EncryptHelper;
import com.vivo.musicwidgetmix.thirdparty.netease.LyricList;
import com.vivo.musicwidgetmix.thirdparty.netease.MusicSongBean;
import com.vivo.musicwidgetmix.thirdparty.netease.PlayList;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.NetworkUtils2;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.remote.music.api.ipc.contract.ApiEventListener;
import com.remote.music.api.ipc.contract.RemoteApi;
import com.remote.music.api.ipc.contract.RemoteApiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Uses inherited state fields such as musicId, position, playState, loopMode, favorite, lyric,
 * isBound, isInitialized, handler and callback, which this class fills in and reads back.
 */
public class NeteaseMusicController extends MusicController2 {

    private static final String TAG = "NeteaseMusicController";
    /**
     * Binder proxy to the remote service. It is null until onServiceConnected, and null again
     * after a disconnect or release; most public actions start a bind instead of sending while it
     * is null.
     */
    private RemoteApi musicService = null;
    /**
     * Temporary token from CMAPI_GET_TOKEN, sent with every action request. It stays empty until
     * the first successful fetch, and while it is empty executeAction fetches a token first.
     */
    private String token = "";
    /**
     * Expiry of the token as a decimal string, parsed with Long.valueOf and compared with
     * System.currentTimeMillis, so it is read as epoch milliseconds. An empty value counts as
     * expired.
     */
    private String expireTime = "";

    /**
     * Last play queue parsed from a currentlist result; playSongAt turns a row index into a song
     * id through it.
     */
    private PlayList playList;

    // 网易云音乐播放开始状态 0：没有播放开始任务，1：播放开始，2：播放开始重试
    private int playStartState = 0;
    /**
     * Loop mode held before the last switchLoopMode call, restored by revertActionState when
     * changeMode fails.
     */
    private int previousLoopMode = 1;
    /**
     * Chosen once in the constructor from the installed app version.
     */
    private int apiVersion;

    /**
     * Time of the last lyric request that got past the one-second throttle in requestLyric.
     */
    private long lastLyricRequestTime = 0;
    /**
     * Set from the listen_state flag of the CMD_START_PROGRESS_LISTEN result; while it is true,
     * startProgressListener sends nothing.
     */
    private boolean progressListening = false;

    /**
     * Reads the installed version first, because apiVersion and every analytics report use
     * packageVersion. The callback is stored before binding so that a bind failure can be reported
     * to it.
     */
    public NeteaseMusicController(Context context, ControllerCallback callback) {
        super(context);
        packageName = "com.netease.cloudmusic";
        packageVersion = AppUtils.getPackageVersionName(context, packageName);
        // When AppUtils.isVersionAtLeast accepts the installed version against 8.7.30 the value is
        // 2527, otherwise it is 23.
        if (AppUtils.isVersionAtLeast(packageVersion, "8.7.30")) {
            apiVersion = 2527;
        } else {
            apiVersion = 23;
        }

        setCallback(callback);
        bindMusicService();
    }

    @Override
    public void bindMusicService() {
        LogUtils.debug(TAG, "bindMusicService  isBind = " + isBound);
        // Binds only when not already bound and the package is installed; if the package is
        // missing, nothing happens and no callback fires.
        if (!isBound && AppUtils.isPackageInstalled(context, packageName)) {
            Intent intent = new Intent();
            intent.setAction("com.netease.cloudmusic.third.api.CMApiService");
            intent.setPackage(packageName);
            AppUtils2.setVivoWidgetFlag(intent, true);
            // Flag 1 is Context.BIND_AUTO_CREATE, so binding starts the remote service if it is
            // not already running. isBound stays true until a disconnect, which blocks duplicate
            // binds.
            isBound = context.bindService(intent, serviceConnection, 1);
            // A false return from bindService means the system could not bind, so the host is told
            // at once rather than waiting for onServiceConnected.
            if (!isBound) {
                LogUtils.debug(TAG, "bind failed.");
                if (callback != null) {
                    callback.onBindFailed();
                }
            }
        }

    }

    /**
     * 处理网易云音乐推送的事件
     */
    private void onEvent(String event, Bundle bundle) throws RemoteException {
        // Dispatches an event pushed by the remote service through EventStub. It runs on the
        // thread that delivered the binder call, so every change is announced through
        // MainThreadUtils instead of being posted directly.
        LogUtils.debug(TAG, "onEvent event = " + event + ", bundle = " + bundle);
        switch (event) {
            case "EVENT_PLAY_INFO":
                // The id is read as a long and turned into a string; a missing id yields 0, so
                // musicId becomes "0".
                musicId = "" + bundle.getLong("id");
                trackName = bundle.getString("name", "");
                artistName = bundle.getString("artist", "");

                position = bundle.getInt("current_time", 0);
                duration = bundle.getInt("total_time", 0);
                LogUtils.debug(TAG, "EVENT_PLAY_INFO position:" + position + ", duration:" + duration);
                LogUtils.debug(TAG, "trackName = " + trackName + ", artistName = " + artistName + ", image = " + bundle.getString("cover"));
                // The cover URL is only logged here; the cover image is loaded only in the
                // CMAPI_SYNC_GET_INFOS result.
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onPlayInfoPostSongInfoChange);

                // 是否喜欢当前音频
                favorite = bundle.getBoolean("subscribeStatus");
                LogUtils.debug(TAG, "EVENT_PLAY_INFO isFavorite = " + favorite);
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onPlayInfoPostFavoriteChange);

                int playModeInfo = bundle.getInt("playMode");
                LogUtils.debug(TAG, "EVENT_PLAY_INFO playModeInfo = " + playModeInfo);
                // Translates the remote playMode into the local loopMode: 2 becomes 3, 3 becomes 2
                // and anything else becomes 1, the inverse of what switchLoopMode sends. For
                // example, remote 3 gives loopMode 2.
                switch (playModeInfo) {
                    case 2:
                        loopMode = 3;
                        break;
                    case 3:
                        loopMode = 2;
                        break;
                    default:
                        loopMode = 1;
                        break;
                }

                MainThreadUtils.runOnMainThread(NeteaseMusicController::onPlayInfoPostLoopModeChange);

                // 需要每次去请求歌词
                requestLyric();
                // 请求设置进度监听结果。
                startProgressListener();
                break;
            case "EVENT_PLAY_STATUS":
                int tempPlayState = bundle.getInt("status");
                // Status 0 means paused, but a playState of -1 is left as it is; any non-zero
                // status counts as playing and sets 3.
                if (tempPlayState == 0) {
                    // 0 为暂停状态
                    if (playState != -1) {
                        playState = 0;
                    }
                } else {
                    // 播放状态
                    playState = 3;
                }
                LogUtils.debug(TAG, "EVENT_PLAY_STATUS tempPlayState = " + tempPlayState + ", playState = " + playState);
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onPlayStatusPostStateChange);
                break;
            case "EVENT_PLAY_ERROR":
                // Play errors pushed by the service are only logged and are not forwarded to the
                // host.
                int code = bundle.getInt("code");
                LogUtils.debug(TAG, "code = " + code);
                break;
            case "EVENT_PLAY_PROGRESS":
                // Progress events only update the cached values; nothing is posted, and listeners
                // read the position through getPosition.
                position = bundle.getInt("current_time", 0);
                duration = bundle.getInt("total_time", 0);
                LogUtils.debug(TAG, "EVENT_PLAY_PROGRESS position:" + position + ", duration:" + duration);
                break;
            case "EVENT_PLAY_MODE_CHANGED":
                // Same translation as in EVENT_PLAY_INFO, so remote 2 gives loopMode 3 and remote
                // 3 gives loopMode 2.
                int playMode = bundle.getInt("playMode");
                switch (playMode) {
                    case 2:
                        loopMode = 3;
                        break;
                    case 3:
                        loopMode = 2;
                        break;
                    default:
                        loopMode = 1;
                        break;
                }
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onPlayModeChangedPostLoopModeChange);
                break;
            case "EVENT_SUBSCRIBE_STATUS_CHANGED":
                // Overwrites favorite with the state the player reports, including any value that
                // setFavorite set optimistically.
                favorite = bundle.getBoolean("subscribeStatus");
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onSubscribeChangedPostFavoriteChange);
                break;
        }

    }

    /**
     * Each of these static helpers posts a newly built event created with no arguments, so the
     * changed values stay in the controller's fields rather than in the event.
     */
    private static void onSubscribeChangedPostFavoriteChange() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    private static void onPlayModeChangedPostLoopModeChange() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    private static void onPlayStatusPostStateChange() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private static void onPlayInfoPostLoopModeChange() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    private static void onPlayInfoPostFavoriteChange() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    private static void onPlayInfoPostSongInfoChange() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    /**
     * Connection callbacks drive the lifecycle. Connecting subscribes the listener and requests a
     * token, and initialisation completes only when that token result arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.debug(TAG, "onServiceConnected");
            // musicService must be set before registerListener and getToken, because both call
            // through it.
            musicService = RemoteApi.RemoteApiStub.asInterface(iBinder);
            isBound = true;
            // 注册监听
            registerListener();
            // 获取token
            getToken();
            // onConnected is called right after the token request is sent, not after it succeeds;
            // EVENT_APP_INIT_SUCCESS from handleRequestResult marks that later step.
            if (callback != null) {
                callback.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.debug(TAG, "onServiceDisconnected");
            // Clearing isInitialized makes the next successful token fetch after a rebind send
            // EVENT_APP_INIT_SUCCESS and resync playback info again.
            unregisterListener();
            musicService = null;
            isBound = false;
            isInitialized = false;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    /**
     * A single listener instance is kept so that unsubscribe passes the same object that subscribe
     * registered.
     */
    private final ApiEventListener eventListener = new EventStub(this);

    /**
     * Binder stub handed to the remote service. It holds the controller only weakly, so the
     * service's reference does not keep a released controller alive, and events that arrive after
     * collection are dropped.
     */
    private static class EventStub extends ApiEventListener.ApiEventListenerStub {

        final WeakReference<NeteaseMusicController> controllerRef;

        EventStub(NeteaseMusicController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public List<String> listEvents() throws RemoteException {
            List<String> list = new ArrayList<>();
            list.add("EVENT_PLAY_INFO");
            list.add("EVENT_PLAY_STATUS");
            list.add("EVENT_PLAY_ERROR");
            list.add("EVENT_PLAY_MODE_CHANGED");
            list.add("EVENT_PLAY_PROGRESS");
            list.add("EVENT_SUBSCRIBE_STATUS_CHANGED");
            return list;
        }

        @Override
        public void onEvent(String event, Bundle bundle) throws RemoteException {
            final NeteaseMusicController controller = controllerRef.get();
            if (controller != null) {
                controller.onEvent(event, bundle);
            }
        }
    }

    private void registerListener() {
        LogUtils.debug(TAG, "registerListener");
        try {
            if (musicService != null) {
                // Only the data field of the result is logged; a null result or a thrown exception
                // is logged and the subscription is not retried.
                Bundle resultBundle = musicService.subscribe(eventListener);
                LogUtils.debug(TAG, "registerListener  code = " + (resultBundle != null ? resultBundle.getInt("data") : "null"));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "e = " + e);
        }
    }

    private void unregisterListener() {
        LogUtils.debug(TAG, "unRegisterListener");
        // The unsubscribe call runs on a ThreadPoolManager worker rather than on the calling
        // thread.
        ThreadPoolManager.getInstance().execute(NeteaseMusicController.this::unregisterListenerOnWorker);
    }

    private void unregisterListenerOnWorker() {
        try {
            if (musicService != null) {
                musicService.unsubscribe(eventListener);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "e = " + e);
        }
    }

    /**
     * Handles the two delayed messages that handleRequestError queues after a play start fails
     * with 512: what 1 retries playback, and what 2 reports a slow start.
     */
    @Override
    protected void handleMessage(Message message) {
        if (message == null) {
            return;
        }

        LogUtils.debug(TAG, "handleMessage what = " + message.what);

        switch (message.what) {
            case 1:
                // 播放开始重试
                playStartState = 2;
                LogUtils.debug(TAG, "play retry");
                executeAction("CMAPI_PLAY_CONTROLLER", "play", new HashMap<>());
                break;
            case 2:
                // Sent after 1000 ms, before the 3000 ms retry, so the host can show a slow-start
                // toast while the retry is still pending.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_PLAYSTART_SLOW");
                bundle.putString("KEY_MUSIC_NAME", context.getString(R.string.netease_music_name));
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
        }
    }

    /**
     * 获取临时token
     */
    private void getToken() {
        // Called when the service connects and after a token error (508/1501/1502). Success goes to
        // handleRequestResult, which stores the token and finishes initialisation.
        try {
            // The token request body is a JSON object whose encRequest field is the current time
            // in milliseconds, passed through EncryptHelper; the current token, possibly empty, is
            // sent alongside it.
            Map<String, String> params = new HashMap<>();
            params.put("encRequest", EncryptHelper.getEncryptString(String.valueOf(System.currentTimeMillis())));
            JSONObject jsonObject = new JSONObject(params);
            String cmd = jsonObject.toString();
            Bundle data = new Bundle();
            data.putString("data", cmd);
            LogUtils.debug(TAG, "getToken cmToken:" + (TextUtils.isEmpty(token) ? "" : "***") + ",keyData:" + cmd);
            // Code 200 goes to handleRequestResult, which decrypts and stores the token. Other
            // codes go to handleRequestError, and a null result is reported with -10000.
            musicService.request("CMAPI_GET_TOKEN", token, data, new RemoteApiCallback.RemoteApiCallbackStub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    LogUtils.debug(TAG, "SdkHandler onReturn: result = " + result);
                    if (result == null) {
                        reportError("CMAPI_GET_TOKEN", -10000);
                        return;
                    }
                    LogUtils.debug(TAG, "SdkHandler onReturn: code = " + result.getInt("code"));
                    if (result.getInt("code") == 200) {
                        handleRequestResult("CMAPI_GET_TOKEN", result);
                    } else {
                        handleRequestError("CMAPI_GET_TOKEN", result);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug(TAG, "execute error = ", e);
        }
    }

    /**
     * 播放过程中请求形式，token 无效或过期时先刷新 token
     */
    private void executeAction(String requestId, String action, Map<String, Object> params) {
        // Every user-triggered control passes through here. The cached token is reused only while
        // it is non-empty and its expiry is still in the future.
        LogUtils.debug(TAG, "execute action = " + action + ",cmd=" + requestId + ", map = " + params + "cmToken:" + (TextUtils.isEmpty(token) ? "" : "***") + ", expireTime:" + expireTime);
        //直接使用token
        if (!TextUtils.isEmpty(token)) {
            //判断超时时间
            if (!TextUtils.isEmpty(expireTime) && System.currentTimeMillis() < Long.valueOf(expireTime)) {
                executeCmApiAction(requestId, action, params);
                return;
            } else {
                //token expired 获取临时token
                refreshTokenAndExecute(requestId, action, params);
            }
        } else {
            //获取临时token
            refreshTokenAndExecute(requestId, action, params);
        }
    }

    /**
     * Fetches a token and then sends the pending action from inside the token callback. It stores
     * the token itself instead of going through handleRequestResult, so it neither reports the
     * token result nor touches isInitialized.
     */
    private void refreshTokenAndExecute(String requestId, String action, Map<String, Object> params) {
        try {
            Map<String, String> tempParams = new HashMap<>();
            tempParams.put("encRequest", EncryptHelper.getEncryptString(String.valueOf(System.currentTimeMillis())));
            JSONObject jsonObject = new JSONObject(tempParams);
            String cmd = jsonObject.toString();
            Bundle data = new Bundle();
            data.putString("data", cmd);
            musicService.request("CMAPI_GET_TOKEN", token, data, new RemoteApiCallback.RemoteApiCallbackStub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    LogUtils.debug(TAG, "SdkHandler onReturn: result = " + result);
                    if (result == null) {
                        reportError("CMAPI_GET_TOKEN", -10000);
                        // Any failure on the way to sending the action undoes the optimistic
                        // favourite or loop mode change made before the call.
                        revertActionState(action);
                        return;
                    }
                    LogUtils.debug(TAG, "refreshToken SdkHandler onReturn: code = " + result.getInt("code"));
                    if (result.getInt("code") == 200) {
                        DecryptData decryptData = new Gson().fromJson(EncryptHelper.decryptEncryptString(result.getString("encResult")), DecryptData.class);
                        token = decryptData.getToken();
                        expireTime = decryptData.getExpireTime();
                        LogUtils.debug(TAG, "refreshToken expireTime:" + expireTime);
                        executeCmApiAction(requestId, action, params);
                    } else {
                        // A non-200 token reply runs the normal error mapping with action
                        // CMAPI_GET_TOKEN, so codes 508, 1501 and 1502 here do not start another
                        // fetch.
                        handleRequestError("CMAPI_GET_TOKEN", result);
                        revertActionState(action);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug(TAG, "execute error = ", e);
            revertActionState(action);
        }
    }

    /**
     * Adds action, token and a fixed actionTarget to the caller's map, serialises it as JSON and
     * sends it under requestId; the result is then handled by action, not by requestId. For
     * example, getCurrentList sends requestId CMD_GET_PLAY_LIST_CURRENT with action currentlist,
     * and the answer lands in the currentlist case.
     */
    private void executeCmApiAction(String requestId, String action, Map<String, Object> params) {
        try {
            params.put("action", action);
            params.put("token", token);
            params.put("actionTarget", "playController");
            JSONObject jsonObject = new JSONObject(params);
            String cmd = jsonObject.toString();
            Bundle data = new Bundle();
            data.putString("data", cmd);
            data.putString("channel", "vivoyuanzi");
            // A fixed channel string goes with every action request, but not with token requests.
            musicService.request(requestId, token, data, new RemoteApiCallback.RemoteApiCallbackStub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    LogUtils.debug(TAG, "SdkHandler onReturn: result = " + result);
                    if (result == null) {
                        reportError(requestId, -10000);
                        revertActionState(action);
                        return;
                    }
                    LogUtils.debug(TAG, "SdkHandler onReturn: code = " + result.getInt("code"));
                    // Only code 200 counts as success; both failure paths report the error and
                    // revert optimistic state.
                    if (result.getInt("code") == 200) {
                        handleRequestResult(action, result);
                    } else {
                        handleRequestError(action, result);
                        revertActionState(action);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug(TAG, "execute error = ", e);
            revertActionState(action);
        }
    }

    /**
     * ACTION_CMD: 获取播放状态或进度条监听
     */
    private void executeCommand(String action, Bundle params) {
        // Unlike executeAction, this calls invoke synchronously without a token and passes the
        // result to handleRequestResult without checking its code.
        LogUtils.debug(TAG, "execute action = " + action + ", params = " + params);
        try {
            if (musicService != null) {
                Bundle resultBundle = musicService.invoke(action, params);
                LogUtils.debug(TAG, "SdkHandler onReturn: result = " + resultBundle);
                if (resultBundle == null) {
                    // A missing position result is not reported, in line with reportError skipping
                    // CMD_GET_CUR_TIME.
                    if(!TextUtils.equals("CMD_GET_CUR_TIME", action)) {
                        reportError(action, -10000);
                    }
                    return;
                }
                handleRequestResult(action, resultBundle);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "execute error = ", e);
        }
    }

    /**
     * 如果控制成功，则收到EVENT_PLAY_STATUS事件提（开始播放，暂停，停止）
     * 更换音乐时，则会收到EVENT_PLAY_INFO事件（更换音乐）。
     */
    private void handleRequestResult(String action, Bundle resultBundle) {
        if (resultBundle == null) {
            LogUtils.debug(TAG, "handleRequestResult: action = " + action + ", resultBundle is null");
        }
        // Lyric results are logged without the bundle, which holds the whole lyric text.
        if (action.equals("CMD_GET_COMPLETE_LYRIC")) {
            LogUtils.debug(TAG, "handleRequestResult: action = " + action);
        } else {
            LogUtils.debug(TAG, "handleRequestResult: action = " + action + ", resultBundle = " + resultBundle);
        }

        // Every result is reported to DataCollectUtils with its code before any state changes,
        // except the position query, which reportError skips.
        reportError(action, resultBundle);

        switch (action) {
            case "CMAPI_GET_TOKEN":
                // Runs both for the initial token and for a re-fetch after a token error. Only the first success
                // after connecting, or after a disconnect clears isInitialized, reports
                // EVENT_APP_INIT_SUCCESS and pulls the full playback info.
                DecryptData decryptData = new Gson().fromJson(EncryptHelper.decryptEncryptString(resultBundle.getString("encResult")), DecryptData.class);
                token = decryptData.getToken();
                expireTime = decryptData.getExpireTime();
                LogUtils.debug(TAG, "expireTime:" + expireTime);
                // 首次获取token成功后通知初始化完成并同步播放信息
                if (!isInitialized) {
                    isInitialized = true;
                    if (callback != null) {
                        callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                    }
                    // The first sync pulls track, status, mode and favourite, and its result
                    // handler then requests the lyric and starts progress listening.
                    executeCommand("CMAPI_SYNC_GET_INFOS", new Bundle());
                }
                break;
            case "subscribe":
                LogUtils.debug(TAG, "handleRequestResult: ACTION_SUB sucess.");
                break;
            case "unsubscribe":
                // A successful unsubscribe sets favorite to false directly; a successful subscribe
                // keeps the optimistic value set by setFavorite.
                favorite = false;
                LogUtils.debug(TAG, "handleRequestResult: ACTION_UNSUB sucess.");
                break;
            case "CMAPI_SYNC_GET_INFOS":
                    // Mirrors EVENT_PLAY_INFO but leaves position alone, and it also loads the
                    // cover image.
                    musicId = "" + resultBundle.getLong("id");
                    trackName = resultBundle.getString("name", "");
                    artistName = resultBundle.getString("artist", "");

                    duration = resultBundle.getInt("total_time", 0);

                    LogUtils.debug(TAG, "CMD_GET_INFOS trackName = " + trackName + ", artistName = " + artistName + ", duration:" + duration + ", image = " + resultBundle.getString("cover"));
                    MainThreadUtils.runOnMainThread(NeteaseMusicController::onInfosPostSongInfoChange);

                    BitmapUtils.loadCover(context, resultBundle.getString("cover"), artistName, trackName);

                    // Unlike the event path, a StateChangeEvent is posted here only when the
                    // status is playing; a paused status updates playState without posting.
                    int tempPlayState = resultBundle.getInt("status");
                    if (tempPlayState == 0) {
                        // 0 为暂停状态
                        if (playState != -1) {
                            playState = 0;
                        }
                    } else {
                        // 播放状态
                        playState = 3;
                        LogUtils.debug(TAG, "CMD_GET_INFOS tempPlayState = " + tempPlayState + ", playState = " + playState);
                        MainThreadUtils.runOnMainThread(NeteaseMusicController::onInfosPostStateChange);
                    }

                    int playMode = resultBundle.getInt("playMode");
                    switch (playMode) {
                        case 2:
                            loopMode = 3;
                            break;
                        case 3:
                            loopMode = 2;
                            break;
                        default:
                            loopMode = 1;
                            break;
                    }
                    MainThreadUtils.runOnMainThread(NeteaseMusicController::onInfosPostLoopModeChange);

                favorite = resultBundle.getBoolean("subscribeStatus");
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onInfosPostFavoriteChange);

                LogUtils.debug(TAG, "CMD_GET_INFOS playMode = " + playMode + ", isFavorite = " + favorite);

                //请求歌词
                requestLyric();
                // 请求设置进度监听结果。
                startProgressListener();
                break;
            case "changeMode":
                LogUtils.debug(TAG, "change mode success");
                break;
            case "CMD_GET_CUR_TIME":
                // Result of the synchronous query that getPosition makes, so getPosition returns
                // this value when the bundle arrived.
                position = resultBundle.getInt("current_time", 0);
                LogUtils.debug(TAG, "position:" + position);
                break;
            case "currentlist":
                // The list is always delivered as list type 1, page 0, with hasMore false, so the
                // whole queue comes in one page.
                int returnCode=resultBundle.getInt("code");
                //返回数据
                MusicData.MusicList musicList = new MusicData.MusicList();
                musicList.setListType(1);
                //pageIndex 此次加载对应的页码, 步长为1
                musicList.setPageIndex(0);
                ArrayList<MusicData.Song> songs = new ArrayList<MusicData.Song>();

                // 701 时返回空列表
                if (701 != returnCode) {
                    String playData = resultBundle.getString("data", "");
                    LogUtils.debug(TAG, "handleRequestResult: ACTION_CURRENT_LIST = " + playData);
                    if (StringUtils.isNotEmpty(playData)) {
                        Gson gson = new Gson();
                        // playList is replaced only when the data is non-empty. With code 701 or
                        // empty data, the previous playList stays for playSongAt while an empty
                        // song list is posted.
                        this.playList = gson.fromJson(playData, PlayList.class);
                        List<MusicSongBean> list = playList.getItems();
                        if (CollectionUtils.isCollectionNotEmpty(list)) {
                            for (MusicSongBean musicSongBean : list) {
                                MusicData.Song song = new MusicData.Song();
                                song.setMusicId(musicSongBean.getId() + "");
                                //设置类型
                                song.setMusicType(musicSongBean.getType());
                                song.setTrackName(musicSongBean.getName());
                                song.setArtistName(musicSongBean.getSingerName());

                                songs.add(song);
                            }
                        }
                    }
                }
                musicList.setSongList(songs);
                //hasMore 表示是否还有更多数据，分页加载时传入
                musicList.setHasMore(false);

                //通过EventBus发送event，更新歌单列表数据
                SongListGotEvent songListGotEvent = new SongListGotEvent();
                songListGotEvent.setMusicList(musicList);
                // The event is built here and captured by the lambda, so the main thread posts
                // exactly this list.
                MainThreadUtils.runOnMainThread(() -> postSongListGot(songListGotEvent));
                break;
            case "CMD_GET_COMPLETE_LYRIC":
                parseLyric(resultBundle);
                break;
            case "CMD_START_PROGRESS_LISTEN":
                // 请求设置进度监听结果。
                progressListening = resultBundle != null ? resultBundle.getBoolean("listen_state", false) : false;
                break;
        }

    }

    private static void onInfosPostSongInfoChange() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    private static void onInfosPostStateChange() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private static void onInfosPostLoopModeChange() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    private static void onInfosPostFavoriteChange() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    private static void postSongListGot(SongListGotEvent songListGotEvent) {
        EventBus.getDefault().post(songListGotEvent);
    }

    /**
     * Checks the lyric JSON with Gson but stores the raw string, prefixed with the package name,
     * rather than the parsed object.
     */
    private void parseLyric(Bundle resultBundle) {
        LogUtils.debug(TAG, "parseLyric");
        // Cleared first so that a null bundle, an empty line list or a parse error posts an empty
        // lyric instead of the previous track's lyric.
        lyric = "";
        if (resultBundle != null) {
            String lrcStr = resultBundle.getString("data", "");
            // 解析json
            try {
                Gson gson = new Gson();
                LyricList lyricList = gson.fromJson(lrcStr, LyricList.class);
                if (lyricList != null && CollectionUtils.isCollectionNotEmpty(lyricList.getLyricLines())) {
                    lyric = "com.netease.cloudmusic" + lrcStr;
                } else {
                    LogUtils.debug(TAG, "parseLyric lyric is empty");
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "parseLyric exception:", e);
            }
        } else {
            LogUtils.debug(TAG, "parseLyric bundle is null");
        }
        if (!TextUtils.isEmpty(lyric)) {
            // Logs at most 49 characters: a 50-character lyric is cut to substring(0, 49), while a
            // 49-character one is printed whole.
            LogUtils.debug(TAG, "parseLyric lrcString start with = " + (lyric.length() < 50 ? lyric : lyric.substring(0, 49)));
        } else {
            LogUtils.debug(TAG, "parseLyric lyricString is empty");
        }
        //要和获取歌词时的音频ID绑定，这里异步赋值，可能已经更换音频了。
        LogUtils.debug(TAG, "pareLyric finalSongId=" + musicId);
        MainThreadUtils.runOnMainThread(this::postLyricUpdate);
    }


    private void postLyricUpdate() {
        EventBus.getDefault().post(new LrcUpdateEvent(lyric, musicId));
    }

    /**
     * 按错误码处理请求失败，并通知上层
     */
    private void handleRequestError(String action, Bundle resultBundle) {
        // Maps a non-200 code to a host event; any code not listed below is only reported.
        LogUtils.debug(TAG, "handleRequestError action = " + action + ", resultBundle = " + resultBundle);
        if (resultBundle == null) {
            return;
        }
        int code = resultBundle.getInt("code");
        // Reported before the code is handled, so even the 512 retry path, which returns early,
        // still records the failure.
        reportError(action, resultBundle);
        switch (code) {
            case 500:
                // 无网络
                if (action.equals("subscribe") || action.equals("unsubscribe") || action.equals("changeMode")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_NO_NET");
                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (callback != null) {
                        callback.onEvent("EVENT_ACTION_ERROR", bundle);
                    }
                }
                break;
            case 502:
                // Each control action maps to its own error type: favourite and loop mode errors
                // go out as EVENT_ACTION_ERROR, and playback errors as EVENT_PLAY_ERROR.
                switch (action) {
                    case "next":
                    case "pause":
                    case "play":
                    case "previous": {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                        bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        if (callback != null) {
                            callback.onEvent("EVENT_PLAY_ERROR", bundle);
                        }
                        break;
                    }
                    case "subscribe": {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_FAVORITE");
                        bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        if (callback != null) {
                            callback.onEvent("EVENT_ACTION_ERROR", bundle);
                        }
                        break;
                    }
                    case "unsubscribe": {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_UNFAVORITE");
                        bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        if (callback != null) {
                            callback.onEvent("EVENT_ACTION_ERROR", bundle);
                        }
                        break;
                    }
                    case "changeMode": {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LOOP_MODE");
                        bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                        if (callback != null) {
                            callback.onEvent("EVENT_ACTION_ERROR", bundle);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            // 509: the user is not logged in to the player.
            case 509:
                if (callback != null) {
                    callback.onEvent("EVENT_NOT_LOGIN", null);
                }
                break;
            // 601 tells the host that the remote app has not been initialised.
            case 601:
                if (callback != null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case 512:
                // Only a first play attempt (playStartState 1) is retried. A retry that fails
                // again has state 2 and falls through to the list-empty error below, as does any
                // other action that returns 512.
                if ("play".equals(action) && playStartState == 1) {
                    // 播放开始失败，延时重试并提示
                    LogUtils.debug(TAG, "play start fail");
                    // Existing messages are removed so that repeated failures keep a single
                    // pending pair: the slow-start notice after 1000 ms and the retry after 3000
                    // ms.
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(1, 3000L);
                        handler.sendEmptyMessageDelayed(2, 1000L);
                    }
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
            // An invalid (508), expired (1501) or illegal (1502) token triggers a fresh token fetch
            // (but not a failed fetch itself). The failed action is not re-sent; it is only
            // reverted by the caller.
            case 508:
            case 1501:
            case 1502:
                // 重新获取token
                if (!"CMAPI_GET_TOKEN".equals(action)) {
                    getToken();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void unbindMusicService() {
        LogUtils.debug(TAG, "unbindMusicService  isBind = " + isBound);
        try {
            // Caught because unbindService throws when the connection is not registered, for
            // example after a failed bind or a second call.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.error(TAG, "error = " + e.toString());
        }
    }

    /**
     * 出现错误的时候上报操作类型和错误码
     */
    private void reportError(String action, int errorCode) {
        // Used when a request returns no bundle at all; callers pass -10000 as the code in those
        // cases.
        DataCollectUtils.reportMusicActionResultEvent(packageName, action, errorCode, packageVersion);
    }

    /**
     * 上报请求结果，播放和获取进度有特殊处理
     */
    private void reportError(String action, Bundle resultBundle) {
        // Reports every result, successes included, keyed by action; the position query is never
        // reported.
        switch (action) {
            case "CMD_GET_CUR_TIME":
                // 获取播放时间的结果不上报
                return;
            case "play":
                int errorCode = resultBundle.getInt("code");
                // playStartState is 1 for a user-started play and 2 for the delayed retry, so the
                // same play code is counted under play or play_retry.
                if (playStartState == 1) {
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "play", errorCode, packageVersion);
                } else {
                    DataCollectUtils.reportMusicActionResultEvent(packageName, "play_retry", errorCode, packageVersion);
                }
                break;
            default:
                DataCollectUtils.reportMusicActionResultEvent(packageName, action, resultBundle.getInt("code"), packageVersion);
                break;
        }
    }

    // 外部接口 播放
    @Override
    public void play() {
        // When the cached state is paused (0), resume continues the current track. Any other
        // state, including -1, sends play and arms the retry logic.
        if (musicService != null) {
            if (playState == 0) {
                executeAction("CMAPI_PLAY_CONTROLLER", "resume", new HashMap<>());
            } else {
                // Clears retries left over from an earlier attempt before marking this one as a
                // fresh first attempt.
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                }

                playStartState = 1;
                LogUtils.debug(TAG, "play start");
                executeAction("CMAPI_PLAY_CONTROLLER", "play", new HashMap<>());
            }
        } else {
            // Without a service the call only starts binding; the action is not queued and has to
            // be repeated once connected.
            bindMusicService();
        }
    }

    // 外部接口 暂停
    @Override
    public void pause() {
        if (musicService != null) {
            // 移除播放成功判定
            if (handler != null) {
                // Pausing cancels a pending play retry, so the player is not restarted three
                // seconds after the pause.
                handler.removeMessages(1);
                handler.removeMessages(2);
            }
            executeAction("CMAPI_PLAY_CONTROLLER", "pause", new HashMap<>());
        } else {
            bindMusicService();
        }
    }

    // 外部接口 下一曲
    @Override
    public void playNext() {
        if (musicService != null) {
            executeAction("CMAPI_PLAY_CONTROLLER", "next", new HashMap<>());
        } else {
            bindMusicService();
        }
    }

    // 外部接口 前一曲
    @Override
    public void playPrevious() {
        if (musicService != null) {
            executeAction("CMAPI_PLAY_CONTROLLER", "previous", new HashMap<>());
        } else {
            bindMusicService();
        }
    }

    // 外部接口 获取当前播放位置
    @Override
    public long getPosition() {
        // Queries the position synchronously through invoke before returning, so the value is
        // fresh when that call succeeds and the last cached one otherwise.
        LogUtils.debug(TAG, "==getPos==");
        executeCommand("CMD_GET_CUR_TIME", new Bundle());
        return position;
    }

    @Override
    public void seekTo(long progress) {
        if (musicService != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("seekProgress", progress);
            // The map already holds seekProgress, so executeCmApiAction adds action, token and
            // actionTarget beside it.
            executeAction("CMAPI_PLAY_CONTROLLER", "seek", params);
        } else {
            bindMusicService();
        }
    }

    // 外部接口 循环模式。
    @Override
    public void switchLoopMode() {
        LogUtils.debug(TAG, "switchLoopMode loopMode = " + loopMode);
        if (musicService != null) {
            //上层增加网络判断，无网后不调用，直接提示
            if (!NetworkUtils2.isConnected(context)) {
                //提示无网络
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_NO_NET");
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_ACTION_ERROR", bundle);
                }
                return;
            }

            try {
                int playMode = 0;

                // Saved before the change so that revertActionState can restore it if changeMode
                // fails.
                previousLoopMode = loopMode;
                // Cycles loopMode 1 to 2 to 3 and back to 1, and sends the remote code that maps
                // back to the new value: loopMode 2 sends 3, loopMode 3 sends 2, loopMode 1 sends
                // 1. Unknown values are treated like 3 and reset to 1.
                switch (loopMode) {
                    case 1:
                        loopMode = 2;
                        playMode = 3;
                        break;
                    case 2:
                        loopMode = 3;
                        playMode = 2;
                        break;
                    default:
                    case 3:
                        loopMode = 1;
                        playMode = 1;
                        break;
                }
                // Announced before the request is sent so listeners update at once; if the request
                // fails, revertActionState posts the restored mode.
                MainThreadUtils.runOnMainThread(NeteaseMusicController::onSwitchPostLoopModeChange);

                Map<String, Object> params = new HashMap<>();
                params.put("playMode", playMode);
                executeAction("CMAPI_PLAY_CONTROLLER", "changeMode", params);

            } catch (Exception e) {
                LogUtils.debug(TAG, "getLoopModeError", e);
            }
        } else {
            bindMusicService();
        }
    }

    private static void onSwitchPostLoopModeChange() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }

    @Override
    public void setFavorite(boolean favorite) {
        LogUtils.debug(TAG, "setFavorite favorite = " + favorite);
        if (musicService != null) {
            if (!NetworkUtils2.isConnected(context)) {
                //提示无网络
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_NO_NET");
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_ACTION_ERROR", bundle);
                }
                return;
            }
            // 先切换收藏状态，失败时再恢复
            this.favorite = !this.favorite;
            MainThreadUtils.runOnMainThread(NeteaseMusicController::onSetFavoritePostFavoriteChange);

            // The argument only chooses subscribe or unsubscribe; the cached flag was flipped
            // above whatever the argument's value.
            if (favorite) {
                executeAction("CMAPI_PLAY_CONTROLLER", "subscribe", new HashMap<>());
            } else {
                executeAction("CMAPI_PLAY_CONTROLLER", "unsubscribe", new HashMap<>());
            }
        } else {
            bindMusicService();
        }
    }

    private static void onSetFavoritePostFavoriteChange() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    @Override
    public void getCurrentList(int listType) {
        if (musicService != null) {
            // The requestId names the list query, while currentlist selects how
            // handleRequestResult processes the answer.
            executeAction("CMD_GET_PLAY_LIST_CURRENT", "currentlist", new HashMap<>());
        } else {
            bindMusicService();
        }
    }

    @Override
    public void playSongAt(int groupIndex, int index) {
        // index 就是针对歌曲的直接行
        if (musicService != null) {
            // Only works after getCurrentList has filled playList. The index is the row in that
            // list, and the remote song id is sent rather than the position.
            if (playList != null && CollectionUtils.isCollectionNotEmpty(playList.getItems())) {
                Map<String, Object> params = new HashMap<>();
                // The row index goes straight into get, so it must lie within the current items
                // list.
                params.put("songId", playList.getItems().get(index).getId());
                executeAction("CMAPI_PLAY_CONTROLLER", "goToPlayMusicForCurrent", params);
            }
        } else {
            bindMusicService();
        }
    }

    @Override
    public void requestLyric() {
        // 限制一下时间
        long nowTime = System.currentTimeMillis();
        // Example: calls at 0 ms and 400 ms send one request, and a call at 1200 ms sends another.
        // The timestamp is stored before the service check, so while unbound at most one bind per
        // second is started from here.
        if (nowTime - lastLyricRequestTime < 1000) {
            LogUtils.debug(TAG, "request lyric too often");
            return;
        }
        lastLyricRequestTime = nowTime;
        // 歌词请求
        if (musicService != null) {
            // The request id and the action are both the lyric command, so the result reaches the
            // CMD_GET_COMPLETE_LYRIC case and parseLyric.
            executeAction("CMD_GET_COMPLETE_LYRIC", "CMD_GET_COMPLETE_LYRIC", new HashMap<>());
        } else {
            bindMusicService();
        }
    }

    /**
     * 进度监听
     */
    private void startProgressListener() {
        // Called after each play info event and each sync; the flag keeps the start command from
        // being sent again once listening is confirmed.
        LogUtils.debug(TAG, "startProgressListener:listener_state=" + progressListening);
        if (!progressListening) {
            executeCommand("CMD_START_PROGRESS_LISTEN", new Bundle());
        }
    }

    @Override
    public void release() {
        // Unbinds first, then queues the unsubscribe, clears pending handler messages and drops
        // the callback and context, so later results find no callback.
        unbindMusicService();
        unregisterListener();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        callback = null;
        context = null;
        if (musicService != null) {
            musicService = null;
        }
    }

    /**
     * 操作失败时恢复收藏或循环模式状态
     */
    private void revertActionState(String action) {
        // Undoes the optimistic change made by setFavorite or switchLoopMode; any other action has
        // no local state to restore.
        LogUtils.debug(TAG, "revertActionState:isFavorite=" + favorite + ",action=" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("subscribe") || action.equals("unsubscribe")) {
            // Flipping back works because setFavorite flipped the flag once before sending the
            // request.
            favorite = !favorite;
            MainThreadUtils.runOnMainThread(NeteaseMusicController::onRevertPostFavoriteChange);
        } else if (action.equals("changeMode")) {
            loopMode = previousLoopMode;
            MainThreadUtils.runOnMainThread(NeteaseMusicController::onRevertPostLoopModeChange);
        }
    }

    private static void onRevertPostFavoriteChange() {
        EventBus.getDefault().post(new FavoriteStateChangeEvent());
    }

    private static void onRevertPostLoopModeChange() {
        EventBus.getDefault().post(new LoopModeChangeEvent());
    }
}
