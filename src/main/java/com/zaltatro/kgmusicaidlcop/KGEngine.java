/*
 * Binds to an external music app's AIDL service, verifies this client with an app id and secret
 * key, and then forwards playback, list, search and lyric requests to it as named actions carried
 * in Bundles. askAuthority must be called first: it creates the Carrier cache, the handler thread
 * and the OrdersProxy, binds the service, and after verification registers for remote events.
 * Every request passes through executeAction, which answers code 5 for all but three actions until
 * event registration sets askAuthority. Remote events arrive on one IKGMapApiEventListener and are
 * fanned out to the registered state and info listeners, partly through a Handler that debounces
 * play/pause notices and ticks playback progress. Requests that need a fresh short token are
 * queued and replayed when the refresh result reaches that handler.
 */
package com.zaltatro.kgmusicaidlcop;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.thirdmap.IKGMapApi;
import com.zaltatro.android.thirdmap.IKGMapApiCallback;
import com.zaltatro.android.thirdmap.IKGMapApiEventListener;
import com.zaltatro.kgmusicaidlcop.authority.AuthorityManager;
import com.zaltatro.kgmusicaidlcop.business.QueueManager;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.LocalList;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;
import com.zaltatro.kgmusicaidlcop.entity.ThirdTrans;
import com.zaltatro.kgmusicaidlcop.proxy.DefaultOrders;
import com.zaltatro.kgmusicaidlcop.router.Router;
import com.zaltatro.kgmusicaidlcop.transmission.CoverAndTagV2Strategy;
import com.zaltatro.kgmusicaidlcop.transmission.LyricQueryStrategy;
import com.zaltatro.kgmusicaidlcop.transmission.musiclist.LoadStrategyManager;
import com.zaltatro.kgmusicaidlcop.transmission.net.NetRouterManager;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.PlayMode;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酷狗OP引擎，核心类
 */

public class KGEngine extends BaseEngine implements ICommonApi {
    private final static String TAG = "KGEngine";
    /**
     * What codes for MyHandler: MSG_PLAYING drives the one-second progress ticker and
     * MSG_TOKEN_REFRESH carries a token refresh result; a third code, the literal 3, is used for
     * the debounced play/pause notice.
     */
    private static final int MSG_PLAYING = 0x00010001;
    private static final int MSG_TOKEN_REFRESH = 0x00010002;
    /**
     * Static thread whose looper backs handler; besides token refresh results it also runs the
     * progress ticker and the play/pause notices. askAuthority replaces it when it is no longer
     * alive, as after release quits it.
     */
    private static HandlerThread handlerThread = new HandlerThread("token_refresh");
    private String openAppId;
    private String secretKey;
    /**
     * Set from the v2_check_authority result or the authority event, read under lock by the
     * request methods, and reset on disconnect and release.
     */
    private volatile boolean verified = false;
    /**
     * Used only as a monitor: it guards the verification result between the reply handler, the
     * gating checks in getSongListById and playSongById, and the reset in onServiceDisconnected.
     */
    private final Byte[] lock = new Byte[0];
    String backupsPackageName;
    /**
     * arg1 values of a MSG_TOKEN_REFRESH message that choose which pending list to drain:
     * QUEUE_SEQ for queue (list loads and lyrics), QUEUE_VALUE_SEQ for queueValue (play requests).
     */
    private final static int QUEUE_SEQ = 1;
    private final static int QUEUE_VALUE_SEQ = 2;
    /**
     * Song from the last getCurrSong read; it stays null until the first read, and while null
     * isPlaying returns false.
     */
    private Data.Song mCurPlaySong;
    private List<String > events;
    /**
     * Actions that executeAction lets through before askAuthority is set, filled in the
     * constructor, so verification and the VIP query work before remote events are registered.
     */
    HashSet<String> mNoBlockSet =new HashSet<>();
    /**
     * 鉴权
     */
    private boolean askAuthority = false;
    Application app;
    /**
     * Token and list cache created once per init cycle in askAuthority and passed to the load,
     * play, lyric and cover strategies; doPlay reads raw list data back from it.
     */
    Carrier mCarrier;

    /**
     * Channel to the remote service; askAuthority recreates it when it is null or released, and
     * executeAction sends every action through it.
     */
    OrdersProxy mOrdersProxy;

    /**
     * Binder interface set in onServiceConnected; verifyV2 returns without doing anything while it
     * is null.
     */
    private IKGMapApi musicApi;
    private final ListenerManager listenerManager;

    /**
     * Returned by verification and attached by executeAction to every outgoing Bundle; null until
     * verified and again after a disconnect.
     */
    private String verifyCode;
    /**
     * Last play state reported by the remote side, from state change events or syncPlayInfo;
     * isPlaying compares it with 5.
     */
    private int playState;
    /**
     * Taken from the liked flag of the last v1_getCurrentSong reply and returned by isCollection.
     */
    private boolean mLiked;
    /**
     * The ticker adds 1000 to mCurPlayTime for each 1000 ms delay, so both times are handled as
     * milliseconds.
     */
    private long mTotalPlayTime;
    private long mCurPlayTime;
    /**
     * When true, a 1001 verification answer opens the authorization page instead of failing;
     * askAuthority sets it on every call.
     */
    boolean allowJump = false;

    /**
     * Guards the one-time setup in askAuthority; release sets it back to false so the next call
     * repeats that setup.
     */
    boolean initCalled = false;
    /**
     * Sends app id, secret key and own package name as v2_check_authority, which is in mNoBlockSet
     * and so passes executeAction before event registration. The asynchronous reply is handled
     * under lock: code 0 stores the token data, registers for remote events and reports success;
     * 1001 either opens the authorization page and waits for the user's answer or fails; any other
     * code fails. The success and failure callbacks, including parseVerify and event registration,
     * run only while connection is non-null.
     */
    private void verifyV2() {
        if (musicApi == null) {
            return;
        }
        KGLog.d(TAG, "execute verify");
        Bundle bundle = createBundle();
        bundle.putString("openAppId", openAppId);
        bundle.putString("secretKey", secretKey);
        bundle.putString("packageName", app.getPackageName());
        executeAction("v2_check_authority", bundle, false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                synchronized (lock) {
                    int code = bundle.getInt("code");
                    KGLog.d("TAG", "execute succeed,code:" + code);
                    verified = (code == 0);
                    verifyCode = bundle.getString("verify_code");
                    // Example: code 1001 with allowJump true leaves verified false and connection
                    // untold here; the outcome is reported later by the authority event callback.
                    if (1001 == code) {
                        //未鉴权
                        if (allowJump) {
                            registerAuthorityEvent();
                            Router.startKgMusicByMine(app, app.getPackageName());
                        } else {
                            KGLog.d(TAG, "not allow jump  call failed: ");
                            if(connection!=null){
                                connection.onFail(code);
                            }
                        }
                    } else {
                        if (connection != null) {
                            if (verified) {
                                parseVerify(bundle);
                                registerKgMusicEvent();
                                connection.onSuccess(0);
                            } else {
                                connection.onFail(code);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册一个鉴权的事件
     */
    private void registerAuthorityEvent() {
        // Installs a one-shot callback on the shared AuthorityManager and subscribes its listener
        // to its event, so the user's answer on the authorization page comes back here. The
        // success path repeats what verifyV2 does for code 0, and both outcomes unsubscribe and
        // release the manager afterwards. Nothing is subscribed when mOrdersProxy is null.
        AuthorityManager authorityManager = AuthorityManager.authorityManager;
        authorityManager.setCallback(new CallBack<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                KGLog.d(TAG, "verify succeed, click yes");
                verified = (data.getInt("code") == 0);
                verifyCode = data.getString("verify_code");

                KGLog.d(TAG, "verify result: " + verified);
                if (verified) {
                    parseVerify(data);
                    registerKgMusicEvent();
                } else {
                    KGLog.d(TAG, "verify failed,errorCodes " + data.getInt("code"));
                }
                if (connection != null) {
                    if (verified) {
                        connection.onSuccess(0);
                    } else {
                        connection.onFail(data.getInt("code"));
                    }
                }

                // Runs on both branches after connection has been told the result.
                unRegisterAuthorityEvent();
            }

            @Override
            public void onFail(int errorCode) {
                KGLog.d(TAG, "verify failed, click no");
                verified = false;
                unRegisterAuthorityEvent();
                //返回鉴权失败
                if (connection != null) {
                    connection.onFail(errorCode);
                }
            }
        });

        if (mOrdersProxy != null)
            mOrdersProxy.registerEventListener(authorityManager.getEvent(), authorityManager.getApiEventListener());
    }

    /**
     * 取消鉴权的事件
     */
    private void unRegisterAuthorityEvent() {
        // Called from both authority callbacks and from release; the unsubscribe is skipped
        // without a proxy, but the manager is released either way.
        AuthorityManager authorityManager = AuthorityManager.authorityManager;
        if (mOrdersProxy != null)
            mOrdersProxy.unregisterEventListener(authorityManager.getEvent(), authorityManager.getApiEventListener());
        authorityManager.release();
    }

    /**
     * 通过Bundle包括的信息生成Carrier（一个数据中转的类）
     *
     * @param data 鉴权返回的数据
     */
    private void parseVerify(Bundle data) {
        // Persists openId and the four token timeout values through SpHelper and also hands openId
        // to RetrofitUtils. A missing or empty ShortToken is stored as "-", so the carrier token
        // is never empty after this, and listeners receive onLikedChanged(false); a present token
        // sends onLikedChanged(true). Runs after verification and after every successful token
        // refresh.
        String openId = data.getString("openId");
        SpHelper.getInstance(app).setOpenId(openId);
        RetrofitUtils.setsOpenId(openId);
        mCarrier.token = data.getString("ShortToken");
        boolean liked = true;
        if (TextUtils.isEmpty(mCarrier.token)) {
            mCarrier.token = "-";
            liked = false;
        }
        SpHelper.getInstance(app).setShortTokenOutTime(data.getLong("ShortTokenOut"));
        SpHelper.getInstance(app).setShortTokenLastTime(data.getLong("ShortTokenLAST"));
        SpHelper.getInstance(app).setNoTokenOut(data.getLong("noLoginOut"));
        SpHelper.getInstance(app).setNoTokenLast(data.getLong("noLoginLast"));
        SpHelper.getInstance(app).setOpenAppId(openAppId);
        SpHelper.getInstance(app).setSecretKey(secretKey);
        notifyLikedChanged(liked);
    }

    /**
     * 检查shortToken是否合法
     */
    private boolean checkTokenValid() {
        // The proxy decides from the carrier's current token; callers that get false queue their
        // request and start a refresh. mCarrier exists only after askAuthority.
        return mOrdersProxy.checkTokenValid(mCarrier.getToken());
    }

    /**
     * Requests waiting for a token refresh, each paired with its list id or "lyricquery";
     * askAuthority wraps both lists in synchronized views because they are filled on the caller's
     * thread and drained on the handler thread.
     */
    private List<Pair<String, CallBack<MusicListBaseData>>> queue = new LinkedList<>();
    private List<Pair<String, CallBack<String>>> queueValue = new LinkedList<>();
    private List<Data.Song> mCurSongList = new ArrayList<>();

    /**
     * Copy-on-write lists, so the handler thread and callback threads can iterate while listeners
     * are added or removed from other threads.
     */
    private final List<IBasePlayStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<>();
    private final List<IBasePlayInfoChangeListener> infoChangeListeners = new CopyOnWriteArrayList<>();

    IKGMapApiEventListener ikgMapApiEventListener;

    /**
     * Creates the event stub once and returns the same object on every call, so
     * registerKgMusicEvent and unRegisterKgMusicEvent pass an identical listener. Each event name
     * maps to one or more notifications; state and seek events refresh playState and the play
     * times before notifying, and login changes refresh the token without draining the pending
     * lists.
     */
    public IKGMapApiEventListener getIkgMapApiEventListener() {
        if (ikgMapApiEventListener == null) {
            ikgMapApiEventListener = new IKGMapApiEventListener.Stub() {
                @Override
                public void onEvent(String event, Bundle bundle) {
                    KGLog.d("zgf_zgf", "onEvent: " + event);
                    // The current song is read before onInitInfo so listeners get it; getCurrSong
                    // also starts the cover and tag lookup.
                    if ("API_EVENT_PLAY_SERVICE_INITIALIZED".equals(event)) {
                        getCurrSong();
                        if (infoChangeListeners.size() > 0) {
                            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                                listener.onInitInfo(mCurPlaySong);
                            }
                        }
                    } else if ("API_EVENT_PLAY_STATE_CHANGED".equals(event)) {
                        // playState comes from this event's bundle before notifyPlayState restarts
                        // the ticker with it.
                        getPlayProgressInfo(bundle);
                        notifyPlayState();
                    } else if ("API_EVENT_PLAY_SONG_CHANGED".equals(event)) {
                        KGLog.d("MainActivity", "API_EVENT_PLAY_SONG_CHANGED");
                        syncSongInfo();
                    } else if ("API_EVENT_PLAY_MODE_CHANGED".equals(event)) {
                        notifyPlayMode();
                    } else if ("api_event_buffer_start".equals(event)) {
                        notifyBufferStart();
                    } else if ("api_event_buffer_end".equals(event)) {
                        notifyBufferEnd();
                    } else if ("api_event_no_play".equals(event)) {
                        // 无需处理
                    } else if ("api_event_play_error".equals(event)) {
                        notifyError();
                    } else if ("API_EVENT_SONG_PLAY_ERROR".equals(event)) {
                        notifyError(bundle);
                    } else if ("api_event_prepared".equals(event)) {
                        notifyPrepared();
                    } else if ("api_event_seeking".equals(event)) {
                        // The new position is read back first, so the ticker restarted by
                        // notifyPlayState counts on from it.
                        getPlayProgressInfo(bundle);
                        notifySeekComplete();
                        notifyPlayState();
                    } else if ("api_play_on".equals(event)) {
                        notifyPlayState();
                        notifyPlay();
                    } else if ("api_pause".equals(event)) {
                        notifyPlayState();
                        notifyPause();
                    } else if ("api_event_completion".equals(event)) {
                        notifyCompletion();
                    } else if ("API_EVENT_COLLECTION_SUCCEED".equals(event) || "API_EVENT_COLLECTION_FAILED".equals(event)) {
                        syncSongInfo();
                    } else if ("API_EVENT_LOGIN_IN".equals(event)) {
                        syncSongInfo();
                        // false: only parseVerify runs on success, and queue and queueValue are
                        // left untouched.
                        refreshExpiredToken(false);
                    } else if ("API_EVENT_LOGIN_OUT".equals(event)) {
                        syncSongInfo();
                        refreshExpiredToken(false);
                    } else if ("API_EVENT_MUSIC_BLOCKED_NO_WIFI".equals(event)) {
                        // Blocked reasons are forwarded to info listeners as the plain codes 32,
                        // 31 and 1003 through onBlockByOthersCodes.
                        notifyBlockedByOther(32);
                    } else if ("API_EVENT_MUSIC_BLOCKED_WIFI_ONLY".equals(event)) {
                        notifyBlockedByOther(31);
                    } else if ("API_EVENT_PLAY_LIST_ERROR".equals(event)) {
                        notifyBlockedByOther(1003);
                    } else if ("API_EVENT_PLAY_LIST_CHANGED".equals(event)) {
                        onPlayListChange(bundle);
                    }
                }
            };
        }
        return ikgMapApiEventListener;
    }

    /**
     * Parses the raw list JSON into ThirdTrans with Gson, converts it to songs via Tools.dataTrans
     * and hands them to doNotifyPrePlayList; a null or empty raw returns at once.
     */
    private void preShowPlayList(String raw, int playIndex) {
        if (TextUtils.isEmpty(raw))
            return;
        ThirdTrans thirdTrans = new Gson().fromJson(raw, ThirdTrans.class);
        ArrayList<Data.Song> temp = new ArrayList<>();
        Tools.dataTrans(thirdTrans,temp);
        doNotifyPrePlayList(temp, playIndex);
    }

    @Deprecated
    private void doNotifyPlayList(List<Data.Song> list, int playIndex) {
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                listener.onPlayListChanged(list, playIndex);
            }
        }
    }

    private void doNotifyNewPlayList(List<Data.Song> list, int curPage, int playIndex) {
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                listener.onPlayListChanged(list, curPage, playIndex);
            }
        }
    }

    /**
     * 接收到播放列表刷新的事件
     *
     * @param bundle 结果数据
     */
    public void onPlayListChange(Bundle bundle) {
        // Expects code 0 and a JSON array of songs under data; the list is parsed with
        // RetrofitUtils' Gson and sent with page and playListIndex (default -1) to every info
        // listener. A missing code defaults to -1 and counts as failure, and playListSize is only
        // logged.
        Log.d("QueueConvert", "onPlayListChange: ");
        String jsonResult = bundle.getString("data");
        int code = bundle.getInt("code", -1);
        int curPage = bundle.getInt("page");
        int pageCounts = bundle.getInt("playListSize");
        if (code == 0 && !TextUtils.isEmpty(jsonResult)) {
            List<Data.Song> kgsongs = RetrofitUtils.getGson()
                    .fromJson(jsonResult, new TypeToken<List<Data.Song>>() {
                    }.getType());
            int index = bundle.getInt("playListIndex", -1);
            doNotifyNewPlayList(kgsongs, curPage, index);
            Log.d("QueueConvert", "pageCount:" + pageCounts + " page:" + curPage + "onPlayListChange: " + jsonResult);
        } else {
            KGLog.d("QueueConvert", "get new queue failed ,errorCode:" + code);
        }
    }

    /**
     * 获取所有的注册事件
     */
    public List<String> getEvents() {
        // Built once; registerKgMusicEvent subscribes to exactly these seven names, while the
        // listener switch also handles further names if they arrive on the same stub.
        if (events == null) {
            events = new ArrayList<>();
            events.add("API_EVENT_PLAY_SERVICE_INITIALIZED");
            events.add("API_EVENT_PLAY_STATE_CHANGED");
            events.add("API_EVENT_PLAY_SONG_CHANGED");
            events.add("API_EVENT_PLAY_LIST_CHANGED");
            events.add("API_EVENT_PLAY_MODE_CHANGED");
            events.add("API_EVENT_MUSIC_BLOCKED_NO_WIFI");
            events.add("API_EVENT_MUSIC_BLOCKED_WIFI_ONLY");
        }
        return events;
    }

    /**
     * 注册一个酷狗音乐的事件
     */
    private void registerKgMusicEvent() {
        // Setting askAuthority opens executeAction to every action, so this runs only after
        // verification succeeded; without a proxy nothing changes.
        if (mOrdersProxy != null) {
            askAuthority = true;
            mOrdersProxy.registerEventListener(getEvents(), getIkgMapApiEventListener());
        }
    }

    /**
     * 取消注册酷狗音乐的事件
     */
    private void unRegisterKgMusicEvent() {
        // Clearing askAuthority makes executeAction answer code 5 again for everything outside
        // mNoBlockSet.
        if (mOrdersProxy != null) {
            askAuthority = false;
            mOrdersProxy.unregisterEventListener(getEvents(), getIkgMapApiEventListener());
        }
    }

    /**
     * 同步歌曲的信息
     */
    public void syncSongInfo() {
        // 获得当前播放的歌曲信息
        getCurMusic();
        // Song and times are read synchronously first, so onNewSongUpdate and the ticker restarted
        // by notifyPlayState see fresh values; passing null keeps the last playState.
        getPlayProgressInfo(null);
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                listener.onNewSongUpdate(mCurPlaySong);
            }
        }
        notifyPlayState();
    }

    /**
     * 同步歌词
     */
    private void syncLyric(String source) {
        // With a valid token the lyric is fetched now; otherwise a "lyricquery" entry is queued
        // and a refresh started, and MyHandler later calls its onSuccess(null), which fetches the
        // lyric, or onFail(1), which only logs.
        if (checkTokenValid()) {
            KGLog.d(TAG, "token valid");
            syncLyricInterval(source);
        } else {
            KGLog.d(TAG, "token invalid try refresh");
            Pair<String, CallBack<MusicListBaseData>> pair = new Pair<>("lyricquery", new CallBack<MusicListBaseData>() {
                @Override
                public void onSuccess(MusicListBaseData data) {
                    KGLog.d(TAG, "token refresh succeed");
                    syncLyricInterval(source);
                }

                @Override
                public void onFail(int errorCode) {
                    KGLog.d(TAG, "token refresh fail");
                }
            });
            queue.add(pair);
            refreshExpiredToken(true, QUEUE_SEQ);
        }
    }

    private void syncLyricInterval(String source) {
        // The strategy gets the source tag, current song, carrier and listenerManager; both result
        // callbacks here are empty.
        LyricQueryStrategy.getLyric(source, mCurPlaySong, mCarrier, app, listenerManager, new LyricQueryStrategy.onGetLyricCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode, String url, String msg) {
            }
        });
    }

    /**
     * 获得当前的进度信息
     *
     * @param bundle 结果数据
     */
    private void getPlayProgressInfo(Bundle bundle) {
        // Two synchronous remote calls reuse one request bundle. A null reply keeps the old value,
        // while a blocked call returns a code-5 bundle without these keys, so getLong yields 0 and
        // the time resets to 0.
        if (bundle != null) {
            playState = bundle.getInt("playState");
        }
        Bundle request = createBundle();
        Bundle bundles = executeAction("v1_getCurrTime", request, true, null);
        // 获得当前的播放时间
        if (bundles != null) {
            mCurPlayTime = bundles.getLong("currentTime");
        }
        // 获得歌曲总时长
        Bundle totalBundle = executeAction("v1_getTotalTime", request, true, null);
        if (totalBundle != null) {
            mTotalPlayTime = totalBundle.getLong("totalTime");
        }

        if (KGLog.DEBUG) {
            KGLog.d(TAG, "mCurPlayTime: " + mCurPlayTime + ", mTotalPlayTime: " + mTotalPlayTime);
        }
    }

    /**
     * 获得当前正在播放的歌曲
     */
    private Data.Song getCurrSong() {
        // A blocked call returns a bundle without data and takes the empty branch: mLiked becomes
        // false and mCurPlaySong an empty Song. Only a null reply leaves mCurPlaySong unchanged
        // and returns null.
        Bundle bundle = createBundle();
        bundle = executeAction("v1_getCurrentSong", bundle, true, null);

        if (bundle != null) {
            String rawData = bundle.getString("data");
            mLiked = bundle.getBoolean("liked");
            if (!TextUtils.isEmpty(rawData)) {
                Gson gson = new Gson();
                Data.Song song = gson.fromJson(rawData, Data.Song.class);
                KGLog.d(TAG, "currSong: " + song.toString());
                mCurPlaySong = song;
                // Cover and tags load asynchronously and are reported to listenerManager with the
                // song's mid as key.
                CoverAndTagV2Strategy.getKmrData(song, mCarrier, app, new CoverAndTagV2Strategy.LoadResult() {
                    @Override
                    public void onCoverGet(String cover) {
                        //这里通知img
                        listenerManager.notifyCover(song.getMid() + "", cover);
                    }

                    @Override
                    public void onTagsGet(List<TagBean> list) {
                        //这里通知tag
                        listenerManager.notifyTags(song.getMid() + "", list);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        KGLog.e(TAG, "get kmr info failed");
                    }
                });
                return song;
            } else {
                mCurPlaySong = new Data.Song();
                return mCurPlaySong;
            }
        }
        return null;
    }

    //标记酷狗OP服务是否绑定上
    private boolean mBindFlag = false;
    /**
     * 全局唯一实例对象
     */
    private static volatile KGEngine instance;

    /**
     * Double-checked locking on the volatile field; only the application context is kept, whatever
     * Context is passed in.
     */
    protected static KGEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (KGEngine.class) {
                if (instance == null) {
                    instance = new KGEngine((Application) context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The three no-block actions cover verification and the VIP queries. listenerManager receives
     * the same two listener lists, so registrations made through this class are visible to it.
     */
    private KGEngine(Application app) {
        mNoBlockSet.add("v2_check_authority");
        mNoBlockSet.add("v1_query_vip_services");
        mNoBlockSet.add("v1_get_vip_services");
        this.app = app;
        listenerManager = new ListenerManager(stateChangeListeners, infoChangeListeners);
    }

    @Override
    public int init(Application app) {
        // Does no setup and always returns 0; the real setup happens in askAuthority.
        int ret = 0;
        KGLog.d(TAG, "init succeed");
        return ret;
    }

    @Override
    public void addPkgName(String packageName) {
        // A null package name is stored as an empty string.
        this.backupsPackageName = packageName;
        if (this.backupsPackageName == null) {
            this.backupsPackageName = "";
        }
    }

    @Override
    public void askAuthority(String openAppId, String secretKey, final Connection connection) {
        // Defaults allowJump to true, so an unauthorized client is sent to the authorization page.
        askAuthority(openAppId, secretKey, connection,true);
    }

    @Override
    public void askAuthority(String openAppId, String secretKey, final Connection connection, boolean allowJump) {
        // Credentials, connection and allowJump are overwritten on every call, so later results go
        // to the latest connection.
        this.openAppId = openAppId;
        this.secretKey = secretKey;
        this.connection = connection;
        this.allowJump = allowJump;

        //标记是否初始化过
        if (!initCalled) {
            // One-time setup per init cycle: persists the credentials, creates the carrier, makes
            // the pending lists thread-safe and starts the handler thread.
            SpHelper.getInstance(app).setOpenAppId(openAppId);
            SpHelper.getInstance(app).setSecretKey(secretKey);
            mCarrier = new Carrier();
            queue = Collections.synchronizedList(queue);
            queueValue = Collections.synchronizedList(queueValue);

            try {
                // release quits the thread and a Java thread cannot be started twice, so a fresh
                // HandlerThread is created.
                if (!handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("token_refresh");
                    handlerThread.start();
                }
                handler = new MyHandler(handlerThread.getLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }

            initCalled = true;
        }


        // A released proxy, for example after onServiceDisconnected, is replaced and mBindFlag
        // cleared, so the code below binds again.
        if (mOrdersProxy == null || mOrdersProxy.isReleased()) {
            mBindFlag = false;
            DefaultOrders defaultOrders = new DefaultOrders();
            mOrdersProxy = new OrdersProxy(defaultOrders);
            mOrdersProxy.test();

            // 绑定服务
            mOrdersProxy.init(app);
        }

        // Three paths: the proxy verifies on its own; an existing binding only needs verification
        // or reports a repeated call; otherwise the service is bound and verification follows in
        // onServiceConnected.
        if (mOrdersProxy.isUseProxy()) {
            mOrdersProxy.verify(app, new Connection() {
                @Override
                public void onSuccess(int code) {
                    // Proxy verification success also opens the executeAction gate through
                    // registerKgMusicEvent.
                    connection.onSuccess(code);
                    registerKgMusicEvent();
                }

                @Override
                public void onFail(int code) {
                    connection.onFail(code);
                }

                @Override
                public void onRepeatInit() {
                    connection.onRepeatInit();
                }

                @Override
                public void onLostConn() {
                    // Releasing here makes the next askAuthority build a new proxy.
                    mOrdersProxy.release();
                    connection.onLostConn();
                }
            });
        } else if (mBindFlag) {
            if (!verified) {
                verifyV2();
            } else {
                //已经绑定了
                connection.onRepeatInit();
            }
        } else {

            // Fails with 1000 before any bind attempt when Tools.isPackageSupport rejects the
            // installed app.
            if (!Tools.isPackageSupport(app)) {
                connection.onFail(1000);
            } else {
                // 鉴权
                boolean result = bindKGApiService();
                KGLog.d(TAG, "BindResult:" + result);
                // A refused bind launches the app through its dispatcher page and then retries
                // every 200 ms through retryBinder.
                if (!result) {
                    openKGMusic();

                    handler.postDelayed(retryBinder, 200);
                }
            }
        }
    }

    private boolean bindKGApiService() {
        // Binds with an explicit intent limited to one package and passes this app's package name
        // as sdk_channel. true only means the bind request was accepted; the binder arrives later
        // in onServiceConnected, which starts verification.
        Intent intent = new Intent("com.zaltatro.android.thirdmap.KGMusicUnityService");
        intent.setPackage("com.zaltatro.android");
        intent.putExtra("sdk_channel", app.getPackageName());
        return app.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private Handler handler;

    /**
     * Runs on handlerThread. Every sender removes pending messages of its kind before posting, so
     * at most one message of each kind waits at a time.
     */
    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TOKEN_REFRESH:
                    // msg.obj is the refresh success flag. On success lyric entries call back at
                    // once and list entries load through their strategy; on failure every entry
                    // gets onFail(1). The lambda returns true for each non-null entry it handled
                    // and false for null.
                    if (msg.arg1 == QUEUE_SEQ) {
                        Tools.traverseAndRemove(queue, (item) -> {
                            if (item != null) {
                                if ((boolean) msg.obj) {
                                    if (item.first.equals("lyricquery")) {
                                        item.second.onSuccess(null);
                                    } else {
                                        findStrategyLoad(item.first, item.second);
                                    }
                                } else {
                                    item.second.onFail(1);
                                }
                                return true;
                            } else {
                                return false;
                            }
                        });
                    } else if (msg.arg1 == QUEUE_VALUE_SEQ) {
                        // Play requests resume through findStrategyPlay, whose wrapping callback
                        // from playSongById then runs doPlay.
                        Tools.traverseAndRemove(queueValue, (item) -> {
                            if (item != null) {
                                if ((boolean) msg.obj) {
                                    findStrategyPlay(item.first, item.second);
                                } else {
                                    item.second.onFail(1);
                                }
                                return true;
                            } else {
                                return false;
                            }
                        });
                    }
                    break;
                case MSG_PLAYING:
                    // Progress ticker: reports the position, advances it locally by 1000 and
                    // re-posts itself after one second while isPlaying holds. Example: at 30000 of
                    // 200000 listeners get 15 percent, one second later 31000. It stops when
                    // playback stops or the total is 0.
                    if (mTotalPlayTime > 0) {
                        notifyPlayProgress();
                        mCurPlayTime += 1000;
                        if (isPlaying()) {
                            sendPlayMsg(1000);
                        }
                    }
                    break;
                case 3:
                    // Debounced play/pause notice sent 300 ms after the last state change; the
                    // current isPlaying value picks onPlay or onPause, not the event that posted
                    // it.
                    if (stateChangeListeners.size() > 0) {
                        for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                            if (isPlaying()) {
                                listener.onPlay();
                            } else {
                                listener.onPause();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public int seekIndex(long currentTime) {
        return 0;
    }

    /**
     * 通过分发页启动酷狗音乐
     */
    private void openKGMusic() {
        // Called only when the first bind is refused, right before the retry loop starts.
        Router.startKugouByDispatcher(app, app.getPackageName());
    }

    Runnable retryBinder = new Runnable() {
        // retryCount persists across runs. A failing run with count 0 to 5 increments it and
        // re-posts, so after the initial refusal up to seven attempts run 200 ms apart before
        // connection.onFail(3). A successful bind just ends the loop.
        int retryCount = 0;

        @Override
        public void run() {
            boolean ret = bindKGApiService();
            if (!ret) {
                if (retryCount <= 5) {
                    retryCount++;
                    handler.postDelayed(retryBinder, 200);
                } else {
                    connection.onFail(3);
                }
            }
        }
    };

    /**
     * True between onServiceConnected and a disconnect, binder death or release.
     */
    public boolean isBindOk() {
        return mBindFlag;
    }

    public void release() {
        // Tears down in order: drops the connection so no further result is reported, clears
        // caches and listeners, unsubscribes both event listeners (closing the executeAction
        // gate), drops pending handler work, resets the flags and quits the thread, then releases
        // the proxy and unbinds. initCalled false makes the next askAuthority repeat the full
        // setup.
        connection = null;
        mCurSongList.clear();
        LoadStrategyManager.sInstance.release();
        mCarrier.release();
        if (listenerManager != null) {
            listenerManager.release();
        }
        stateChangeListeners.clear();
        infoChangeListeners.clear();
        unRegisterAuthorityEvent();
        unRegisterKgMusicEvent();

        handler.removeCallbacksAndMessages(null);
        mBindFlag = false;
        verified = false;
        askAuthority = false;
        allowJump = false;
        handlerThread.quit();
        initCalled = false;

        mOrdersProxy.release();
        try {
            app.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // 连接未注册（未绑定或已在断开时解绑）
            e.printStackTrace();
        }
    }

    @Override
    public Data.Song getCurMusic() {
        // Always a fresh synchronous remote read; getCurrSong describes the null and empty cases.
        return getCurrSong();
    }

    @Override
    public boolean isCollection() {
        // Reflects only the last getCurrSong reply, not a fresh query.
        return mLiked;
    }

    @Override
    public long getSongTime() {
        return mTotalPlayTime;
    }

    @Override
    public int collectMusic() {
        // Returns the reply code: -1 for a null reply or a missing code, 5 when executeAction
        // blocks.
        Bundle result = createBundle();
        result = executeAction("v1_collect_song", result, true, null);
        if(result!=null){
            return result.getInt("code",-1);
        }
        return -1;
    }

    @Override
    public void getSongListById(String songListId, final CallBack<MusicListBaseData> songListCallBack) {
        // Code 5 here means no proxy, or neither proxy mode nor a successful verification, the
        // same code executeAction returns when blocked.
        synchronized (lock) {
            if (mOrdersProxy != null && (mOrdersProxy.isUseProxy() || verified)) {//认证通过
            } else {//认证未通过、或者未认证
                songListCallBack.onFail(5);
                return;
            }
        }

        // An empty id fails with 1 before any token check.
        if (TextUtils.isEmpty(songListId)) {
            songListCallBack.onFail(1);
            return;
        }
        // An expired token parks the request in queue; the refresh result later loads it or fails
        // it with 1.
        if (checkTokenValid()) {
            KGLog.d(TAG, "token未过期，直接去拉取数据");

            findStrategyLoad(songListId, songListCallBack);

        } else {
            KGLog.d(TAG, "token过期，先挂起，刷个新的token");
            Pair<String, CallBack<MusicListBaseData>> pair = new Pair<>(songListId, songListCallBack);
            queue.add(pair);
            refreshExpiredToken(true, QUEUE_SEQ);
        }
    }

    @Override
    public void queryCommonInfo(final String type, String cid, final CallBack<Object> callBack) {
        // Sends v1_query_vip_services, one of the no-block actions, so it works before event
        // registration; code 0 delivers the result string and any other code goes to onFail.
        executeAction("v1_query_vip_services", new Bundle(), false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Log.d(TAG, "onResult: API_ACTION_V1_QUERY_VIP_STATE");
                int code = bundle.getInt("code");
                if (code == 0) {
                    String vipState = bundle.getString("result");
                    callBack.onSuccess(vipState);
                } else {
                    callBack.onFail(code);
                }
            }
        });
    }

    /**
     * 执行Url
     * @param url         url
     * @param callBack    回调信息
     */
    @Override
    public void executeUrl(String url, CallBack<Object> callBack) {
        // Does nothing when url is empty or callBack is null; otherwise the NetRouterManager
        // singleton routes the url.
        if (!TextUtils.isEmpty(url) && callBack != null) {
            NetRouterManager.sInstance.findUrlRouter2Jump(url, callBack, app);
        }
    }

    private void findStrategyLoad(String songListId, final CallBack<MusicListBaseData> songListCallBack) {
        // LoadStrategyManager picks the strategy from the list id; an id with no strategy fails
        // with 1, otherwise the strategy loads using the carrier.
        LoadStrategyManager.AbsStrategy strategy = LoadStrategyManager.sInstance.getStrategy(songListId);
        if (strategy == null) {
            songListCallBack.onFail(1);
        } else {
            strategy.handleLoad(songListId, songListCallBack, mCarrier, app);
        }

    }

    private boolean findStrategyPlay(String songListId, final CallBack<String> songListCallBack) {
        // Same lookup as findStrategyLoad, for playing; returns false only when no strategy
        // matches, after onFail(1).
        LoadStrategyManager.AbsStrategy strategy = LoadStrategyManager.sInstance.getStrategy(songListId);
        if (strategy == null) {
            songListCallBack.onFail(1);
            return false;
        }
        strategy.handlePlay(songListId, songListCallBack, mCarrier, app);
        return true;
    }

    /**
     * 执行刷线shorkToken
     *
     * @param triggered true，刷新后处理挂起的队列， false，刷新后不处理
     */
    private void refreshExpiredToken(final boolean triggered) {
        // With triggered false no end message is sent, so queueType 0 is never read.
        refreshExpiredToken(triggered, 0);
    }

    /**
     * @param triggered 是否自动触发
     * @param queueType token拉取过期后的回调作用队列，只针对数据拉取
     */
    private void refreshExpiredToken(final boolean triggered, int queueType) {
        // Sends the same credentials as verification under v1_refresh_token; this action is not in
        // mNoBlockSet, so it only goes out after event registration. A success code stores the new
        // token data via parseVerify. When triggered, the result is posted to the handler with
        // queueType as arg1, replacing any refresh message still pending.
        Bundle bundle = createBundle();
        bundle.putString("openAppId", openAppId);
        bundle.putString("secretKey", secretKey);
        bundle.putString("packageName", app.getPackageName());
        executeAction("v1_refresh_token", bundle, false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                //执行结果，在线程中回调
                boolean success = bundle.getInt("code") == 0;
                KGLog.d(TAG, "刷新token结果： " + success);
                if (success)
                    parseVerify(bundle);

                if (triggered) {
                    sendRefreshEndMsg(0, success, queueType);
                }
            }
        });
    }


    @Override
    public void playSongById(String songId, CallBack<Integer> callBack) {
        // Defaults playIndex to 0.
        playSongById(songId, callBack, 0);
    }

    @Override
    public void playSongById(final String songId, final CallBack<Integer> callBack, final int playIndex) {
        synchronized (lock) {
            if (mOrdersProxy != null && (mOrdersProxy.isUseProxy() || verified)) {//认证通过
            } else {//认证未通过、或者未认证
                callBack.onFail(5);
                return;
            }
        }

        // Only ids present in mValuesMap count as cached and skip the strategy; ids stored in
        // othersMap always go through findStrategyPlay first.
        if (mCarrier.isValid(songId)) {
            KGLog.d(TAG, "有缓存数据，直接去播");
            doPlay(songId, callBack, playIndex);
            return;
        }
        // Wraps the caller's callback: a successful strategy play runs doPlay, a failure passes
        // its code through unchanged.
        final CallBack<String> strategyCallback = new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                doPlay(songId, callBack, playIndex);
            }

            @Override
            public void onFail(int errorCode) {
                callBack.onFail(errorCode);
            }
        };
        if (checkTokenValid()) {
            KGLog.d(TAG, "token未过期，直接去拿数据播这个歌单");
            findStrategyPlay(songId, strategyCallback);
        } else {
            KGLog.d(TAG, "token过期，先挂起，刷个新的token");
            Pair<String, CallBack<String>> pair = new Pair<>(songId, strategyCallback);
            queueValue.add(pair);
            refreshExpiredToken(true, QUEUE_VALUE_SEQ);
        }
    }

    /**
     * Ids starting with "rank" take their raw data from the first element of their mValuesMap
     * entry, all others from othersMap. The raw JSON and play_index go out as v1_do_playlist and
     * the reply code picks onSuccess or onFail. Exceptions during lookup or dispatch are only
     * printed, and the callback then gets no answer.
     */
    private void doPlay(String songId, CallBack<Integer> callBack, int playIndex) {
        Bundle bundle = createBundle();
        try {
            String raw;
            if (songId.startsWith("rank")) {
                //直接等于排行榜的raw
                raw = mCarrier.getValuesMap().get(songId).first;
            } else {//走其他分类
                raw = mCarrier.othersMap.get(songId);
            }
            //通知上层页面即将播放即将播放的
            preShowPlayList(raw, playIndex);

            bundle.putString("raw", raw);
            bundle.putInt("play_index", playIndex);
            final CallBack<Integer> finalCallBack = callBack;
            executeAction("v1_do_playlist", bundle, false, new IKGMapApiCallback.Stub() {

                @Override
                public void onResult(Bundle bundle) throws RemoteException {
                    int code = bundle.getInt("code");
                    if (code == 0) {
                        finalCallBack.onSuccess(code);
                        KGLog.d(TAG, "执行播放成功");
                    } else {
                        finalCallBack.onFail(code);
                        KGLog.d(TAG, "执行播放失败：" + code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getLocalPage(final CallBack<LocalList> songCallBack, final int pageIndex) {
        // Pages start at 1; 0 or a negative index asks for page 1.
        Bundle bundle = createBundle();
        bundle.putString("inner_target", "local");
        bundle.putInt("page", pageIndex < 1 ? 1 : pageIndex);
        executeAction("v1_do_query_inter_list", bundle, false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                int code = getErrorCode(bundle);
                if (code == 0) {
                    // Parse errors are only printed, and songCallBack then gets no answer.
                    try {
                        int pageCounts = bundle.getInt("playListSize", -1);
                        String jsonResult = bundle.getString("data", "");
                        List<Data.Song> kgSongs = RetrofitUtils.getGson()
                                .fromJson(jsonResult, new TypeToken<List<Data.Song>>() {
                                }.getType());

                        // Gson returns null for empty data; with a total of 0 an empty list is
                        // substituted, otherwise the null list is passed on.
                        if (kgSongs == null && pageCounts == 0) {
                            //当前获得的列表为空，而且总数是0
                            kgSongs = new ArrayList<>();
                        }
                        LocalList songlist = new LocalList();
                        songlist.setCount(pageCounts);
                        songlist.setSongList(kgSongs);
                        songCallBack.onSuccess(songlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    songCallBack.onFail(code);
                }
            }
        });
    }

    @Override
    public void playLocalAll(CallBack<Integer> callBack) {
        playLocalAll(callBack, 0);
    }

    @Override
    public void playLocalAll(CallBack<Integer> callBack, int playIndex) {
        // Integer.MIN_VALUE is a marker that playLocalPage sends unchanged instead of clamping it
        // to 1.
        playLocalPage(callBack, Integer.MIN_VALUE, playIndex);
    }

    @Override
    public void playLocalPage(final CallBack<Integer> callBack, int pageIndex, int playIndex) {
        Bundle bundle = createBundle();
        bundle.putString("inner_target", "local");
        bundle.putInt("play_index", playIndex);
        // Examples: MIN_VALUE and 3 are sent as they are; 0 or -3 become 1.
        bundle.putInt("page", Integer.MIN_VALUE == pageIndex || pageIndex >= 1 ? pageIndex : 1);
        executeAction("v1_do_play_inter_list", bundle, false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                int code = getErrorCode(bundle);
                if (code == 0) {
                    callBack.onSuccess(code);
                } else {
                    callBack.onFail(code);
                }
            }
        });
    }

    @Override
    public boolean isSupportPlay() {
        Bundle bundle = createBundle();
        // true only for code 0; a null reply or a blocked call counts as unsupported.
        bundle = executeAction("v1_support_ok", bundle, true, null);
        return isResponseOk(bundle);
    }

    @Override
    public int play() {
        // -1 asks to play without naming an index; see doPlayAction.
        return doPlayAction(-1);
    }

    private int doPlayAction(int playIndex) {
        Bundle bundle = createBundle();
        bundle.putInt("play_index", playIndex);
        // A specific index first announces the upcoming list with no songs; -1 skips that step.
        if (playIndex != -1) {
            doNotifyPrePlayList(null, playIndex);
        }
        bundle = executeAction("v1_play", bundle, true, null);
        return getErrorCode(bundle);
    }

    @Override
    public int pause() {
        Bundle bundle = createBundle();
        bundle = executeAction("v1_pause", bundle, true, null);
        return getErrorCode(bundle);
    }

    @Override
    public int next() {
        Bundle bundle = createBundle();
        bundle = executeAction("v1_next", bundle, true, null);
        return getErrorCode(bundle);
    }

    @Override
    public int previous() {
        Bundle bundle = createBundle();
        bundle = executeAction("v1_previous", bundle, true, null);
        return getErrorCode(bundle);
    }

    @Override
    public PlayMode getPlayMode() {
        // A blocked call returns a bundle without playMode, which reads as 0 and maps to CYCLE.
        Bundle bundle = createBundle();
        bundle = executeAction("v1_query_play_mode", bundle, true, null);
        if (bundle != null) {
            int playMode = bundle.getInt("playMode");
            return getPlayModeMine(playMode);
        }

        // Default play mode is loop
        return PlayMode.CYCLE;
    }

    /**
     * A missing reply and a missing code both yield -1, so callers treat anything but 0 as
     * failure.
     */
    private int getErrorCode(Bundle bundle) {
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("code", -1);
    }

    private boolean isResponseOk(Bundle bundle) {
        return getErrorCode(bundle) == 0;
    }

    // Translate three play mode to new playmode enums
    private PlayMode getPlayModeMine(int playModeKGmusic) {
        // Examples: 1 gives SINGLE, 2 gives RANDOM, 0 or any other value gives CYCLE.
        PlayMode playMode;
        switch (playModeKGmusic) {
            case 1:
                playMode = PlayMode.SINGLE;
                break;
            case 2:
                playMode = PlayMode.RANDOM;
                break;
            default:
                playMode = PlayMode.CYCLE;
                break;
        }

        return playMode;
    }

    @Override
    public int loopPlayMode() {
        // Returns the raw reply code, 0 if the key is missing, or -1 when there is no reply.
        Bundle bundle = createBundle();
        bundle = executeAction("v1_loop_play_mode", bundle, true, null);

        if (bundle != null) {
            return bundle.getInt("code");
        }
        return -1;
    }

    @Override
    public int[] getIndexInPage() {
        Bundle bundle = createBundle();
        bundle = executeAction("v1_cur_index_in_page", bundle, true, null);
        // The result is {page, pagePosition} when the code is 0, otherwise {-1, -1}.
        int[] result = new int[]{-1, -1};
        if (getErrorCode(bundle) == 0) {
            result = new int[2];
            result[0] = bundle.getInt("page");
            result[1] = bundle.getInt("pagePosition");
            return result;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int playIndex(int page, int pageIndex) {
        Bundle bundle = createBundle();
        bundle.putInt("page", page);
        bundle.putInt("pagePosition", pageIndex);
        bundle = executeAction("v1_action_play_index", bundle, true, null);

        // Returns 0 on success and the error code otherwise, -1 when there is no reply.
        int result = getErrorCode(bundle);
        if (result == 0) {
            return 0;
        }
        return result;
    }

    @Override
    public void getCurPage(CallBack<PageList> callBack) {
        // A pageIndex of 0 or less sends no targetPage key.
        queryTargetPage(callBack, 0);
    }

    @Override
    public void getTargetPage(CallBack<PageList> callBack, int pageIndex) {
        queryTargetPage(callBack, pageIndex);
    }

    private void queryTargetPage(CallBack<PageList> callBack, int pageIndex) {
        Bundle bundle = createBundle();
        if (pageIndex > 0) {
            bundle.putInt("targetPage", pageIndex);
        }

        // Nothing is sent without a callback, because the reply is delivered only through it.
        if (callBack == null) {
            return;
        }
        executeAction("v1_cur_page", bundle, false, QueueManager.parseAsync(callBack));
    }

    @Override
    public int seek(int position) {
        Bundle bundle = createBundle();
        // The position is a percentage; anything outside 0 to 100 becomes 0, so 150 seeks to 0
        // while 42 stays 42.
        bundle.putInt("progress", position < 0 || position > 100 ? 0 : position);
        bundle = executeAction("v1_play_seek", bundle, true, null);

        if (bundle != null) {
            return bundle.getInt("code");
        }
        return -1;
    }

    @Override
    public void syncPlayInfo() {
        // playState is refreshed first, then song, times and listeners through syncSongInfo.
        Bundle bundle = createBundle();
        bundle = executeAction("v1_sync_playing_info", bundle, true, null);
        if (bundle != null) {
            playState = bundle.getInt("playState");
        }

        syncSongInfo();
    }

    //执行动作
    private Bundle executeAction(String apiAction, Bundle bundle, boolean sync, IKGMapApiCallback callback) {
        // Every request carries the current verifyCode, null before verification. Without a proxy,
        // or while askAuthority is false for an action outside mNoBlockSet, no call is made and a
        // synthetic Bundle with code 5 comes back; an async callback is then never invoked.
        // Otherwise the proxy runs the action, synchronously when sync is true.
        if (bundle != null) {
            bundle.putString("verify_code", verifyCode);
        }
        if (mOrdersProxy == null) {
            Bundle p = createBundle();
            p.putInt("code", 5);
            return p;
        }


        if (askAuthority || (!TextUtils.isEmpty(apiAction) && mNoBlockSet.contains(apiAction))) {
            return mOrdersProxy.executeComm(apiAction, bundle, sync, callback);
        } else {
            Bundle p = createBundle();
            p.putInt("code", 5);
            return p;
        }
    }


    /**
     * Start time of the latest search, used only for the cost log.
     */
    private long mStartTime;

    @Override
    public void search(final String semanticSlots, final CallBack<Integer> callBack) {
        // Searches by query text alone, with no semantic slots.
        doSearch(semanticSlots, "", callBack);
    }

    /**
     * 用于执行搜索操作
     *
     * @param SemanticSlots
     * @param raw
     */
    public void doSearch(final String SemanticSlots, String raw, final CallBack<Integer> callBack) {
        // timestamp is in seconds and client is the app id; query is added only when non-empty,
        // and semanticslots only when Tools.isValidate accepts raw.
        mStartTime = System.currentTimeMillis();
        long time = System.currentTimeMillis() / 1000;
        String ver = String.valueOf(1);
        String client = openAppId;
        String timestamp = "" + time;
        //判空逻辑
        Bundle bundle = createBundle();
        bundle.putString("ver", ver);
        bundle.putString("client", client);
        bundle.putString("timestamp", timestamp);
        if (!TextUtils.isEmpty(SemanticSlots)) {
            bundle.putString("query", SemanticSlots);
        }

        if (!TextUtils.isEmpty(raw)) {
            if (Tools.isValidate(raw)) {
                bundle.putString("semanticslots", raw);
            }
        }

        bundle = executeAction("v1_SemanticSlots", bundle, false, new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                long cost = System.currentTimeMillis() - mStartTime;
                if (KGLog.DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        sb.append(key).append(":").append(bundle.get(key)).append(", ");
                    }
                    KGLog.d(TAG, "cost: " + cost);
                    KGLog.d(TAG, "result: " + sb.toString());
                }
                int code = bundle.getInt("code");
                String jsonResult = bundle.getString("data", "");
                if (KGLog.DEBUG) {
                    KGLog.d(TAG, "result:  code = " + code + ", data= " + jsonResult);
                }

                //刷新结果的回调
                if (callBack == null) return;

                // The outer code must be 0 and data a JSON object whose own code is 0, status is 1
                // (assumed when missing) and data object present. A positive total with a songList
                // gives success; a total of 0 or less, or no songList, gives 15; any other shape
                // or a parse error gives -1. Example: {"code":0,"status":1,"data":{"total":0}}
                // fails with 15.
                int result = -1;
                if (code == 0 && !TextUtils.isEmpty(jsonResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        int resultCode = jsonObject.optInt("code", -1);
                        int status = jsonObject.optInt("status", 1);
                        if (resultCode == 0 && status == 1 && dataObject != null) {
                            int total = dataObject.optInt("total");
                            JSONArray songs = dataObject.optJSONArray("songList");
                            if (total <= 0 || songs == null) {
                                result = 15;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = -1;
                    }
                } else {
                    result = -1;
                }

                if (result == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onFail(result);
                }
            }
        });

        // A dispatched request returns null and its answer comes to the callback above. Only a
        // synthetic code, such as 5 when blocked, fails the callback at once, since the async
        // result will not come.
        int code = getErrorCode(bundle);
        if (callBack != null && bundle != null && code != 0) {
            callBack.onFail(code);
        }
    }

    @Override
    public void registerPlayInfoListener(IBasePlayInfoChangeListener listener) {
        // Listeners stay until unregistered or release clears the list; adding the same listener
        // twice makes it receive each notice twice.
        infoChangeListeners.add(listener);
    }

    @Override
    public void unRegisterPlayInfoListener(IBasePlayInfoChangeListener listener) {
        infoChangeListeners.remove(listener);
    }

    @Override
    public void registerPlayStateListener(IBasePlayStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    public void unRegisterPlayStateListener(IBasePlayStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    @Override
    public void getLyric() {
        // Passes SOURCE_MANUAL as the source through syncLyric's token check.
        syncLyric("SOURCE_MANUAL");
    }

    @Override
    public boolean isPlaying() {
        // false before any song has been read, whatever playState holds.
        if (mCurPlaySong == null)
            return false;
        // 5 表示正在播放
        return playState == 5;
    }


    /**
     * 通知进度更新
     */
    private void notifyPlayProgress() {
        // The percentage is computed in long arithmetic before the cast: 30000 of 200000 gives 15,
        // and a total of 0 gives 0.
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                int percent = 0;
                if (mTotalPlayTime > 0) {
                    percent = (int) (100 * mCurPlayTime / mTotalPlayTime);
                }
                listener.onProgressUpdate(mCurPlayTime, mTotalPlayTime, percent);
            }
        }
    }

    //通知由于其他原因导致失败无法播放
    private void notifyBlockedByOther(int code) {
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                listener.onBlockByOthersCodes(code);
            }
        }
    }

    /**
     * Called from parseVerify with a value based on whether a token came back, not on the current
     * song.
     */
    private void notifyLikedChanged(boolean liked) {
        if (infoChangeListeners.size() > 0) {
            for (IBasePlayInfoChangeListener listener : infoChangeListeners) {
                listener.onLikedChanged(liked);
            }
        }
    }

    /**
     * getPlayMode runs a synchronous remote query once per listener.
     */
    private void notifyPlayMode() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onPlayModeChange(getPlayMode());
            }
        }
    }

    private void notifyBufferStart() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onBufferingStart();
            }
        }
    }

    private void notifyBufferEnd() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onBufferingEnd();
            }
        }
    }

    private void notifyError() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onError(-1, -1);
            }
        }
    }

    /**
     * A missing or zero code is ignored; otherwise both onError arguments carry the same code,
     * whereas the code-less error event sends -1, -1.
     */
    private void notifyError(Bundle bundle) {
        int code = bundle.getInt("code", 0);
        if (code == 0) return;
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onError(code, code);
            }
        }
    }

    private void notifyPrepared() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onPrepared();
            }
        }
    }

    /**
     * 通知拖拽完成
     */
    private void notifySeekComplete() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onSeekComplete();
            }
        }
    }

    /**
     * 通知播放完成
     */
    private void notifyCompletion() {
        if (stateChangeListeners.size() > 0) {
            for (IBasePlayStateChangeListener listener : stateChangeListeners) {
                listener.onCompletion();
            }
        }
    }

    /**
     * Re-arms the debounced play/pause notice and restarts the progress ticker at once, so reports
     * resume from the freshly read time.
     */
    private void notifyPlayState() {
        handler.removeMessages(3);
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessageDelayed(message, 300);

        sendPlayMsg(0);
    }

    /**
     * Only re-arms the debounced notice; the ticker keeps running as it is.
     */
    private void notifyPlay() {
        handler.removeMessages(3);
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessageDelayed(message, 300);
    }

    private void notifyPause() {
        handler.removeMessages(3);
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessageDelayed(message, 300);
    }

    /**
     * Removing any pending tick first keeps a single ticker chain running.
     */
    private void sendPlayMsg(long delay) {
        handler.removeMessages(MSG_PLAYING);
        Message message = Message.obtain();
        message.what = MSG_PLAYING;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * seq 0 leaves arg1 at 0, which neither branch in MyHandler matches. A refresh result still
     * pending is dropped in favour of this one.
     */
    private void sendRefreshEndMsg(long delay, boolean success, int seq) {
        handler.removeMessages(MSG_TOKEN_REFRESH);
        Message message = Message.obtain();
        message.what = MSG_TOKEN_REFRESH;
        message.obj = success;
        if (seq > 0)
            message.arg1 = seq;
        handler.sendMessageDelayed(message, delay);
    }


    private void doNotifyPrePlayList(List<Data.Song> list, int playIndex) {

    }

    public void doNotifyPlayList(Bundle bundle) {

    }

    /**
     * Set by askAuthority and cleared by release; callbacks check it for null before reporting.
     */
    private Connection connection;

    /**
     * Holds the short token and raw list data shared with the strategies. mValuesMap is kept to
     * six entries by its put, and othersMap holds at most one key per radio, songlist and
     * collection prefix when filled through the setters.
     */
    public class Carrier {
        String token;

        /**
         * Replaces the first stored radio key, if any, with the new one. Example: with "radio_1"
         * stored, setRadio("radio_2", raw) leaves only "radio_2". Removing while iterating is
         * allowed on a ConcurrentHashMap key view.
         */
        public void setRadio(String key, String raw) {
            Iterator<String> keys = othersMap.keySet().iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                if (k.startsWith("radio")) {
                    othersMap.remove(k);
                    break;
                }
            }
            othersMap.put(key, raw);
        }

        /**
         * Same replacement rule for the songlist prefix.
         */
        public void setSongList(String key, String raw) {
            Iterator<String> keys = othersMap.keySet().iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                if (k.startsWith("songlist")) {
                    othersMap.remove(k);
                    break;
                }
            }
            othersMap.put(key, raw);
        }

        /**
         * Same replacement rule for the collection prefix.
         */
        public void setLiked(String key, String raw) {
            Iterator<String> keys = othersMap.keySet().iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                if (k.startsWith("collection")) {
                    othersMap.remove(k);
                    break;
                }
            }
            othersMap.put(key, raw);
        }

        /**
         * Returns the live map, not a copy.
         */
        public ConcurrentHashMap<String, String> getOthersMap() {
            return othersMap;
        }

        //key是sourceId,value放了raw和歌单中歌曲的总数
        final ConcurrentHashMap<String, Pair<String, Long>> mValuesMap = new ConcurrentHashMap<String, Pair<String, Long>>() {
            @Override
            public Pair<String, Long> put(String key, Pair<String, Long> value) {
                // Before adding, a map with six or more entries drops the entry with the smallest
                // second value, the song count. Example: with counts 10, 20, 30, 40, 50 and 60
                // stored, putting a new key removes the entry with 10. The check runs even when
                // the key is already present.
                try {
                    if (mValuesMap.size() >= 6) {
                        Set<String> keys = mValuesMap.keySet();
                        String ketToDel = "";
                        long minValue = Long.MAX_VALUE;
                        for (String k : keys) {
                            if (mValuesMap.get(k).second < minValue) {
                                minValue = mValuesMap.get(k).second;
                                ketToDel = k;
                            }
                        }
                        if (!TextUtils.isEmpty(ketToDel)) {
                            mValuesMap.remove(ketToDel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.put(key, value);
            }
        };
        final ConcurrentHashMap<String, String> othersMap = new ConcurrentHashMap<>();


        /**
         * Only mValuesMap decides whether playSongById can play straight from cache.
         */
        public boolean isValid(String sourceId) {
            return mValuesMap.containsKey(sourceId);
        }

        public String getToken() {
            return token;
        }

        public ConcurrentHashMap<String, Pair<String, Long>> getValuesMap() {
            return mValuesMap;
        }

        /**
         * Clears the token and mValuesMap; othersMap keeps its entries.
         */
        void release() {
            token = null;
            mValuesMap.clear();
        }
    }

    /**
     * 与KGOP的连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Wraps the binder, hands it to the existing proxy, marks the service bound and starts
        // verification at once; linkToDeath then lets binder death clear mBindFlag.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KGLog.d(TAG, "onServiceConnected: ");
            musicApi = IKGMapApi.Stub.asInterface(service);
            if (mOrdersProxy != null)//第一次从无到有连接，那使用新的
                mOrdersProxy.transObj(musicApi);
            mBindFlag = true;
            // 鉴权
            verifyV2();
            try {
                service.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KGLog.d(TAG, "onServiceDisconnected: ");
            // Unbinds first, then under lock resets verification and stops the ticker. The proxy
            // is released and onLostConn reported only while a connection is registered, after
            // which askAuthority builds a new proxy and binds again.
            app.unbindService(this);

            synchronized (lock) {
                mBindFlag = false;
                verified = false;
                verifyCode = null;
                handler.removeMessages(MSG_PLAYING);
                if (connection != null) {
                    mOrdersProxy.release();
                    connection.onLostConn();
                }
            }
        }
    };

    /**
     * Only clears mBindFlag; verification state and the proxy are reset in onServiceDisconnected.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            mBindFlag = false;
        }
    };

}
