/*
 * Runs a bound Android service that keeps one music controller for the currently selected player
 * source and relays that source's state to the flip widget, the music card and remote listeners.
 * Binder calls mostly become messages on a main-looper handler, and dispatchMessage routes them by
 * code range to refresh, internal, audio-capture and playback-action handlers. Source changes from
 * EventBus events, controller callbacks and the binder all go through switchMusicController, which
 * persists the choice, releases the old controller and creates a new one on the main thread.
 * Controller events return through controllerCallback and become refreshWidgetState calls, which
 * push bundles to the widget provider and to the callbacks in callbackList. Five minutes after the
 * last refresh while nothing plays, releaseSelf notifies listeners and stops the service;
 * separately, Visualizer captures feed a loudness level to polling clients.
 */
package com.vivo.musicwidgetmix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.IAudioService;
import android.media.audiofx.Visualizer;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.musicwidgetmix.Callback;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.MusicWidgetMixService2;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.callback.BooleanCallback;
import com.vivo.musicwidgetmix.controller.MusicController;
import com.vivo.musicwidgetmix.controller.MusicController2;
import com.vivo.musicwidgetmix.controller.MusicControllerFactory;
import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.IMusicLocalChangeEvent;
import com.vivo.musicwidgetmix.event.ImageUpdateEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.MusicTagChangeEvent;
import com.vivo.musicwidgetmix.event.PackageRemoveEvent;
import com.vivo.musicwidgetmix.event.PmsGrantedEvent;
import com.vivo.musicwidgetmix.event.ProcessDiedEvent;
import com.vivo.musicwidgetmix.event.QQAuthEvent;
import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.SourceChangeEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.event.VipStateEvent;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.api.openId.OpenIDHelper;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.contract.CommonCmd;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BeatDetector;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.NetworkUtils2;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;
import com.vivo.musicwidgetmix.utils.PermissionUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.SystemVolumeUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.visualizer.VisualizerAudioManager;
import com.vivo.musicwidgetmix.widget.MusicCompactWidgetProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements AudioCallback so VisualizerAudioManager can hand PCM captures to onDataCaptured; the
 * callback is registered in onCreate and unregistered in onDestroy, and capture itself is switched
 * on and off by the 200-range handler messages.
 */
public class MusicWidgetMixService extends Service implements VisualizerAudioManager.AudioCallback {

    private static final String TAG = "MusicWidgetMixService";

    /**
     * Codes below 100 are widget refreshes. dispatchMessage routes each block of a hundred to its
     * own handler, so a new code must be numbered inside the block whose handler should receive
     * it, or it is silently dropped.
     */
    private static final int MSG_REFRESH_STATE_AND_INFO = 1;
    private static final int MSG_REFRESH_PLAYING_APP = 2;
    private static final int MSG_REFRESH_PLAY_STATE = 3;
    private static final int MSG_REFRESH_SONG_INFO = 4;
    private static final int MSG_REFRESH_ALBUM_PATH = 5;
    private static final int MSG_REFRESH_LRC_PATH = 6;
    private static final int MSG_REFRESH_FAVORITE = 7;
    private static final int MSG_REFRESH_LOOP_MODE = 8;
    /**
     * Codes 101 to 111 go to handleInternalMessage: pending-action replay, self release,
     * authorisation, dialogs, rebind retries and controller rechecks.
     */
    private static final int MSG_RUN_PENDING_ACTION = 101;
    private static final int MSG_RELEASE_SELF = 102;
    private static final int MSG_REQUEST_AUTH = 103;
    private static final int MSG_SHOW_AUTH = 104;
    private static final int MSG_DISMISS_ENTER_DIALOG = 105;
    private static final int MSG_FIRST_ENTER_DIALOG = 106;
    private static final int MSG_REBIND_SERVICE_RETRY = 107;
    private static final int MSG_RECHECK_CONTROLLER = 108;
    private static final int MSG_SHOW_UPDATE_DIALOG = 109;
    private static final int MSG_REQUEST_RECORD = 110;
    private static final int MSG_ACTION_ERROR_DIALOG = 111;
    /**
     * Codes in the 200s go to handlePermissionMessage, which turns Visualizer capture on or off.
     */
    private static final int MSG_START_AUDIO_CAPTURE = 201;
    private static final int MSG_RELEASE_AUDIO_CAPTURE = 202;

    /**
     * Codes in the 300s go to handleActionMessage; binder methods post these so controller work
     * runs on the main looper instead of on binder threads.
     */
    private static final int MSG_SWITCH_SOURCE = 301;
    private static final int MSG_PLAY = 302;
    private static final int MSG_PAUSE = 303;
    private static final int MSG_PLAY_NEXT = 304;
    private static final int MSG_PLAY_PREV = 305;
    private static final int MSG_SET_FAVORITE = 306;
    private static final int MSG_SWITCH_LOOP_MODE = 307;
    private static final int MSG_GET_SONG_LIST = 308;
    private static final int MSG_PLAY_MUSIC_ID = 309;
    private static final int MSG_SHOW_MUSIC_CARD = 310;
    private static final int MSG_HIDE_MUSIC_CARD = 311;
    private static final int MSG_REFRESH_MUSIC_CARD = 312;
    private static final int MSG_RESET_MUSIC_CARD = 313;
    private static final int MSG_REMOVE_MUSIC_CARD = 314;
    private static final int MSG_SHOW_LAND_MUSIC_CARD = 315;
    private static final int MSG_HIDE_LAND_MUSIC_CARD = 316;
    private static final int MSG_UPDATE_MUSIC_CARD = 317;

    /**
     * Pending action codes stored in lastPlayAction and replayed by runPendingAction once the
     * controller can take them; ACTION_NONE means nothing is waiting.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_NEXT = 3;
    private static final int ACTION_PREV = 4;
    private static final int ACTION_GET_SONG_LIST = 5;

    /**
     * Source type ids as produced by AppUtils.getPkgTypeId and carried in MSG_SWITCH_SOURCE arg1;
     * handleActionMessage and the SourceChangeEvent handler also use ids above TYPE_NETEASE as
     * bare literals.
     */
    private static final int TYPE_VIVO_MUSIC = 0;
    private static final int TYPE_QQ_MUSIC = 1;
    private static final int TYPE_THIRD = 2;
    private static final int TYPE_LOCAL_MUSIC = 3;
    private static final int TYPE_XIMALAYA = 4;
    private static final int TYPE_KUGOU = 5;
    private static final int TYPE_NETEASE = 6;

    /**
     * Codes delivered to every registered callback through onMusicPlayError by broadcastErrorCode,
     * whatever events the callback subscribed to; releaseSelf also sends ERROR_CODE_EXIT directly
     * before onMusicServiceRelease.
     */
    private static final int ERROR_CODE_NONE = 4096;
    private static final int ERROR_CODE_APP_INIT = 4097;
    private static final int ERROR_CODE_NEED_AUTH = 4098;
    private static final int ERROR_CODE_APP_NOT_OPEN = 4099;
    private static final int ERROR_CODE_NOT_SUPPORT = 4101;
    private static final int ERROR_CODE_APP_NEED_UPDATE = 4102;
    private static final int ERROR_CODE_NOT_LOGIN = 4103;
    private static final int ERROR_CODE_EXIT = 4249;
    private static final int ERROR_CODE_EMPTY = 8193;
    private static final int ERROR_CODE_SPECIAL = 8448;
    private static final int ERROR_CODE_NORMAL = 12289;
    private static final int ERROR_CODE_LOOP_MODE = 12290;
    private static final int ERROR_CODE_GET_LIST_NEW = 12291;
    private static final int ERROR_CODE_GET_LIST_FAV = 12292;
    private static final int ERROR_CODE_GET_LIST_LOCAL = 12293;
    private static final int ERROR_CODE_NO_NET = 12294;
    private static final int ERROR_CODE_HEALTH_USE = 12295;
    private static final int ERROR_CODE_APP_NOT_AUTH = 12296;

    /**
     * Fallback package whenever the saved package is null or disabled, and the package shared by
     * TYPE_VIVO_MUSIC and TYPE_LOCAL_MUSIC, which differ only in the isLocalList mode.
     */
    private static final String PKG_VIVO_MUSIC = "com.android.bbkmusic";
    /**
     * Also compared against the KEY_MUSIC_NAME value in MSG_ACTION_ERROR_DIALOG, so that bundle
     * key is expected to carry a package name.
     */
    private static final String MUSIC_QQ_PKG = "com.tencent.qqmusic";
    private static final String PKG_KUGOU = "com.zaltatro.android";
    /**
     * Minimum installed version of PKG_VIVO_MUSIC, checked with AppUtils.isVersionAtLeast, at or
     * above which showFirstEnterDialog returns without showing the guide dialog.
     */
    private static final String VERSION_CODE = "10.3.1.0";
    /**
     * App id passed to every verifyCallerIdentity call made for the TYPE_QQ_MUSIC source.
     */
    private static final String QQ_MUSIC_APP_ID = "YOUR_QQ_MUSIC_APP_ID";

    /**
     * Only obtained on flip devices; every use checks for null, so on other devices updates reach
     * only the registered callbacks.
     */
    private MusicCompactWidgetProvider widgetProvider;
    private Context appContext;
    /**
     * The single active controller. It is created only inside the main-thread runnable of
     * switchMusicController but released and cleared from many callbacks, so every reader checks
     * for null first.
     */
    private MusicController2 musicController;
    private IAudioService audioService;
    /**
     * Latest level written by onDataCaptured and returned as-is by getAudioLevel; it keeps its
     * last value after capture stops.
     */
    private int loudness = 0;
    /**
     * Sized to the largest Visualizer capture size, matching the sample count that one capture
     * buffer yields after conversion (one sample per byte).
     */
    private final BeatDetector visualizerHelper = new BeatDetector(Visualizer.getCaptureSizeRange()[1]);
    /**
     * Current source type id; -1 until the first switchMusicController call in onCreate sets it,
     * and rewritten from saved settings at the end of releaseSelf.
     */
    private int playControlType = -1;
    /**
     * Package of the current source; compared with event packages to decide whether a source
     * change needs a new controller at all.
     */
    private String packageName = "";
    /**
     * musicId, absPath, musicType and duration are caches written by their getters; the song-info
     * refresh reads them before calling the getters, which is how it detects a change.
     */
    private String musicId = "";
    private String absPath = "";
    private long duration = -1;
    private int musicType = 1;
    private int supportEvent = 7;
    /**
     * Last value returned by getPlayState; refreshWidgetState and releaseSelf read it to decide
     * whether the self-release timer is cancelled, and switchMusicController reads it to carry
     * playback across a switch.
     */
    private int playState = -1;
    private String trackName = "";
    private String artistName = "";
    private String albumPath = "";
    private String lrcPath = "";
    /**
     * How many more init broadcasts refreshWidgetState may send while the lock widget setting
     * reports it is not loaded; reset to 3 once the setting is nonzero.
     */
    private int widgetRetryCount = 3;
    /**
     * Music id that arrived with the last lyric update and is sent with the lyric path so
     * listeners can tell which song the lyrics belong to.
     */
    private String lrcMusicId = "";
    /**
     * Whether the PKG_VIVO_MUSIC source runs in local mode; passed to getPkgTypeId and handed to
     * new MusicController instances through setLocalMode.
     */
    private boolean isLocalList = true;
    /**
     * elapsedRealtime of the last real controller switch; source change events arriving within 500
     * ms of it do not switch again.
     */
    private long lastEventTime = 0;
    /**
     * Play state last supplied by a caller of switchMusicController or a source event; for
     * non-third types with no pending action the switch re-reads it from the system.
     */
    private int thirdPlayState = -1;
    /**
     * One of the ACTION_ codes, recorded when a command arrives before the controller can take it.
     * Besides being replayed by runPendingAction, it decides whether switchMusicController creates
     * a controller for a source that is not playing.
     */
    private int lastPlayAction = 0;
    /**
     * Type and page of a deferred song-list request, read and cleared by runPendingAction.
     */
    private Bundle pendingBundle = null;
    private ServiceHandler serviceHandler = null;
    /**
     * isAppAuthed gates the playback commands and isServiceAuthed is returned to binder clients;
     * switchMusicController, onDisconnected, the process-died path and releaseSelf reset both to
     * true when they drop the controller.
     */
    private boolean isAppAuthed = true;
    private boolean isServiceAuthed = true;
    private boolean isBound = false;
    /**
     * Cleared on screen off; capture start requests are ignored while it is false.
     */
    private boolean isScreenOn = true;
    /**
     * True from a capture start message until its release; getAudioLevel posts a start only while
     * it is false.
     */
    private boolean isRecording = false;
    /**
     * Rebind attempts made by MSG_REBIND_SERVICE_RETRY since the last user-requested switch; the
     * binder's switchPlayControl resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Source string of the last play request, reported along with slow-start play errors.
     */
    private String lastSource = "";
    /**
     * lastSwitchTime is stamped by user-requested switches and lastSourceChangeTime by source
     * events; their gap drives the 3000 ms guard at the top of switchMusicController.
     */
    private long lastSourceChangeTime = 0;
    private long lastSwitchTime = 0;
    /**
     * Music stream volume in decibels for the current output devices, recomputed on every
     * volume-change broadcast and used to scale captured samples.
     */
    private float musicVolumeDb = 0.0F;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        appContext = getApplicationContext();
        // Created before EventBus registration, because register delivers the sticky
        // SourceChangeEvent at once and its handling posts handler messages.
        serviceHandler = new ServiceHandler(this, getMainLooper());
        EventBus.getDefault().register(this);
        // Binder proxy to the system audio service, queried by reflection in onDataCaptured for
        // absolute-volume support.
        audioService = IAudioService.Stub.asInterface(ServiceManager.getService(Context.AUDIO_SERVICE));
        if (DeviceInfoUtils.isFlipDevice()) {
            widgetProvider = MusicCompactWidgetProvider.getInstance(getApplicationContext());
        }

        VisualizerAudioManager.getInstance().registerCallback(this);
        // Starts from the package saved by the last switch; a disabled package falls back to
        // PKG_VIVO_MUSIC, and so does a null result.
        String controlPkg = AppUtils.getLastPlayControlPkg(getApplicationContext());
        if(!AppUtils.isPackageEnabled(getApplicationContext(), controlPkg)){
            controlPkg = PKG_VIVO_MUSIC;
        }
        if(controlPkg == null) {
            controlPkg = PKG_VIVO_MUSIC;
        }
        // The saved local flag is passed along so the type id can reflect local mode for the
        // fallback package.
        int curType = AppUtils.getPkgTypeId(controlPkg, AppUtils.isPlayLocal(getApplicationContext()));
        if(DataCollectUtils.isFirstLaunchToday(appContext)) {
            DataCollectUtils.reportSourceOrderEvent(curType, AppListUtils.getFavoriteList(this), AppListUtils.getOtherList(this), AppUtils.isKeyguardWidgetMusicOff(appContext) ? "off" : "on");
        }
        // The system's current state for the package decides inside switchMusicController whether
        // a controller is created now; a source that is not playing gets none until a command
        // arrives.
        int playState = AppUtils.getPlaybackStateOf(this, controlPkg);
        musicVolumeDb = AudioSystem.getStreamVolumeDB(AudioManager.STREAM_MUSIC, DeviceSettingsUtils.getMusicVolume(appContext), SystemVolumeUtils.getDevicesForStream(appContext, AudioManager.STREAM_MUSIC));
        LogUtils.debug(TAG, "packageName:" + controlPkg  + ", playControlType:" + curType + ", playState:" + playState + ", musicVolumeValue:" + musicVolumeDb);
        // Set before the switch so a MusicController created by it receives the right local mode.
        isLocalList = (curType == TYPE_LOCAL_MUSIC);

        // playControlType is still -1 here, so the same-controller shortcut in
        // switchMusicController cannot fire and any pending action is reset to ACTION_NONE.
        switchMusicController(curType, controlPkg, playState, "onCreate");
        // One receiver handles screen on/off for capture gating, volume changes for sample scaling
        // and the panel-close action for the card.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("com.android.music.close.widget.panel");
        registerReceiver(screenReceiver, filter);
        // Set here and cleared in releaseSelf. It tells MainApplication that the service is running.
        MainApplication.isServiceBound = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed; the service lives through its binder
        // clients.
        return START_NOT_STICKY;
    }

    @Override
    public void onDataCaptured(byte[] data, int samplingRate) {
        // Gain stays 1.0 when the audio feature query reports absolute-volume support or throws;
        // any other answer, including null, converts musicVolumeDb to a linear factor.
        float musicVolume = 1.0f;
        try {
            String param = (String) ReflectUtils.callMethod(audioService, "getAudioFeature", "avrcpSupportsAbsoluteVolume");
            if(param == null || !"true".equalsIgnoreCase(param)) {
                musicVolume = DeviceSettingsUtils.dbToLinear(musicVolumeDb);
            }
        } catch(Exception e) {
            LogUtils.debug(TAG, "getStreamVolumeDB error", e);
        }
        short[] amplitudes = DeviceSettingsUtils.pcmBytesToScaledShorts(data, musicVolume);
        // The level is then raised by half on a beat and truncated: 6 becomes (int)(6 * 1.5f) = 9
        // and 5 becomes 7, while a detect result of 0 keeps it.
        loudness = DeviceSettingsUtils.computeLevelIndex(amplitudes);
        // boost the level when a beat is detected
        loudness = visualizerHelper.detect(amplitudes) == 0 ? loudness : (int) (loudness * 1.5f);
    }

    /**
     * Routes by the range of what: below 100 refresh, 100 to 199 internal, 200 to 299 audio
     * capture, 300 to 399 actions; codes of 400 or more, and null messages, are dropped.
     */
    private void dispatchMessage(Message msg) {
        if(msg != null) {
            if(msg.what < 100) {
                handleRefreshMessage(msg);
            } else if(msg.what < 200) {
                handleInternalMessage(msg);
            } else if(msg.what < 300) {
                handlePermissionMessage(msg);
            } else if(msg.what < 400) {
                handleActionMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper and forwards each message to dispatchMessage only when WeakHandler
     * supplies a non-null service.
     */
    private static class ServiceHandler extends WeakHandler<MusicWidgetMixService> {

        ServiceHandler(MusicWidgetMixService service, Looper mainLooper) {
            super(service, mainLooper);
        }

        @Override
        protected void handleMessage(Message msg, MusicWidgetMixService musicService) {
            super.handleMessage(msg, musicService);
            if(musicService != null) {
                musicService.dispatchMessage(msg);
            }
        }
    }

    /**
     * Each code maps to one refreshWidgetState event; MSG_REFRESH_STATE_AND_INFO sends the play
     * state first and the song info second.
     */
    private void handleRefreshMessage(Message msg) {
        LogUtils.debug(TAG, "handleRefreshMessage message = " + msg.what);
        switch (msg.what) {
            case MSG_REFRESH_STATE_AND_INFO:
                refreshWidgetState("EVENT_PLAY_STATE_CHANGED");
                refreshWidgetState("EVENT_SONG_INFO_CHANGED");
                break;
            case MSG_REFRESH_PLAYING_APP:
                refreshWidgetState("EVENT_PLAYING_APP_CHANGED");
                break;
            case MSG_REFRESH_PLAY_STATE:
                refreshWidgetState("EVENT_PLAY_STATE_CHANGED");
                break;
            case MSG_REFRESH_SONG_INFO:
                refreshWidgetState("EVENT_SONG_INFO_CHANGED");
                break;
            case MSG_REFRESH_ALBUM_PATH:
                refreshWidgetState("EVENT_ALBUM_PATH_CHANGED");
                break;
            case MSG_REFRESH_LRC_PATH:
                refreshWidgetState("EVENT_LRC_PATH_CHANGED");
                break;
            case MSG_REFRESH_FAVORITE:
                refreshWidgetState("EVENT_FAVORITE_STATE_CHANGED");
                break;
            case MSG_REFRESH_LOOP_MODE:
                refreshWidgetState("EVENT_LOOP_MODE_CHANGED");
                break;
        }
    }

    private void handleInternalMessage(Message msg) {
        LogUtils.debug(TAG, "handleInternalMessage message = " + msg.what + ", lastPlayAction:" + lastPlayAction);
        switch (msg.what) {
            case MSG_RUN_PENDING_ACTION:
                runPendingAction();
                break;
            case MSG_RELEASE_SELF:
                releaseSelf();
                break;
            case MSG_REQUEST_AUTH:
                // Verification starts only with the keyguard unlocked and no card showing, and
                // needs a network connection. TYPE_QQ_MUSIC verifies the caller with a time-based
                // encrypted token and TYPE_KUGOU re-runs controller init; other types do nothing
                // here.
                if(!AppUtils2.isKeyguardLocked3(appContext) && !MainApplication.getInstance().isMusicCardShowing()) {
                    if (NetworkUtils2.isConnected(getApplicationContext())) {
                        if (playControlType == TYPE_QQ_MUSIC) {
                            String encodedVerifyStr = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
                            CommonCmd.verifyCallerIdentity(getApplicationContext(),
                                    QQ_MUSIC_APP_ID, getPackageName(), encodedVerifyStr,
                                    "musicwidgetmix://xxx");
                        } else if (playControlType == TYPE_KUGOU && musicController != null) {
                            musicController.onInit();
                        }
                    } else {
                        MainApplication.getInstance().showToast(getString(R.string.toast_no_network));
                    }
                }
                // Runs whatever the gating above decided, so listeners always receive a fresh
                // state and the app-not-open code.
                sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NOT_OPEN);
                // On a folded flip device behind the keyguard a dialog is offered instead;
                // confirming it posts MSG_SHOW_AUTH after 500 ms.
                if (DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && AppUtils2.isKeyguardLocked3(appContext)) {
                    String appName = AppInfoUtils.getAppName(appContext, playControlType, packageName);
                    DialogUtils.showAuthDialog(MainApplication.getInstance().getDisplayContext(), appName, new BooleanCallback() {
                        @Override
                        public void onResult(boolean onResponse) {
                            if (onResponse) {
                                LogUtils.debug(TAG, "show AuthView");
                                sendHandlerMessage(MSG_SHOW_AUTH, null, 500);
                            }
                        }
                    });
                }
                break;
            case MSG_SHOW_AUTH:
                // Unlike MSG_REQUEST_AUTH this skips the keyguard check and first sends
                // ERROR_CODE_APP_NOT_AUTH; only TYPE_QQ_MUSIC and TYPE_KUGOU react.
                if(!MainApplication.getInstance().isMusicCardShowing()) {
                    if (NetworkUtils2.isConnected(getApplicationContext())) {
                        if (playControlType == TYPE_QQ_MUSIC) {
                            broadcastErrorCode(ERROR_CODE_APP_NOT_AUTH);
                            String encodedVerifyStr = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
                            CommonCmd.verifyCallerIdentity(getApplicationContext(),
                                    QQ_MUSIC_APP_ID, getPackageName(), encodedVerifyStr,
                                    "musicwidgetmix://xxx");
                        } else if (playControlType == TYPE_KUGOU) {
                            broadcastErrorCode(ERROR_CODE_APP_NOT_AUTH);
                            if (musicController != null) {
                                musicController.onInit();
                            }
                        }
                    } else {
                        MainApplication.getInstance().showToast(getString(R.string.toast_no_network));
                    }
                }
                break;
            case MSG_DISMISS_ENTER_DIALOG:
                DialogUtils.dismissFirstEnterDialog();
                break;
            case MSG_FIRST_ENTER_DIALOG:
                showFirstEnterDialog();
                break;
            case MSG_REBIND_SERVICE_RETRY:
                // Retries while retryCount is 0 through 10, so at most 11 rebind attempts follow a
                // reset, each triggered by onBindFailed; after that only a state refresh is
                // posted.
                if(retryCount <= 10) {
                    retryCount ++;
                    // Same type and package with no controller, so switchMusicController rebuilds
                    // it, provided a pending action or a playing state still asks for one.
                    switchMusicController(playControlType, packageName, thirdPlayState, "handleInternalMessage-->rebind");
                } else {
                    sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                }
                break;
            // Posted 1000 ms after a disconnect or process death. A source the system reports as
            // playing takes over at once; otherwise the controller is rebuilt only for a
            // media-session package that has no live MediaController.
            case MSG_RECHECK_CONTROLLER: {
                String controlPkg = AppUtils.getLastPlayControlPkg(getApplicationContext());
                int playState = AppUtils.getPlaybackStateOf(getApplicationContext(), controlPkg);
                int playType = AppUtils.getPkgTypeId(controlPkg, AppUtils.isPlayLocal(getApplicationContext()));
                LogUtils.debug(TAG, "controlPkg:" + controlPkg + ", playControlType:" + playType + ", playState:" + playState + ", packageName:" + packageName);
                if (playState == PlaybackState.STATE_PLAYING) {
                    isLocalList = (playType == TYPE_LOCAL_MUSIC);
                    switchMusicController(playType, controlPkg, playState, "handleInternalMessage-->recheck");
                    break;
                }
                if (AppUtils.isMediaSessionPackage(packageName) && AppUtils2.findMediaController(appContext, packageName) == null) {
                    isLocalList = (playType == TYPE_LOCAL_MUSIC);
                    switchMusicController(playType, controlPkg, playState, "handleInternalMessage-->recheck");
                }
                // Reached only when the saved source is not playing; the break in the playing
                // branch skips this refresh.
                sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                break;
            }
            case MSG_SHOW_UPDATE_DIALOG:
                // Posted when a binder command is blocked by shouldShowStatement; accepting the
                // statement refreshes the play state.
                MainApplication.getInstance().showStatementDialog(new BooleanCallback() {
                    @Override
                    public void onResult(boolean onResponse) {
                        if(onResponse) {
                            sendHandlerMessage(MSG_REFRESH_PLAY_STATE, null, -1);
                        }
                    }
                });
                break;
            case MSG_REQUEST_RECORD:
                try {
                    // Accepting the permission guide hides the card, dismisses a locked keyguard
                    // and opens the permission screen; exceptions from showing the dialog are
                    // logged.
                    DialogUtils.showPermissionGuideDialog(MainApplication.getInstance().getDisplayContext(), new BooleanCallback() {
                        @Override
                        public void onResult(boolean onResponse) {
                            LogUtils.debug(TAG, "showPermissionGuideDialog onResponse = " + onResponse);
                            if (onResponse) {
                                MainApplication.getInstance().hideMusicCard();
                                if (AppUtils2.isKeyguardLocked3(appContext)) {
                                    AppUtils.sendDismissKeyguardBroadcast(appContext);
                                }
                                PermissionRequestUtil.startPermissionAuthActivity(appContext);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.debug(TAG, "requestRecordError error = " + e.toString(), e);
                }
                break;
            case MSG_ACTION_ERROR_DIALOG: {
                // The bundle comes from EVENT_ACTION_NOT_AUTH or the binder's updateAuth; getData
                // creates an empty bundle when none was set, so both keys then fall back to empty
                // strings.
                Bundle bundle = msg.getData();
                String musicName = bundle.getString("KEY_MUSIC_NAME", "");
                String musicAction = bundle.getString("KEY_MUSIC_ACTION", "");
                DialogUtils.showTencentAuthDialog(MainApplication.getInstance().getDisplayContext(), musicName, musicAction, new DialogUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (AppUtils2.isKeyguardLocked3(appContext)) {
                            AppUtils.sendDismissKeyguardBroadcast(appContext);
                        }
                        if (MainApplication.getInstance().isMusicCardShowing()) {
                            MainApplication.getInstance().hideMusicCard();
                        }
                        // Switches on the package carried in KEY_MUSIC_NAME; any other package
                        // only gets the keyguard and card handling and the network toast.
                        switch (musicName) {
                            case MUSIC_QQ_PKG:
                                String verifyCode = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
                                CommonCmd.verifyCallerIdentity(getApplicationContext(), QQ_MUSIC_APP_ID, getPackageName(),
                                        verifyCode, "musicwidgetmix://xxx");
                                break;
                            case PKG_KUGOU:
                                if (musicController != null) {
                                    musicController.onInit();
                                }
                                break;
                        }
                        if (!NetworkUtils2.isConnected(getApplicationContext())) {
                            MainApplication.getInstance().showToast(getString(R.string.toast_no_network));
                        }
                    }
                });
                break;
            }
        }
    }
    
    private void handlePermissionMessage(Message msg) {
        switch (msg.what) {
            // Removes any duplicate queued start first and does nothing while the screen is off.
            // isRecording is set even when neither the skip check nor RECORD_AUDIO allows enabling
            // capture.
            case MSG_START_AUDIO_CAPTURE:
                if(isScreenOn) {
                    isRecording = true;
                    postHandlerMessage(MSG_START_AUDIO_CAPTURE, null, -1, true);
                    if (DeviceSettingsUtils.isPmsSkipSupported(appContext)) {
                        VisualizerAudioManager.getInstance().setEnabled(true);
                    } else if (PermissionUtils.hasPermission(appContext, "android.permission.RECORD_AUDIO")) {
                        VisualizerAudioManager.getInstance().setEnabled(true);
                    }
                }
                break;
            case MSG_RELEASE_AUDIO_CAPTURE:
                // Also removes any queued release, since this one has now run.
                isRecording = false;
                postHandlerMessage(MSG_RELEASE_AUDIO_CAPTURE, null, -1, true);
                VisualizerAudioManager.getInstance().setEnabled(false);
                break;
        }
    }
    
    private void handleActionMessage(Message msg) {
        LogUtils.debug(TAG, "handleActionMessage message = " + msg.what);
        switch (msg.what) {
            case MSG_SWITCH_SOURCE: {
                String controlPkg;
                // Maps the requested type id to its package; an unknown id yields an empty
                // package, which still goes through switchMusicController.
                switch (msg.arg1) {
                    case TYPE_VIVO_MUSIC:
                    case TYPE_LOCAL_MUSIC:
                        controlPkg = PKG_VIVO_MUSIC;
                        break;
                    case TYPE_QQ_MUSIC:
                        controlPkg = MUSIC_QQ_PKG;
                        break;
                    case TYPE_XIMALAYA:
                        controlPkg = "com.ximalaya.ting.android";
                        break;
                    case TYPE_KUGOU:
                        controlPkg = PKG_KUGOU;
                        break;
                    case TYPE_NETEASE:
                        controlPkg = "com.netease.cloudmusic";
                        break;
                    case 7:
                        controlPkg = "com.vivo.newsreader";
                        break;
                    case 8:
                        controlPkg = "bubei.tingshu";
                        break;
                    case 9:
                        controlPkg = "cn.kuwo.player";
                        break;
                    case 10:
                        controlPkg = "cmccwm.mobilemusic";
                        break;
                    case 11:
                        controlPkg = "com.zaltatro.android.lite";
                        break;
                    case 12:
                        controlPkg = "com.zaltatro.android.elder";
                        break;
                    case 13:
                        controlPkg = "app.podcast.cosmos";
                        break;
                    case 14:
                        controlPkg = "fm.qingting.qtradio";
                        break;
                    case 15:
                        controlPkg = "com.yibasan.lizhifm";
                        break;
                    case 16:
                        controlPkg = "com.luna.music";
                        break;
                    case 17:
                        controlPkg = "com.hiby.music";
                        break;
                    case 18:
                        controlPkg = "com.tencent.blackkey";
                        break;
                    case 19:
                        controlPkg = "com.xs.fm";
                        break;
                    case 20:
                        controlPkg = "com.xs.fm.lite";
                        break;
                    case 21:
                        controlPkg = "com.apple.android.music";
                        break;
                    default:
                        controlPkg = "";
                        break;
                }
                // State -1 means unknown, so if the old source was playing, switchMusicController
                // records ACTION_PLAY and playback carries over to the new source.
                switchMusicController(msg.arg1, controlPkg, -1, "handleActionMessage->switch");
                break;
            }
            case MSG_PLAY:
                play();
                break;
            case MSG_PAUSE:
                pause();
                break;
            case MSG_PLAY_NEXT:
                playNext();
                break;
            case MSG_PLAY_PREV:
                playPrev();
                break;
            case MSG_SET_FAVORITE:
                // msg.obj is the Boolean boxed by the binder's setFavorite.
                setFavorite((Boolean) msg.obj);
                break;
            case MSG_SWITCH_LOOP_MODE:
                switchLoopMode();
                break;
            case MSG_GET_SONG_LIST:
                // arg1 carries the list type and arg2 the page, as packed by the binder's
                // getSongList.
                getSongListPage(msg.arg1, msg.arg2);
                break;
            case MSG_PLAY_MUSIC_ID:
                playMusicId(msg.arg1, msg.arg2);
                break;
            case MSG_SHOW_MUSIC_CARD: {
                Bundle bundle = msg.getData();
                MainApplication.getInstance().showMusicCardView(bundle);
                break;
            }
            case MSG_HIDE_MUSIC_CARD:
                // Lock-screen sources remove the card through a RemoveCardEvent; every other
                // source hides it directly.
                if("lock_screen".equals(msg.obj) || "new_ls".equals(msg.obj)) {
                    EventBus.getDefault().post(new RemoveCardEvent(true));
                } else{
                    MainApplication.getInstance().hideMusicCard();
                }
                break;
            case MSG_REFRESH_MUSIC_CARD:
                MainApplication.getInstance().finishHideCard(true);
                break;
            case MSG_RESET_MUSIC_CARD:
                MainApplication.getInstance().resetMusicCardAndToast("MusicWidgetMixService:resetMusicCardAndToast");
                break;
            case MSG_REMOVE_MUSIC_CARD:
                MainApplication.getInstance().preCreateCardView();
                break;
            case MSG_SHOW_LAND_MUSIC_CARD: {
                Bundle settings = msg.getData();
                MainApplication.getInstance().showMusicCardLand(settings);
                break;
            }
            case MSG_HIDE_LAND_MUSIC_CARD:
                MainApplication.getInstance().hideLandCard();
                break;
            case MSG_UPDATE_MUSIC_CARD:
                MainApplication.getInstance().refreshMusicCard();
                break;
        }
    }

    /**
     * After the debounce and healthy-use checks it returns early when the same type and package
     * already have a controller. Otherwise it updates and persists the source fields and swaps the
     * controller on the main thread. A controller is created only when an action is pending or the
     * source plays, so an idle source is selected without connecting to it.
     */
    private void switchMusicController(int newType, String newPackageName, int newState, String from) {
        LogUtils.debug(TAG, "switchMusicController from" + from);
        // a source change right after a manual switch is ignored
        switch (from) {
            case "handleActionMessage->switch":
                lastSwitchTime = System.currentTimeMillis();
                break;
            case "onEvent-->sourceChanged":
                lastSourceChangeTime = System.currentTimeMillis();
                // Worked example: a manual switch at 10,000 ms sets lastSwitchTime; a source event
                // at 12,000 ms is 2,000 ms later and is dropped, one at 13,500 ms proceeds.
                // lastSourceChangeTime is stamped even for dropped events.
                if(lastSourceChangeTime - lastSwitchTime < 3000) {
                    LogUtils.debug(TAG, "switch source time below interval");
                    return;
                }
                break;
        }
        LogUtils.debug(TAG, "switchPlayControl newType = " + newType + ", newPackageName = " + newPackageName + ", newState = " + newState + ", from=" + from);
        LogUtils.debug(TAG, "switchPlayControl playControlType = " + playControlType + ", packageName = " + packageName + ", thirdPlayState = " + thirdPlayState);

        // A manual switch to a package blocked by healthy-use settings while the current source
        // plays does not switch: locked devices get a toast, unlocked ones open the app and close
        // both cards.
        if ("handleActionMessage->switch".equals(from) && DeviceSettingsUtils.isForbiddenByHealthyUse(appContext, newPackageName)
                && playState == PlaybackState.STATE_PLAYING) {
            if(AppUtils2.isKeyguardLocked3(appContext)) {
                String toastPattern = getString(R.string.forbid_health_use);
                String appName = AppInfoUtils.getAppLabel(appContext, newPackageName);
                MainThreadUtils.runOnMainThread(()-> showFormattedToast(toastPattern, appName));

            } else {
                AppUtils.openMusicByType(appContext, newType, newPackageName);
                if(MainApplication.getInstance().isMusicCardShowing()) {
                    MainApplication.getInstance().hideMusicCard();
                    MainApplication.getInstance().hideLandCard();
                }
            }
            return;
        }

        // Same type, package and existing controller: only the third-party play state is updated
        // and nothing is rebuilt.
        if (musicController != null && playControlType == newType && packageName.equals(newPackageName)) {
            if (playControlType == TYPE_THIRD && newState != thirdPlayState) {
                thirdPlayState = newState;
                if(packageName == null || !packageName.equals(newPackageName)) {
                    packageName = newPackageName;
                    sendHandlerMessage(MSG_REFRESH_PLAYING_APP, null, -1);
                }
            }
            return;
        }
        // If the old source was playing and the caller gave no state, a play is recorded for the
        // new controller; a type change otherwise discards the pending action, while a package
        // change within one type keeps it.
        if (playState == PlaybackState.STATE_PLAYING && newState == -1) {
            lastPlayAction = ACTION_PLAY;
        } else if(playControlType != newType) {
            lastPlayAction = ACTION_NONE;
        }
        // Stamped for the 500 ms guard in the SourceChangeEvent handler.
        lastEventTime = SystemClock.elapsedRealtime();
        playControlType = newType;
        packageName = newPackageName;
        thirdPlayState = newState;

        // Album, lyric and lyric id belong to the old song and are cleared so the new source does
        // not serve them.
        albumPath = "";
        lrcPath = "";
        lrcMusicId = "";
        // Only the two PKG_VIVO_MUSIC types persist the local flag; other types leave both it and
        // isLocalList unchanged.
        if (playControlType == TYPE_LOCAL_MUSIC) {
            isLocalList = true;
            AppUtils.setPlayLocal(getApplicationContext(), true);
        } else if (playControlType == TYPE_VIVO_MUSIC) {
            isLocalList = false;
            AppUtils.setPlayLocal(getApplicationContext(), false);
        }
        // Without a pending action the state is re-read from the system, since only a playing
        // source gets a controller below; third-party sources keep the state from their event.
        if (playControlType != TYPE_THIRD && lastPlayAction == ACTION_NONE) {
            thirdPlayState = AppUtils.getPlaybackStateOf(this, packageName);
            LogUtils.debug(TAG, "switchPlayControl currentAppPlayState = " + thirdPlayState);
        }
        // Persisted so onCreate, the controller recheck and releaseSelf restore this source.
        AppUtils.saveLastPlayControlPkg(getApplicationContext(), packageName);
        AppUtils.savePlayControlType(getApplicationContext(), playControlType);

        DialogUtils.dismissFirstEnterDialog();
        // Release and creation run on the main thread; the fields read inside the runnable are
        // their values when it runs, not when it was posted.
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (musicController != null) {
                    musicController.release();
                    musicController = null;
                }
                isAppAuthed = true;
                isServiceAuthed = true;
                if(lastPlayAction != ACTION_NONE || thirdPlayState == PlaybackState.STATE_PLAYING) {
                    // A forbidden package gets no controller; the pending action is replayed after
                    // the switch delay, where the command methods show the update toast instead.
                    if (!isPackageForbidden(packageName)) {
                        musicController = MusicControllerFactory.create(MusicWidgetMixService.this, playControlType, packageName, controllerCallback);
                        if(musicController instanceof MusicController) {
                            ((MusicController) musicController).setLocalMode(isLocalList);
                        }
                    } else {
                        sendHandlerMessage(MSG_RUN_PENDING_ACTION, null, getSwitchDelay(playControlType));
                    }
                }
                sendHandlerMessage(MSG_REFRESH_PLAYING_APP, null, -1);
                sendHandlerMessage(MSG_REFRESH_SONG_INFO, null, -1);
                // The delayed play-state refresh gives the new controller time to connect: 10,000
                // ms for TYPE_KUGOU, 5,000 ms otherwise; a later request for the same code
                // replaces it.
                if(playControlType == TYPE_KUGOU) {
                    sendHandlerMessage(MSG_REFRESH_PLAY_STATE, null, 10000);
                } else {
                    sendHandlerMessage(MSG_REFRESH_PLAY_STATE, null, 5000);
                }
            }
        });
    }

    private static void showFormattedToast(String toastPattern, String displayValue) {
        MainApplication.getInstance().showToast(String.format(toastPattern, displayValue));
    }

    /**
     * Delay before a pending action is replayed: 2000 ms for TYPE_NETEASE and 800 ms for every
     * other type.
     */
    private int getSwitchDelay(int controlType) {
        LogUtils.debug(TAG, "playControlType:" + controlType);
        return controlType != TYPE_NETEASE ? 800 : 2000;
    }

    /**
     * Checks run in order: forbidden package, missing authorisation, then controller. A controller
     * still initialising gets the call anyway while the action is recorded, so
     * EVENT_APP_INIT_SUCCESS can replay it; with no controller the recorded action makes
     * switchMusicController build one.
     */
    private void play() {
        LogUtils.debug(TAG, "play musicController = " + musicController);
        LogUtils.debug(TAG, "play isAppAuth = " + isAppAuthed);
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (!isAppAuthed) {
            // On a folded, unlocked flip device listeners only receive ERROR_CODE_NEED_AUTH;
            // everywhere else the authorisation flow is started.
            if(DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(appContext)) {
                broadcastErrorCode(ERROR_CODE_NEED_AUTH);
            } else {
                sendHandlerMessage(MSG_REQUEST_AUTH, null, -1);
            }
            lastPlayAction = ACTION_PLAY;
            return;
        }
        if (musicController != null) {
            LogUtils.debug(TAG, "play isInitSuccess = " + musicController.isInitSuccess());
            if(!musicController.isInitSuccess()) {
                lastPlayAction = ACTION_PLAY;
            }
            musicController.play();
        } else {
            lastPlayAction = ACTION_PLAY;
            switchMusicController(playControlType, packageName, thirdPlayState, "play");
        }
    }

    /**
     * Follows the same check order as play; with no controller it is rebuilt with ACTION_PAUSE
     * pending.
     */
    private void pause() {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (!isAppAuthed) {
            if(DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(appContext)) {
                broadcastErrorCode(ERROR_CODE_NEED_AUTH);
            } else {
                sendHandlerMessage(MSG_REQUEST_AUTH, null, -1);
            }
            lastPlayAction = ACTION_PLAY;
            return;
        }
        if (musicController != null) {
            if(!musicController.isInitSuccess()) {
                lastPlayAction = ACTION_PAUSE;
            }
            musicController.pause();
        } else {
            lastPlayAction = ACTION_PAUSE;
            switchMusicController(playControlType, packageName, thirdPlayState, "pause");
        }
    }

    /**
     * Follows the same check order as play; with no controller it is rebuilt with ACTION_NEXT
     * pending.
     */
    private void playNext() {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (!isAppAuthed) {
            if(DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(appContext)) {
                broadcastErrorCode(ERROR_CODE_NEED_AUTH);
            } else {
                sendHandlerMessage(MSG_REQUEST_AUTH, null, -1);
            }
            lastPlayAction = ACTION_NEXT;
            return;
        }
        if (musicController != null) {
            if(!musicController.isInitSuccess()) {
                lastPlayAction = ACTION_NEXT;
            }
            musicController.playNext();
        } else {
            lastPlayAction = ACTION_NEXT;
            switchMusicController(playControlType, packageName, thirdPlayState, "playNext");
        }
    }

    /**
     * Follows the same check order as play; with no controller it is rebuilt with ACTION_PREV
     * pending.
     */
    private void playPrev() {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (!isAppAuthed) {
            if(DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(appContext)) {
                broadcastErrorCode(ERROR_CODE_NEED_AUTH);
            } else{
                sendHandlerMessage(MSG_REQUEST_AUTH, null, -1);
            }
            lastPlayAction = ACTION_PREV;
            return;
        }
        if (musicController != null) {
            if(!musicController.isInitSuccess()) {
                lastPlayAction = ACTION_PREV;
            }
            musicController.playPrevious();
        } else {
            lastPlayAction = ACTION_PREV;
            switchMusicController(playControlType, packageName, thirdPlayState, "playPrev");
        }
    }

    /**
     * Reports false without a controller.
     */
    private boolean isFavorite() {
        if (musicController != null) {
            return musicController.isFavorite();
        }
        return false;
    }

    /**
     * No authorisation check and no pending action: without a controller, switchMusicController
     * builds one only if some other action is pending or the source plays, and the favorite
     * request itself is not replayed.
     */
    private void setFavorite(boolean favorite) {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (musicController != null) {
            musicController.setFavorite(favorite);
        } else {
            switchMusicController(playControlType, packageName, thirdPlayState, "setFavorite");
        }
    }

    /**
     * Falls back to loop mode 1 without a controller, the same default used in refresh bundles.
     */
    private int getLoopMode() {
        if (musicController != null) {
            return musicController.getLoopMode();
        }
        return 1;
    }

    /**
     * Falls back to 0 without a controller, matching the VIP refresh bundle.
     */
    private int getVipState() {
        if (musicController != null) {
            return musicController.getVipState();
        }
        return 0;
    }

    /**
     * Forwards enterVipView to the controller; nothing happens without one.
     */
    private void prepareController() {
        if (musicController != null) {
            musicController.enterVipView();
        }
    }

    /**
     * Like setFavorite, the request is not recorded for replay when no controller exists.
     */
    private void switchLoopMode() {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (musicController != null) {
            musicController.switchLoopMode();
        } else {
            switchMusicController(playControlType, packageName, thirdPlayState, "switchLoopMode");
        }
    }

    /**
     * List types 1, 2 and 3 select the current, favorite and local lists; other values do nothing.
     * Without a controller the type and page are kept in pendingBundle for runPendingAction.
     */
    private void getSongListPage(int listType, int page) {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (!isAppAuthed) {
            if(DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(appContext)) {
                broadcastErrorCode(ERROR_CODE_NEED_AUTH);
            } else {
                sendHandlerMessage(MSG_REQUEST_AUTH, null, -1);
            }
            return;
        }
        if (musicController != null) {
            switch (listType) {
                case 1:
                    musicController.getCurrentList(page);
                    break;
                case 2:
                    musicController.getFavoriteList(page);
                    break;
                case 3:
                    musicController.getLocalList(page);
                    break;
            }
        } else {
            lastPlayAction = ACTION_GET_SONG_LIST;
            pendingBundle = new Bundle();
            pendingBundle.putInt("type", listType);
            pendingBundle.putInt("page", page);
            switchMusicController(playControlType, packageName, thirdPlayState, "getSongList");
        }
    }

    /**
     * Not recorded for replay: without a controller only a rebuild is attempted and the position
     * is lost.
     */
    private void playMusicId(int listType, int position) {
        if(isPackageForbidden(packageName)) {
            showUpdateToast(packageName);
            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
            return;
        }
        if (musicController != null) {
            musicController.playSongAt(listType, position);
        } else {
            switchMusicController(playControlType, packageName, thirdPlayState, "playMusicId");
        }
    }

    /**
     * Reads MainApplication.packageSupportMap. A package missing from the map yields null, whose
     * unboxing throws and is caught, so unknown packages count as allowed and only an explicit
     * false forbids.
     */
    private boolean isPackageForbidden(String packageName) {
        try {
            boolean support = MainApplication.packageSupportMap.get(packageName);
            return !support;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When PKG_VIVO_MUSIC itself is disabled an install dialog is offered; accepting installs on
     * the thread pool and closes the keyguard and card, declining refreshes the play state. Any
     * other case sends ERROR_CODE_NOT_SUPPORT and, if a label is found, an update toast.
     */
    private void showUpdateToast(String packageName) {
        LogUtils.debug(TAG, "showUpdateToast:packageName=" + packageName);
        if (packageName.equals(PKG_VIVO_MUSIC) && !AppUtils.isPackageEnabled(appContext, PKG_VIVO_MUSIC)) {
            DialogUtils.showInstallDialog(MainApplication.getInstance().getDisplayContext(), new DialogUtils.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if(result) {
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.installBbkMusicApk(appContext);
                            }
                        });
                        if (AppUtils2.isKeyguardLocked3(appContext)) {
                            AppUtils.sendDismissKeyguardBroadcast(appContext);
                        }
                        if (MainApplication.getInstance().isMusicCardShowing()) {
                            MainApplication.getInstance().hideMusicCard();
                        }
                    } else {
                        if(serviceHandler != null) {
                            serviceHandler.sendEmptyMessage(MSG_REFRESH_PLAY_STATE);
                        }
                    }
                }
            });
        } else {
            String toastPattern = getString(R.string.toast_please_update_app);
            String appName = AppInfoUtils.getAppLabel(this, packageName);
            broadcastErrorCode(ERROR_CODE_NOT_SUPPORT);
            if(StringUtils.isNotEmpty(appName)) {
                MainApplication.getInstance().showToast(String.format(toastPattern, appName));
            }
        }
    }

    /**
     * Third-party sources and a missing controller report an empty id; the value is cached in
     * musicId for change detection and for refreshMusicInfoInit.
     */
    private String getMusicId() {
        if(playControlType == TYPE_THIRD) {
            musicId = "";
        } else if(musicController == null) {
            musicId = "";
        } else {
            musicId = musicController.getMusicId();
        }
        return musicId;
    }

    /**
     * Same rules as getMusicId, cached in absPath.
     */
    private String getAbsPath() {
        if(playControlType == TYPE_THIRD) {
            absPath = "";
        } else if(musicController == null) {
            absPath = "";
        } else {
            absPath = musicController.getAbsPath();
        }
        return absPath;
    }

    /**
     * Defaults to 1 for third-party sources or without a controller.
     */
    private int getMusicType() {
        if(playControlType == TYPE_THIRD) {
            musicType = 1;
        } else if(musicController == null) {
            musicType = 1;
        } else {
            musicType = musicController.getMusicType();
        }
        return musicType;
    }

    /**
     * Defaults to 7 without a controller, the same value the binder getter uses.
     */
    private int getSupportEvent() {
        if(musicController != null) {
            return musicController.getSupportEvent();
        }
        return 7;
    }

    /**
     * No controller gives -1; a controller's -1 becomes 0 for every type except TYPE_KUGOU, which
     * passes -1 through. The result is cached in playState for the release timer.
     */
    private int getPlayState() {
        if (musicController == null) {
            playState = -1;
        } else {
            playState = musicController.getPlayState();
            if (playState == -1 && playControlType != TYPE_KUGOU) {
                playState = 0;
            }
        }
        return playState;
    }

    /**
     * Controller exceptions are swallowed and an empty name returned, so remote callers never see
     * them.
     */
    private String getTrackName() {
        String result = "";
        try {
            if (musicController != null) {
                result = musicController.getTrackName();
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "getTrackName failed.");
        }
        return result;
    }

    /**
     * Same handling as getTrackName: exceptions give an empty string.
     */
    private String getArtistName() {
        String result = "";
        try {
            if (musicController != null) {
                result = musicController.getArtistName();
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "getTrackName failed.");
        }
        return result;
    }

    /**
     * -1 without a controller; cached in duration so the next song-info refresh can compare
     * against it.
     */
    private long getSongDuration() {
        if(musicController != null) {
            duration = musicController.getDuration();
        } else {
            duration = -1;
        }
        return duration;
    }

    private void sendHandlerMessage(int what, Message msg, int delayMillis) {
        postHandlerMessage(what, msg, delayMillis, false);
    }

    /**
     * Every queued message with the same what is removed before sending, so each code has at most
     * one pending message and a new request resets its delay; removeOnly cancels without sending.
     * A delay of -1 sends at once. The handler is recreated if null, including after onDestroy
     * cleared it.
     */
    private void postHandlerMessage(int what, Message msg, int delayMillis, boolean removeOnly) {
        if (serviceHandler == null) {
            serviceHandler = new ServiceHandler(this, getMainLooper());
        }
        // Worked example: three StateChangeEvents 50 ms apart each post MSG_REFRESH_PLAY_STATE
        // with 100 ms, so only one refresh runs, 100 ms after the last event.
        serviceHandler.removeMessages(what);
        if(!removeOnly) {
            if (msg == null) {
                if (delayMillis == -1) {
                    serviceHandler.sendEmptyMessage(what);
                } else {
                    serviceHandler.sendEmptyMessageDelayed(what, delayMillis);
                }
            } else {
                if (delayMillis == -1) {
                    serviceHandler.sendMessage(msg);
                } else {
                    serviceHandler.sendMessageDelayed(msg, delayMillis);
                }
            }
        }
    }

    /**
     * Sticky, so the most recent event is also delivered when onCreate registers. An event is
     * acted on only with a non-empty package and either an existing controller or a known play
     * state.
     */
    @Subscribe(sticky = true)
    public void onEvent(SourceChangeEvent event) {
        String pkg = event.getPackageName();
        int state = event.getPlayState();
        boolean isLastPlaying = event.isLast();
        LogUtils.debug(TAG, "SourceChangeEvent = newPackageName = " + pkg + ", thirdPlayState = " + state + ", musicController:" + musicController);
        if (!TextUtils.isEmpty(pkg) && (musicController != null || state != PlaybackState.STATE_NONE)) {
            // A last-playing event for a different package keeps the current package, so only the
            // type is re-evaluated.
            if(isLastPlaying && !pkg.equals(packageName)) {
                pkg = packageName;
            }
            int type = AppUtils.getPkgTypeId(pkg, isLocalList);
            // Same type, package and controller: only a third-party state change is recorded.
            if (musicController != null && type == playControlType && packageName != null && packageName.equals(pkg)) {
                if (playControlType == TYPE_THIRD && state != thirdPlayState) {
                    thirdPlayState = state;
                }
                return;
            }
            LogUtils.debug(TAG, "check controller start");
            // Media-session types need a live MediaController for the package; without one the
            // event is ignored and the current source stays.
            switch (type) {
                case TYPE_THIRD:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 21:
                    if(AppUtils2.findMediaController(appContext, pkg) == null) {
                        LogUtils.debug(TAG, "check controller null return");
                        return;
                    }
                    break;
            }
            LogUtils.debug(TAG, "check controller end");
            DataCollectUtils.reportSourceChangeEvent(appContext, true, null, playControlType, type);
            // Within 500 ms of the last switch no new switch happens; only a third-party state
            // change of the same type updates the package and state.
            if (musicController != null && (SystemClock.elapsedRealtime() - lastEventTime) < 500) {
                if (playControlType == TYPE_THIRD && type == playControlType && state != thirdPlayState) {
                    if (packageName == null || !packageName.equals(pkg)) {
                        packageName = pkg;
                        sendHandlerMessage(MSG_REFRESH_PLAYING_APP, null, -1);
                    }
                    thirdPlayState = state;
                }
                return;
            }
            switchMusicController(type, pkg, state, "onEvent-->sourceChanged");
        } else if(pkg.equals(MUSIC_QQ_PKG)) {
            if(state == PlaybackState.STATE_NONE && !isAppAuthed) {
                broadcastErrorCode(ERROR_CODE_EXIT);
            }
        }
    }

    /**
     * Removing the current source's package falls back to PKG_VIVO_MUSIC; playState is zeroed
     * first so the switch does not record a carried-over play.
     */
    @Subscribe
    public void onEvent(PackageRemoveEvent event) {
        LogUtils.debug(TAG, "PackageRemoveEvent");
        String removePackage = event.getPackageName();
        if(packageName.equals(removePackage)) {
            playState = 0;
            switchMusicController(TYPE_VIVO_MUSIC, PKG_VIVO_MUSIC, thirdPlayState, "onEvent-->removeEvent");
        }
    }

    /**
     * On API level 29 only, a third-party source's controller is dropped and rechecked after 1000
     * ms. In every case a release is requested, which releaseSelf postpones while the saved
     * package still plays.
     */
    @Subscribe
    public void onEvent(ProcessDiedEvent event) {
        LogUtils.debug(TAG, "ProcessDiedEvent");
        String diedPackageName = event.getPkgName();
        LogUtils.debug(TAG, "diedPackageName = " + diedPackageName);
        LogUtils.debug(TAG, "packageName = " + packageName);
        if(!TextUtils.isEmpty(diedPackageName) && diedPackageName.equals(packageName)) {
            if(Build.VERSION.SDK_INT == 29) {
                if(playControlType == TYPE_THIRD){
                    isAppAuthed = true;
                    isServiceAuthed = true;
                    if (musicController != null) {
                        musicController.release();
                        musicController = null;
                    }
                    sendHandlerMessage(MSG_RECHECK_CONTROLLER, null, 1000);
                }
            }
            sendHandlerMessage(MSG_RELEASE_SELF, null, -1);
        }
    }

    /**
     * Restarts capture after the permission is granted: the release message is posted before the
     * start, both immediate, so they run in that order.
     */
    @Subscribe
    public void onEvent(PmsGrantedEvent event) {
        LogUtils.debug(TAG, "PmsGrantedEvent");
        sendHandlerMessage(MSG_RELEASE_AUDIO_CAPTURE, null, -1);
        sendHandlerMessage(MSG_START_AUDIO_CAPTURE, null, -1);
    }

    @Subscribe
    public void onEvent(StateChangeEvent event) {
        LogUtils.debug(TAG, "StateChangeEvent");
        // The 100 ms delay coalesces bursts of state changes into one refresh.
        sendHandlerMessage(MSG_REFRESH_PLAY_STATE, null, 100);
    }

    @Subscribe
    public void onEvent(SongInfoChangeEvent event) {
        LogUtils.debug(TAG, "SongInfoChangeEvent");
        sendHandlerMessage(MSG_REFRESH_SONG_INFO, null, 100);
    }

    @Subscribe
    public void onEvent(ImageUpdateEvent event) {
        LogUtils.debug(TAG, "ImageUpdateEvent" + event.getPath());
        // The path is stored here and read by the refresh and by the binder's getAlbumPath.
        albumPath = event.getPath();
        sendHandlerMessage(MSG_REFRESH_ALBUM_PATH, null, -1);
    }

    @Subscribe
    public void onEvent(LrcUpdateEvent event) {
        LogUtils.debug(TAG, "LrcUpdateEvent");
        // Path and id are stored together so the refresh sends a matching pair.
        lrcPath = event.getLrcString();
        lrcMusicId = event.getMusicId();
        sendHandlerMessage(MSG_REFRESH_LRC_PATH, null, 100);
    }

    @Subscribe
    public void onEvent(FavoriteStateChangeEvent event) {
        LogUtils.debug(TAG, "FavoriteStateChangeEvent");
        sendHandlerMessage(MSG_REFRESH_FAVORITE, null, -1);
    }

    @Subscribe
    public void onEvent(LoopModeChangeEvent event) {
        LogUtils.debug(TAG, "LoopModeChangeEvent");
        sendHandlerMessage(MSG_REFRESH_LOOP_MODE, null, -1);
    }

    /**
     * Refreshes directly instead of through the handler, so it runs on the thread that posted the
     * event and is not coalesced.
     */
    @Subscribe
    public void onEvent(MusicTagChangeEvent event) {
        LogUtils.debug(TAG, "MusicTagChangeEvent");
        refreshWidgetState("EVENT_SONG_TAG_CHANGED");
    }

    /**
     * Serialises the list with Gson and sends it only to subscribed callbacks; it bypasses
     * refreshWidgetState, so the release timer is untouched.
     */
    @Subscribe
    public void onEvent(SongListGotEvent event) {
        LogUtils.debug(TAG, "SongListGotEvent");
        Bundle bundle = new Bundle();
        bundle.putString("musicList", new Gson().toJson(event.getMusicList()));
        notifyMusicCallbacks("EVENT_SONG_LIST_CALLBACK", bundle);
    }

    /**
     * Toggles between TYPE_LOCAL_MUSIC and TYPE_VIVO_MUSIC while keeping the current package; a
     * repeated value does nothing.
     */
    @Subscribe
    public void onEvent(IMusicLocalChangeEvent event) {
        boolean isLocal = event.getLocal();
        LogUtils.debug(TAG, "IMusicLocalChangeEvent isLocal = " + isLocal + ", isLocalList = " + isLocalList);
        if (isLocal != isLocalList) {
            isLocalList = isLocal;
            int type = isLocalList ? TYPE_LOCAL_MUSIC : TYPE_VIVO_MUSIC;
            DataCollectUtils.reportSourceChangeEvent(appContext, true, null, playControlType, type);
            switchMusicController(type, packageName, thirdPlayState, "onEvent-->localChanged");
        }
    }

    /**
     * Feeds the result into controllerCallback.onEvent so authorisation success and failure follow
     * the same path as controller-reported events.
     */
    @Subscribe
    public void onEvent(QQAuthEvent event) {
        LogUtils.debug(TAG, "QQAuthEvent");
        if (event.getResult()) {
            controllerCallback.onEvent("EVENT_APP_AUTH_SUCCESS", null);
        } else {
            controllerCallback.onEvent("EVENT_APP_AUTH_FAILED", null);
        }
    }

    /**
     * Refreshes directly, like the music-tag event.
     */
    @Subscribe
    public void onEvent(VipStateEvent event) {
        LogUtils.debug(TAG, "VipStateEvent");
        refreshWidgetState("EVENT_VIP_STATE_CHANGED");
    }

    /**
     * Sends ERROR_CODE_APP_INIT first. For the two PKG_VIVO_MUSIC types it then returns early when
     * the installed app is new enough, when a local controller can initialise directly on an
     * unlocked screen with no card, or on a folded unlocked display.
     */
    private void showFirstEnterDialog() {
        broadcastErrorCode(ERROR_CODE_APP_INIT);
        LogUtils.debug(TAG, "showFirstEnterDialog playControlType = " + playControlType + ", lastPlayAction = " + lastPlayAction);
        if(playControlType == TYPE_LOCAL_MUSIC || playControlType == TYPE_VIVO_MUSIC) {
            if(AppUtils.isVersionAtLeast(AppUtils.getPackageVersionName(MainApplication.getInstance(), PKG_VIVO_MUSIC), VERSION_CODE)) {
                LogUtils.debug(TAG, "showEnterDialog isLargeVersion");
                return;
            }
            if(playControlType == TYPE_LOCAL_MUSIC && musicController != null && !AppUtils2.isKeyguardLocked3(appContext)
                    && !MainApplication.getInstance().isMusicCardShowing()) {
                LogUtils.debug(TAG, "showEnterDialog sayHi");
                musicController.onInit();
                return;
            }
            if(MainApplication.getInstance().isFolded() && !AppUtils2.isKeyguardLocked3(MainApplication.getInstance().getDisplayContext())) {
                LogUtils.debug(TAG, "showEnterDialog isFlipOutsideSmallDesk");
                return;
            }
        }
        // QQ Music and NetEase only get the dialog while an action is pending
        if((playControlType != TYPE_QQ_MUSIC && playControlType != TYPE_NETEASE) || lastPlayAction != ACTION_NONE) {
            DataCollectUtils.reportAuthDialogExposureEvent(playControlType);
            DialogUtils.showGuideDialog(MainApplication.getInstance().getDisplayContext(), playControlType, new BooleanCallback() {
                @Override
                public void onResult(boolean onResponse) {
                    LogUtils.debug(TAG, "onAppNotInit playControlType = " + playControlType + ", onResponse = " + onResponse);
                    DataCollectUtils.reportAuthDialogClickEvent(playControlType, onResponse);
                    // Accepting opens the source, or initialises a local controller, hides the
                    // card and dismisses the keyguard unless a folded flip device is locked;
                    // declining drops the controller and the pending action.
                    if(onResponse) {
                        sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                        if (playControlType == TYPE_LOCAL_MUSIC && musicController != null) {
                            musicController.onInit();
                        } else {
                            AppUtils.openMusicByType(MusicWidgetMixService.this, playControlType, packageName);
                        }
                        MainApplication.getInstance().hideMusicCard();
                        if (DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && AppUtils2.isKeyguardLocked3(appContext)) {
                            LogUtils.debug(TAG, "isFlipOutsideSmall isKeyguardShowing");
                        } else if(AppUtils2.isKeyguardLocked3(appContext)) {
                            AppUtils.sendDismissKeyguardBroadcast(appContext);
                        }
                    } else {
                        if (musicController != null) {
                            musicController.release();
                            musicController = null;
                        }
                        lastPlayAction = ACTION_NONE;
                        sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                    }
                }
            });
        }
    }

    /**
     * Builds the bundle for one event, sends it to the flip widget for some events and to every
     * callback subscribed to it, then re-arms the five-minute self release, or cancels it while
     * playing.
     */
    private void refreshWidgetState(String event) {
        LogUtils.debug(TAG, "refreshWidgetState event = " + event);
        Bundle bundle = new Bundle();
        switch (event) {
            case "EVENT_PLAY_STATE_CHANGED":
                bundle.putInt("playState", getPlayState());
                // While the lock widget setting reads 0 and playback runs, one init broadcast goes
                // out per refresh: widgetRetryCount goes 3, 2, 1, 0 and then stops; any nonzero
                // setting resets it to 3.
                if(DeviceSettingsUtils.getSettingsInt(appContext, "lock_widget_is_load", 0) == 0) {
                    if(widgetRetryCount > 0 && appContext != null && playState == PlaybackState.STATE_PLAYING) {
                        LogUtils.debug(TAG, "sendBroadCast to Systemui");
                        Intent intent = new Intent("vivo.intent.musicwidgetmix.notify.init");
                        appContext.sendBroadcast(intent, "vivo.intent.musicwidgetmix.notify.init.PERMISSION");
                        widgetRetryCount --;
                    }
                } else {
                    widgetRetryCount = 3;
                }
                if (widgetProvider != null) {
                    widgetProvider.handleServiceEvent(this, "EVENT_PLAY_STATE_CHANGED", bundle);
                }
                LogUtils.debug(TAG, "refreshWidgetState playState = " + playState);
                break;
            case "EVENT_SONG_INFO_CHANGED":
                // Old values must be read before the getters below, because those getters
                // overwrite musicId, absPath and duration.
                String oldMusicId = musicId;
                String oldTrackName = trackName;
                String oldArtistName = artistName;
                String oldAbsPath = absPath;
                long oldDuration = duration;
                String newTrackName = getTrackName();
                String newArtistName = getArtistName();
                String newMusicId = getMusicId();
                String newAbsPath = getAbsPath();
                int newMusicType = getMusicType();
                int newSupportEvent = getSupportEvent();
                long newDuration = getSongDuration();
                LogUtils.debug(TAG, "trackName:" + trackName + ", newTrackName:" + newTrackName);
                // Skips when id, title and artist are unchanged. For TYPE_KUGOU the path must also
                // match: an unchanged non-empty path or two empty paths skip, while a new path
                // still sends.
                if(oldMusicId != null && oldMusicId.equals(newMusicId) &&
                    oldTrackName != null && oldTrackName.equals(newTrackName) &&
                        (oldArtistName != null && oldArtistName.equals(newArtistName))) {
                    if(playControlType != TYPE_KUGOU) {
                        LogUtils.debug(TAG, "refreshWidgetState return newTrackName = " + newTrackName + ", newArtistName = " + newArtistName);
                        return;
                    } else if(!TextUtils.isEmpty(oldAbsPath) && oldAbsPath.equals(newAbsPath)) {
                        LogUtils.debug(TAG, "refreshWidgetState return newTrackName = " + newTrackName + ", newArtistName = " + newArtistName + ", newAbsPath=" + newAbsPath);
                        return;
                    } else if(TextUtils.isEmpty(oldAbsPath) && TextUtils.isEmpty(newAbsPath)) {
                        LogUtils.debug(TAG, "refreshWidgetState branch return newTrackName = " + newTrackName + ", newArtistName = " + newArtistName);
                        return;
                    }
                }
                bundle.putString("trackName", newTrackName);
                bundle.putString("artistName", newArtistName);
                bundle.putString("musicId", newMusicId);
                bundle.putString("absPath", getAbsPath());
                bundle.putInt("musicType", newMusicType);
                bundle.putInt("supportEvent", newSupportEvent);
                // Song info is reported whenever the duration is unknown or differs from the
                // cached one.
                if(newDuration <= 0 || newDuration != oldDuration) {
                    DataCollectUtils.reportMusicInfoCollectEvent(packageName, newTrackName, newArtistName);
                }
                if (widgetProvider != null) {
                    widgetProvider.handleServiceEvent(this, "EVENT_SONG_INFO_CHANGED", bundle);
                }
                // trackName and artistName change only after a send, so skipped updates keep
                // comparing against the last values actually sent.
                trackName = newTrackName;
                artistName = newArtistName;
                break;
            // Album, lyric, favorite, loop, tag and VIP events go only to callbacks; the widget
            // provider is not told.
            case "EVENT_ALBUM_PATH_CHANGED":
                bundle.putString("albumPath", albumPath);
                break;
            case "EVENT_LRC_PATH_CHANGED":
                bundle.putString("lrcPath", lrcPath);
                bundle.putString("musicId", lrcMusicId);
                break;
            case "EVENT_FAVORITE_STATE_CHANGED":
                bundle.putBoolean("isFavorite", musicController != null && musicController.isFavorite());
                break;
            case "EVENT_LOOP_MODE_CHANGED":
                bundle.putInt("loopMode", musicController != null ? musicController.getLoopMode() : 1);
                break;
            case "EVENT_SONG_TAG_CHANGED":
                bundle.putInt("musicTag", musicController != null ? musicController.getMusicTag() : 0);
                break;
            case "EVENT_VIP_STATE_CHANGED":
                bundle.putInt("vipstate",  musicController != null ? musicController.getVipState() : 0);
                break;
            // Unknown event names also land here and reach the widget as a playing-app change,
            // while callbacks receive the original name.
            case "EVENT_PLAYING_APP_CHANGED":
            default:
                bundle.putInt("playControlType", playControlType);
                bundle.putString("packageName", packageName);
                if (widgetProvider != null) {
                    widgetProvider.handleServiceEvent(this, "EVENT_PLAYING_APP_CHANGED", bundle);
                }
                break;
        }
        notifyMusicCallbacks(event, bundle);
        // 300000 ms is five minutes; each refresh while not playing pushes the release back, and a
        // refresh while playing only cancels it.
        postHandlerMessage(MSG_RELEASE_SELF, null, 300000, playState == PlaybackState.STATE_PLAYING);
    }

    /**
     * Callbacks only receive events listed in the cookie they registered with in registerMusicStateListener. Lyric
     * events are logged without their bundle.
     */
    private void notifyMusicCallbacks(String event, Bundle bundle) {
        if (event.equals("EVENT_LRC_PATH_CHANGED")) {
            LogUtils.debug(TAG, "refreshWidgetState event = " + event);
        } else {
            LogUtils.debug(TAG, "refreshWidgetState event = " + event + ", result = " + bundle.toString());
        }

        // beginBroadcast and finishBroadcast must pair up and cannot overlap, so every broadcast
        // in this class locks callbackList; finishBroadcast sits in finally so an exception still
        // closes the broadcast.
        synchronized (callbackList) {
            try {
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; ++i) {
                    Callback cb = callbackList.getBroadcastItem(i);
                    List<String> eventSubscribed = (List<String>) callbackList.getBroadcastCookie(i);
                    if (eventSubscribed.contains(event) && cb != null) {
                        cb.onMusicEvent(event, bundle);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "refreshWidgetState error", e);
            } finally {
                try {
                    callbackList.finishBroadcast();
                } catch (Exception e) {
                    LogUtils.error(TAG, "refreshWidgetState error", e);
                }
            }
        }
    }

    /**
     * Sent to every registered callback, regardless of the events each one subscribed to.
     */
    private void broadcastErrorCode(int errorCode) {
        synchronized (callbackList) {
            try {
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    Callback cb = callbackList.getBroadcastItem(i);
                    if (cb != null) {
                        cb.onMusicPlayError(errorCode);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "sendRefreshBroadcast error", e);
            } finally {
                try {
                    callbackList.finishBroadcast();
                } catch (Exception e) {
                    LogUtils.error(TAG, "sendErrorCode error", e);
                }
            }
        }
    }

    /**
     * Remote listeners, each registered with its subscribed event list as cookie;
     * RemoteCallbackList drops a listener when its process dies.
     */
    private final RemoteCallbackList<Callback> callbackList = new RemoteCallbackList<>();

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                LogUtils.debug(TAG, "receive action:" + intent.getAction());
                switch (action) {
                    case Intent.ACTION_SCREEN_ON:
                        isScreenOn = true;
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        // Screen off stops capture and closes every dialog this service can show;
                        // screen on only re-allows capture.
                        isScreenOn = false;
                        sendHandlerMessage(MSG_RELEASE_AUDIO_CAPTURE, null, -1);
                        DialogUtils.dismissFirstEnterDialog();
                        DialogUtils.dismissIsNotAuthDialog();
                        DialogUtils.dismissInstallDialog();
                        DialogUtils.dismissPermissionGuideDialog();
                        DialogUtils.dismissTencentAuthDialog();
                        DialogUtils.dismissMediaSessionErrorDialog();
                        break;
                    case "com.android.music.close.widget.panel":
                        MainApplication.getInstance().hideMusicCard();
                        break;
                    case "android.media.VOLUME_CHANGED_ACTION":
                        // Recomputed for the devices currently routed to the music stream, so
                        // onDataCaptured scales by the current volume.
                        musicVolumeDb = AudioSystem.getStreamVolumeDB(AudioManager.STREAM_MUSIC, DeviceSettingsUtils.getMusicVolume(appContext), SystemVolumeUtils.getDevicesForStream(appContext, AudioManager.STREAM_MUSIC));
                        LogUtils.debug(TAG, "ACTION_VOLUME_CHANGE musicVolumeValue:" + musicVolumeDb);
                        break;
                }
            } catch(Exception e) {
                LogUtils.debug(TAG, "error = " + e.toString(), e);
            }
        }
    };

    /**
     * Releases the controller and capture and removes queued messages; nulling the handler means a
     * later post creates a fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
        if (musicController != null) {
            musicController.release();
        }
        VisualizerAudioManager.getInstance().setEnabled(false);
        VisualizerAudioManager.getInstance().unregisterCallback(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(screenReceiver);
        if (serviceHandler != null) {
            serviceHandler.removeCallbacksAndMessages(null);
            serviceHandler = null;
        }
    }

    /**
     * Receives controller lifecycle events and turns them into error codes, toasts and handler
     * messages; its methods run on whatever thread the controller calls from, hence the
     * runOnMainThread toasts.
     */
    private MusicController2.ControllerCallback controllerCallback = new MusicController2.ControllerCallback() {
        @Override
        public void onConnected() {
            LogUtils.debug(TAG, "onServiceConnected");
        }

        @Override
        public void onDisconnected() {
            // A lost connection drops the controller and, 1000 ms later, rechecks which source
            // should be active.
            LogUtils.debug(TAG, "onServiceDisconnected");
            isAppAuthed = true;
            isServiceAuthed = true;
            if (musicController != null) {
                musicController.release();
                musicController = null;
            }
            sendHandlerMessage(MSG_RECHECK_CONTROLLER, null, 1000);
        }

        @Override
        public void onEvent(String event, Bundle extra) {
            LogUtils.debug(TAG, "onMusicEvent event = " + event);
            if(event == null) {
                return;
            }
            switch (event) {
                case "EVENT_APP_NOT_INIT":
                    // A source that needs first-time setup loses its controller, except local
                    // mode, which keeps it so the dialog can call onInit.
                    if (musicController != null && playControlType != TYPE_LOCAL_MUSIC) {
                        musicController.release();
                        musicController = null;
                    }
                    sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 200);
                    sendHandlerMessage(MSG_FIRST_ENTER_DIALOG, null, -1);
                    break;
                case "EVENT_APP_INIT_SUCCESS":
                    broadcastErrorCode(ERROR_CODE_NONE);
                    // Replays the action recorded while the controller was initialising, after
                    // getSwitchDelay.
                    sendHandlerMessage(MSG_RUN_PENDING_ACTION, null, getSwitchDelay(playControlType));
                    break;
                case "EVENT_APP_NOT_AUTH":
                    isServiceAuthed = false;
                    break;
                case "EVENT_APP_AUTH_SUCCESS":
                    isServiceAuthed = true;
                    DataCollectUtils.reportAuthResultEvent(playControlType, true);
                    // Success for TYPE_QQ_MUSIC rebuilds the controller from scratch; other types
                    // only record the result.
                    if(playControlType == TYPE_QQ_MUSIC) {
                        if (musicController != null) {
                            musicController.release();
                            musicController = null;
                        }
                        switchMusicController(playControlType, packageName, thirdPlayState, "event-->auth success");
                    }
                    break;
                case "EVENT_APP_AUTH_FAILED":
                    DataCollectUtils.reportAuthResultEvent(playControlType, false);
                    break;
                case "EVENT_NOT_LOGIN":
                    MainThreadUtils.runOnMainThread(()-> showNotLoginToast());
                    broadcastErrorCode(ERROR_CODE_NOT_LOGIN);
                    break;
                case "EVENT_PLAY_ERROR":
                    if(extra != null) {
                        String errorType = extra.getString("KEY_PLAY_ERROR_TYPE", null);
                        boolean showToast = extra.getBoolean("KEY_PLAY_ERROR_SHOW_TOAST", false);
                        if(errorType != null) {
                            switch (errorType) {
                                // An empty list cancels the pending play-state refresh. With a
                                // toast only TYPE_XIMALAYA drops its controller; without one the
                                // controller is always dropped.
                                case "ERROR_TYPE_LIST_EMPTY":
                                    broadcastErrorCode(ERROR_CODE_EMPTY);
                                    if(serviceHandler != null) {
                                        serviceHandler.removeMessages(MSG_REFRESH_PLAY_STATE);
                                    }
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(()-> showPlayErrorEmptyToast());
                                        if(playControlType == TYPE_XIMALAYA) {
                                            if (musicController != null) {
                                                musicController.release();
                                                musicController = null;
                                            }
                                            sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                                        }
                                    } else {
                                        if (musicController != null) {
                                            musicController.release();
                                            musicController = null;
                                        }
                                        sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
                                    }
                                    break;
                                case "ERROR_TYPE_VIP_SONG":
                                case "ERROR_TYPE_OTHER":
                                    broadcastErrorCode(ERROR_CODE_SPECIAL);
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(()-> showPlayErrorToast());
                                    }
                                    break;
                                case "ERROR_TYPE_PLAYSTART_SLOW":
                                    // The slow-start toast and report need a non-empty song name.
                                    if(showToast) {
                                        String curMusicName = extra.getString("KEY_MUSIC_NAME", "");
                                        if (StringUtils.isNotEmpty(curMusicName)) {
                                            DataCollectUtils.reportMusicSlowExposureStartEvent(lastSource, packageName);
                                            MainThreadUtils.runOnMainThread(() -> showSlowStartToast(curMusicName));
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case "EVENT_ACTION_ERROR":
                    if(extra != null) {
                        String errorType = extra.getString("KEY_PLAY_ERROR_TYPE", null);
                        boolean showToast = extra.getBoolean("KEY_PLAY_ERROR_SHOW_TOAST", false);
                        if(errorType != null) {
                            switch (errorType) {
                                case "ERROR_TYPE_NO_NET":
                                    broadcastErrorCode(ERROR_CODE_NO_NET);
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(() -> showNoNetworkToast());
                                    }
                                    break;
                                case "ERROR_TYPE_FAVORITE":
                                    DataCollectUtils.reportMusicPanelFavoriteResultEvent("like", "fail");
                                    broadcastErrorCode(ERROR_CODE_NORMAL);
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(() -> showFavoriteErrorToast());
                                    }
                                    break;
                                case "ERROR_TYPE_UNFAVORITE":
                                    DataCollectUtils.reportMusicPanelFavoriteResultEvent("unlike", "fail");
                                    broadcastErrorCode(ERROR_CODE_NORMAL);
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(() -> showUnfavoriteErrorToast());
                                    }
                                    break;
                                case "ERROR_TYPE_LOOP_MODE":
                                    broadcastErrorCode(ERROR_CODE_LOOP_MODE);
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(() -> showLoopModeErrorToast());
                                    }
                                    break;
                                case "ERROR_TYPE_GET_LIST":
                                    int listType = extra.getInt("listType", 0);
                                    // List types 1, 2 and 3 map to their error codes; any other
                                    // type sends no code but may still toast.
                                    if (listType == 1) {
                                        broadcastErrorCode(ERROR_CODE_GET_LIST_NEW);
                                    } else if (listType == 2) {
                                        broadcastErrorCode(ERROR_CODE_GET_LIST_FAV);
                                    } else if (listType == 3) {
                                        broadcastErrorCode(ERROR_CODE_GET_LIST_LOCAL);
                                    }
                                    if(showToast) {
                                        MainThreadUtils.runOnMainThread(()-> showGetListErrorToast());
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case "EVENT_ACTION_NOT_AUTH":
                    // Forwarded to the handler with a 100 ms delay, where the authorisation dialog
                    // reads KEY_MUSIC_NAME and KEY_MUSIC_ACTION from this extra.
                    Message msg = new Message();
                    msg.what = MSG_ACTION_ERROR_DIALOG;
                    msg.setData(extra);
                    sendHandlerMessage(MSG_ACTION_ERROR_DIALOG, msg, 100);
                    break;
            }
        }

        private void showNotLoginToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_not_login));
        }

        private void showPlayErrorEmptyToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_play_music_error_empty));
        }

        private void showPlayErrorToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_play_music_error));
        }
        private void showSlowStartToast(String curMusicName) {
            MainApplication.getInstance().showToast(String.format(getString(R.string.toast_play_start_slow), curMusicName));
        }

        private void showFavoriteErrorToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_favorite_error));
        }

        private void showUnfavoriteErrorToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_unfavorite_error));
        }

        private void showLoopModeErrorToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_loop_mode_error));
        }

        private void showGetListErrorToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_get_list_error));
        }

        private void showNoNetworkToast() {
            MainApplication.getInstance().showToast(getString(R.string.toast_no_network));
        }

        // Default and local sources only refresh; other sources start the rebind loop bounded by
        // retryCount.
        @Override
        public void onBindFailed() {
            LogUtils.debug(TAG, "onBindFailed");
            if (musicController != null) {
                musicController.release();
                musicController = null;
            }
            if(playControlType == TYPE_VIVO_MUSIC || playControlType == TYPE_LOCAL_MUSIC) {
                sendHandlerMessage(MSG_REFRESH_STATE_AND_INFO, null, 100);
            } else {
                sendHandlerMessage(MSG_REBIND_SERVICE_RETRY, null, -1);
            }
        }

    };

    /**
     * Runs on binder threads. Commands are posted to the handler so controller work happens on the
     * main looper, while getters read fields or call the controller directly from the binder
     * thread.
     */
    private MusicWidgetMixService2.Stub binder = new MusicWidgetMixService2.Stub() {

        @Override
        public int getPlayControlType() throws RemoteException {
            LogUtils.debug(TAG, "playControlType:" + playControlType);
            return playControlType;
        }

        @Override
        public String getPlayControlPackage() throws RemoteException {
            LogUtils.debug(TAG, "packageName:" + packageName);
            return packageName;
        }

        @Override
        public String getMusicId() throws RemoteException {
            return MusicWidgetMixService.this.getMusicId();
        }

        @Override
        public boolean isControllerBound() throws RemoteException {
            return musicController != null && musicController.isServiceBound();
        }

        @Override
        public void switchPlayControl(int type, String from) throws RemoteException {
            // shouldShowStatement blocks commands until the statement is accepted; blocked calls
            // get MSG_SHOW_UPDATE_DIALOG and ERROR_CODE_APP_NEED_UPDATE instead.
            if(!MainApplication.getInstance().shouldShowStatement()) {
                // A user-requested switch restarts the rebind retry budget.
                retryCount = 0;
                DataCollectUtils.reportSourceChangeEvent(appContext, false, from, playControlType, type);
                Message msg = new Message();
                msg.what = MSG_SWITCH_SOURCE;
                msg.arg1 = type;
                sendHandlerMessage(msg.what, msg, -1);
                if(StatementUtils.shouldRequestAudioPermission(appContext)) {
                    // The permission prompt is skipped for empty sources and for new_ls and
                    // comp_1*3c.
                    if(!TextUtils.isEmpty(from) && !from.equals("new_ls") && !from.equals("comp_1*3c")) {
                        Message permissionMsg = new Message();
                        permissionMsg.what = MSG_REQUEST_RECORD;
                        permissionMsg.obj = from;
                        sendHandlerMessage(MSG_REQUEST_RECORD, permissionMsg, -1);
                    }
                }
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public void play(String from) throws RemoteException {
            // From the keyguard or one of these panel sources, a frozen current package is
            // unfrozen before the play request.
            if((AppUtils2.isKeyguardLocked3(appContext) || "music_panel".equals(from)
                    || "music_panel_land".equals(from)
                    || "contr_center".equals(from)
                    || "notice_center".equals(from))
                    && AppUtils.isPackageFrozen(appContext, packageName)) {
                LogUtils.debug(TAG, "unforzen packageName:" + packageName + ", source:" + from);
                AppUtils.forceUnfreezePackage(appContext, packageName);
            }
            lastSource = from;
            DataCollectUtils.reportClickViewEvent(playControlType, "play", playState, from);
            if(!MainApplication.getInstance().shouldShowStatement()) {
                // Healthy-use blocking is checked before posting, so a blocked play never reaches
                // the handler.
                if(DeviceSettingsUtils.isForbiddenByHealthyUse(appContext, packageName)) {
                    forbidActionForHealthUse(from);
                } else {
                    sendHandlerMessage(MSG_PLAY, null, -1);
                    sendPermissionGuide(from);
                }
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public String getTrackName() throws RemoteException {
            return MusicWidgetMixService.this.getTrackName();
        }

        @Override
        public void pause(String from) throws RemoteException {
            DataCollectUtils.reportClickViewEvent(playControlType, "pause", playState, from);
            // Pause posts without the healthy-use check that play, next and previous apply.
            if(!MainApplication.getInstance().shouldShowStatement()) {
                sendHandlerMessage(MSG_PAUSE, null, -1);
                sendPermissionGuide(from);
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public String getArtistName() throws RemoteException {
            return MusicWidgetMixService.this.getArtistName();
        }

        @Override
        public void playNext(String from) throws RemoteException {
            DataCollectUtils.reportClickViewEvent(playControlType, "next", playState, from);
            if(!MainApplication.getInstance().shouldShowStatement()) {
                if(DeviceSettingsUtils.isForbiddenByHealthyUse(appContext, packageName)) {
                    forbidActionForHealthUse(from);
                } else {
                    sendHandlerMessage(MSG_PLAY_NEXT, null, -1);
                    sendPermissionGuide(from);
                }
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public long getPosition() throws RemoteException {
            // -1 without a controller.
            if(musicController != null) {
                return musicController.getPosition();
            }
            return -1;
        }

        @Override
        public long getDuration() throws RemoteException {
            return getSongDuration();
        }

        @Override
        public void playPrev(String from) throws RemoteException {
            DataCollectUtils.reportClickViewEvent(playControlType, "pre", playState, from);
            if(!MainApplication.getInstance().shouldShowStatement()) {
                if(DeviceSettingsUtils.isForbiddenByHealthyUse(appContext, packageName)) {
                    forbidActionForHealthUse(from);
                } else {
                    sendHandlerMessage(MSG_PLAY_PREV, null, -1);
                    sendPermissionGuide(from);
                }
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public void seekTo(long position) throws RemoteException {
            if(musicController != null) {
                musicController.seekTo(position);
            }
        }

        @Override
        public String getAlbumPath() throws RemoteException {
            // The stored path is returned only while a controller exists.
            if (musicController != null) {
                return albumPath;
            }
            return "";
        }

        @Override
        public int getSupportEvent() throws RemoteException {
            if (musicController != null) {
                return musicController.getSupportEvent();
            }
            return 7;
        }

        @Override
        public void showAuthView() throws RemoteException {
            // 1000 ms delay, coalesced with any earlier request.
            sendHandlerMessage(MSG_SHOW_AUTH, null, 1000);
        }

        @Override
        public void dismissEnterDialog() throws RemoteException {
            sendHandlerMessage(MSG_DISMISS_ENTER_DIALOG, null, -1);
        }

        @Override
        public void setFavorite(boolean favorite) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_SET_FAVORITE;
            msg.obj = favorite;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public void switchLoopMode() throws RemoteException {
            sendHandlerMessage(MSG_SWITCH_LOOP_MODE, null, -1);
        }

        @Override
        public void playMusicWithId(int playType, int musicId) throws RemoteException {
            if(!MainApplication.getInstance().shouldShowStatement()) {
                Message msg = new Message();
                msg.what = MSG_PLAY_MUSIC_ID;
                msg.arg1 = playType;
                msg.arg2 = musicId;
                sendHandlerMessage(msg.what, msg, -1);
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public void getSongList(int listType, int pageIndex) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_GET_SONG_LIST;
            msg.arg1 = listType;
            msg.arg2 = pageIndex;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public boolean isFavorite() throws RemoteException {
            return MusicWidgetMixService.this.isFavorite();
        }

        @Override
        public int getMusicTag() throws RemoteException {
            if (musicController != null) {
                // The controller's music tag, or -1 without a controller.
                return musicController.getMusicTag();
            }
            return -1;
        }

        @Override
        public void showMusicCard(Bundle bundle) throws RemoteException {
            LogUtils.debug(TAG, "showMusicCard");
            if(bundle != null) {
                String from = bundle.getString("callFrom", "");
                String pkgFrom = bundle.getString("from", "");
                if("new_ls".equals(pkgFrom)) {
                    if ("1".equals(from)) {
                        DataCollectUtils.reportClickViewEvent(playControlType, "panel_text", playState, pkgFrom);
                    }
                } else {
                    DataCollectUtils.reportClickViewEvent(playControlType, "panel_corner", playState, pkgFrom);
                }
            }

            if(!MainApplication.getInstance().shouldShowStatement()) {
                Message msg = new Message();
                msg.what = MSG_SHOW_MUSIC_CARD;
                msg.setData(bundle);
                sendHandlerMessage(msg.what, msg, -1);
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public boolean isAppAuth() throws RemoteException {
            return isAppAuthed;
        }

        @Override
        public int getAudioLevel() throws RemoteException {
            // Each poll restarts the 1000 ms release timer, so capture keeps running while clients
            // poll more often than once a second: polling every 500 ms never releases it, and it
            // stops one second after the last poll. The level returned comes from earlier
            // captures.
            if (!isRecording) {
                sendHandlerMessage(MSG_START_AUDIO_CAPTURE, null, -1);
            }
            sendHandlerMessage(MSG_RELEASE_AUDIO_CAPTURE, null, 1000);
            return loudness;
        }

        @Override
        public int getPlayState() throws RemoteException {
            return MusicWidgetMixService.this.getPlayState();
        }

        @Override
        public int getLoopMode() throws RemoteException {
            return MusicWidgetMixService.this.getLoopMode();
        }

        @Override
        public int getVipState() throws RemoteException {
            return MusicWidgetMixService.this.getVipState();
        }

        @Override
        public void hideMusicCard(String from) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_HIDE_MUSIC_CARD;
            msg.obj = from;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public void requestLrcPath() throws RemoteException {
            if(musicController != null) {
                musicController.requestLyric();
            }
        }

        @Override
        public void finishHideCard() throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_REFRESH_MUSIC_CARD;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public void enterVipView() throws RemoteException {
            prepareController();
        }

        @Override
        public void resetMusicCard() throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_RESET_MUSIC_CARD;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public void registerMusicStateListener(List<String> events, Callback cb) throws RemoteException {
            LogUtils.debug(TAG, "registerMusicStateListener");
            // The events list becomes the cookie used by notifyMusicCallbacks; 300 ms later only
            // this listener receives an EVENT_MUSIC_INFO_INIT snapshot on the main thread.
            callbackList.register(cb, events);
            MainThreadUtils.runOnMainThreadDelayed(()-> refreshMusicInfoInit(cb), 300L);
        }

        @Override
        public void preCreateCardView() throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_REMOVE_MUSIC_CARD;
            sendHandlerMessage(msg.what, msg, -1);
        }

        // musicId and absPath come from the caches, while state, names, favorite, loop mode and
        // tag are read live from the controller.
        private void refreshMusicInfoInit(Callback cb) {
            try {
                LogUtils.debug(TAG, "refreshMusicInfoInit, start");
                Bundle bundle = new Bundle();
                bundle.putInt("playControlType", playControlType);
                bundle.putString("packageName", packageName);
                bundle.putString("musicId", musicId);
                bundle.putString("absPath", absPath);
                bundle.putInt("playState", getPlayState());
                bundle.putString("trackName", getTrackName());
                bundle.putString("artistName", getArtistName());
                bundle.putBoolean("isFavorite", musicController != null && musicController.isFavorite());
                bundle.putInt("loopMode", musicController != null ? musicController.getLoopMode() : 1);
                bundle.putInt("musicTag", musicController != null ? musicController.getMusicTag() : 0);
                if (cb != null) {
                    cb.onMusicEvent("EVENT_MUSIC_INFO_INIT", bundle);
                }
            } catch(Exception e) {
                LogUtils.error(TAG, "refreshMusicInfoInit error:", e);
            }
        }

        @Override
        public void unregisterMusicStateListener(Callback cb) throws RemoteException {
            LogUtils.debug(TAG, "unregisterMusicStateListener");
            callbackList.unregister(cb);
        }

        @Override
        public void updateMusicCard() throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_UPDATE_MUSIC_CARD;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public void updateAuth(Bundle bundle) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_ACTION_ERROR_DIALOG;
            msg.setData(bundle);
            // Shares MSG_ACTION_ERROR_DIALOG with EVENT_ACTION_NOT_AUTH, so a newer request within
            // 100 ms replaces the older one.
            sendHandlerMessage(MSG_ACTION_ERROR_DIALOG, msg, 100);
        }

        @Override
        public void showLandMusicCard(Bundle bundle) throws RemoteException {
            LogUtils.debug(TAG, "showLandMusicCard");
            if(!MainApplication.getInstance().shouldShowStatement()) {
                Message msg = new Message();
                msg.what = MSG_SHOW_LAND_MUSIC_CARD;
                msg.setData(bundle);
                sendHandlerMessage(msg.what, msg, -1);
            } else {
                sendHandlerMessage(MSG_SHOW_UPDATE_DIALOG, null, -1);
                broadcastErrorCode(ERROR_CODE_APP_NEED_UPDATE);
            }
        }

        @Override
        public int getPkgPlayState(String pkg) throws RemoteException {
            int state = AppUtils.getPlaybackStateOf(appContext, packageName);
            LogUtils.debug(TAG, "getPkgPlayState playState = " + state);
            return state;
        }

        @Override
        public void hideLandMusicCard(String from) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_HIDE_LAND_MUSIC_CARD;
            msg.obj = from;
            sendHandlerMessage(msg.what, msg, -1);
        }

        @Override
        public boolean isTencentAuth() throws RemoteException {
            return isServiceAuthed;
        }

        @Override
        public void collectData(String from, Bundle bundle) throws RemoteException {
            // Only these two keys trigger reports; other values do nothing.
            switch (from) {
                case "A520|4|2|7":
                    DataCollectUtils.reportLockClassicExposureEvent(bundle.getInt("controlType", -1));
                    break;
                case "A520|10013":
                    DataCollectUtils.reportLockWidgetNotShowEvent();
                    break;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                // Exceptions from handling a transaction are logged and answered with false
                // instead of reaching the caller.
                return super.onTransact(code, data, reply, flags);
            } catch(Exception e) {
                LogUtils.debug(TAG, "service transact error:", e);
                return false;
            }
        }
    };

    /**
     * Replays the recorded action through the normal command path, so forbidden and authorisation
     * checks run again, then clears the action and pendingBundle. A missing bundle skips the list
     * request; missing keys default to type 1 and page 0.
     */
    private void runPendingAction() {
        if (lastPlayAction == ACTION_NONE) {
            return;
        }
        switch (lastPlayAction) {
            case ACTION_PLAY:
                play();
                break;
            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_NEXT:
                playNext();
                break;
            case ACTION_PREV:
                playPrev();
                break;
            case ACTION_GET_SONG_LIST:
                if(pendingBundle != null) {
                    getSongListPage(pendingBundle.getInt("type", 1), pendingBundle.getInt("page", 0));
                }
                break;
        }
        lastPlayAction = ACTION_NONE;
        pendingBundle = null;
    }

    private void releaseSelf() {
        String controlPkg = AppUtils.getLastPlayControlPkg(getApplicationContext());
        int controlPlayState = AppUtils.getPlaybackStateOf(getApplicationContext(), controlPkg);
        // If the saved package still plays, the release is re-armed for 300000 ms; when playState
        // also reads playing the timer is cancelled instead, and the next refresh re-arms it.
        if (controlPlayState == PlaybackState.STATE_PLAYING) {
            postHandlerMessage(MSG_RELEASE_SELF, null, 300000, playState == PlaybackState.STATE_PLAYING);
            return;
        }

        if (musicController != null) {
            musicController.release();
            musicController = null;
        }
        isAppAuthed = true;
        isServiceAuthed = true;
        // Cleared so MainApplication sees the service as no longer running.
        MainApplication.isServiceBound = false;
        // Each listener gets ERROR_CODE_EXIT and then onMusicServiceRelease, regardless of its
        // subscribed events.
        synchronized (callbackList) {
            try {
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; ++i) {
                    Callback cb = callbackList.getBroadcastItem(i);
                    if (cb != null) {
                        cb.onMusicPlayError(ERROR_CODE_EXIT);
                        cb.onMusicServiceRelease();
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "releaseSelf error", e);
            } finally {
                try {
                    callbackList.finishBroadcast();
                } catch (Exception e) {
                    LogUtils.debug(TAG, "releaseSelf error", e);
                }
            }
        }
        // After stopSelf the source fields are reloaded from saved settings so getters answer for
        // the saved source, and a wake-up broadcast is sent.
        stopSelf();
        Bundle bundle = new Bundle();
        if (widgetProvider != null) {
            widgetProvider.handleServiceEvent(this, "vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND", bundle);
        }
        LogUtils.debug(TAG, "start packageName:" + packageName + ", playControlType:" + playControlType);
        packageName = AppUtils.getLastPlayControlPkg(getApplicationContext());
        playControlType = AppUtils.getPkgTypeId(packageName, AppUtils.isPlayLocal(getApplicationContext()));
        LogUtils.debug(TAG, "after packageName:" + packageName + ", playControlType:" + playControlType);
        sendBroadcast(new Intent("vivo.intent.action.MUSIC_WIDGET_WAKE_UP"));
    }

    /**
     * Reacts by source: lock-screen sources toast, the panel toasts when locked or else opens the
     * app and hides the card, the landscape panel opens the app and hides that card, and anything
     * else opens the app. ERROR_CODE_HEALTH_USE follows unless a step threw.
     */
    private void forbidActionForHealthUse(String from) {
        try {
            String toastPattern = getString(R.string.forbid_health_use);
            String appName = AppInfoUtils.getAppLabel(appContext, packageName);
            switch (from) {
                case "lock_screen":
                case "new_ls":
                    if(StringUtils.isNotEmpty(appName)) {
                        MainThreadUtils.runOnMainThread(()-> showFormattedToastAsync(toastPattern, appName));
                    }
                    break;
                case "music_panel":
                    if(AppUtils2.isKeyguardLocked3(appContext)) {
                        if(StringUtils.isNotEmpty(appName)) {
                            MainApplication.getInstance().showToast(String.format(toastPattern, appName));
                        }
                    } else {
                        AppUtils.openMusicByType(appContext, playControlType, packageName);
                        MainApplication.getInstance().hideMusicCard();
                    }
                    break;
                case "music_panel_land":
                    AppUtils.openMusicByType(appContext, playControlType, packageName);
                    MainApplication.getInstance().hideLandCard();
                    break;
                default:
                    AppUtils.openMusicByType(appContext, playControlType, packageName);
                    break;
            }
            broadcastErrorCode(ERROR_CODE_HEALTH_USE);
        } catch(Exception e) {
            LogUtils.debug(TAG, "forbidActionForHealthUse error:" + e);
        }
    }

    private static void showFormattedToastAsync(String toastPattern, String displayValue) {
        MainApplication.getInstance().showToast(String.format(toastPattern, displayValue));
    }

    /**
     * Same rule as in switchPlayControl: the record permission prompt is posted only for non-empty
     * sources other than new_ls and comp_1*3c.
     */
    private void sendPermissionGuide(String from) {
        if(StatementUtils.shouldRequestAudioPermission(appContext)) {
            if(!TextUtils.isEmpty(from) && !from.equals("new_ls") && !from.equals("comp_1*3c")) {
                Message permissionMsg = new Message();
                permissionMsg.what = MSG_REQUEST_RECORD;
                permissionMsg.obj = from;
                sendHandlerMessage(MSG_REQUEST_RECORD, permissionMsg, -1);
            }
        }
    }
}
