/*
 * Connects to an external music app's bound service over AIDL and mirrors its state for the UI.
 * Binding starts in the constructor. Once connected, it registers an event forwarder and runs an
 * initial fetch. Service events (dispatchEvent) and request results (handleRequestResult) update
 * cached fields such as song ids, names, play state, loop mode, favorite and tag, then post
 * EventBus events on the main thread so subscribers re-read those fields. Every request goes
 * through executeAction, either synchronously via requestExtras or asynchronously through a
 * callback, and results can chain further requests. release unbinds, unregisters and drops the
 * handler, callback and context.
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

import com.android.music.service.IMusicCallback;
import com.android.music.service.IMusicService;
import com.android.music.service.IStringListCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.IMusicLocalChangeEvent;
import com.vivo.musicwidgetmix.event.ImageUpdateEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.MusicTagChangeEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.event.VipStateEvent;
import com.vivo.musicwidgetmix.thirdparty.imusic.MixSongBean;
import com.vivo.musicwidgetmix.thirdparty.imusic.MusicSongTagBean;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.VipUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields such as playState, loopMode, musicType, musicTag, musicId, favorite, vipState, handler
 * and callback are inherited from MusicController2 and are kept current here from service events
 * and results.
 */
public class MusicController extends MusicController2 {
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected. Public methods call
     * bindMusicService when it is null, but the connection is delivered later, so the call that
     * triggered the bind does nothing itself.
     */
    private IMusicService musicService;
    /**
     * Kept so that the same list given at registration can be passed to fetchInfo when
     * unregistering.
     */
    private ArrayList<String> eventNames = new ArrayList<>();
    /**
     * Raw JSON of the current song as received from the service; it is sent again under the "song"
     * key when the favorite state is re-queried.
     */
    private String currentSongJson = "";
    /**
     * Changed only through setLocalMode. It is compared with musicService.isShuffleOn(): a
     * mismatch makes the getters return empty values and posts IMusicLocalChangeEvent. It also
     * picks local or online play and the "source" value.
     */
    private boolean isLocal = false;
    /**
     * songId and trackId come from the last parsed song. setFavorite refuses to send a request
     * when both are empty, and a failed parse resets both to empty.
     */
    private String trackId = "";
    private String songId = "";
    /**
     * Tag ids loaded from string-array resources in the constructor. findTagForId checks the five
     * lists in declaration order, so an id present in two lists maps to the earlier one.
     */
    private List<String> warmTags = new ArrayList<>();
    private List<String> relaxedTags = new ArrayList<>();
    private List<String> stickyTags = new ArrayList<>();
    private List<String> clamTags = new ArrayList<>();
    private List<String> oldFashionTags = new ArrayList<>();
    /**
     * Stays true until the first get_music_list result arrives. An empty page 0 in that first
     * result is retried once after 5 seconds instead of being posted.
     */
    private boolean firstListLoad = true;
    /**
     * musicId at the last MusicTagChangeEvent post. Comparing against it makes a song change post
     * the event even when the tag value stays the same.
     */
    private String lastMusicId = "";
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtils.info("IMusicController", "onServiceConnected");
            // The proxy must be assigned before registerEventListeners, which calls straight into
            // it.
            musicService = IMusicService.Stub.asInterface(binder);
            isBound = true;
            registerEventListeners();
            // The whole initial fetch sits inside this null check, so a controller without a
            // callback connects but fetches nothing.
            if (callback != null) {
                callback.onConnected();
                // 首次连接时拉取初始状态
                if (!isInitialized) {
                    // isInitialized is set before the requests run. onServiceDisconnected clears
                    // it, so after a reconnect the initial fetch runs again.
                    isInitialized = true;
                    callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
                    // This request is synchronous. Its result handler parses the song, fetches the
                    // lyric path and queries the favorite state before the SongInfoChangeEvent
                    // below is posted.
                    executeAction("get_song_info", null, false);
                    MainThreadUtils.runOnMainThread(()->postSongInfoOnConnect());
                    executeAction("get_repeat_mode", null, false);
                    // checkNewUserTip sends an async request that may raise vipState.
                    // checkPlayStateOnConnect posts a StateChangeEvent only if the service reports
                    // playing.
                    checkNewUserTip();
                    checkPlayStateOnConnect();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.info("IMusicController", "onServiceDisconnected");
            // This runs while musicService still holds the old proxy. Any exception from the dead
            // connection is only logged inside unregisterEventListeners.
            unregisterEventListeners();
            musicService = null;
            isBound = false;
            isInitialized = false;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    public MusicController(Context context, ControllerCallback controllerCallback) {
        super(context);
        // packageName and packageVersion are also sent with every action result report in
        // executeAction.
        packageName = "com.android.bbkmusic";
        packageVersion = AppUtils.getPackageVersionName(context, packageName);
        // All-bits mask until parseSongJson sees a song type and narrows it through
        // setMaskForMusicType.
        supportEvent = 0xFFF;
        setCallback(controllerCallback);
        // Binding is asynchronous; onServiceConnected fires later on the main thread. By then the
        // tag lists below are already loaded.
        bindMusicService();
        // 各类心情标签对应的标签id
        warmTags = Arrays.asList(this.context.getResources().getStringArray(R.array.i_music_tag_warm));
        relaxedTags = Arrays.asList(this.context.getResources().getStringArray(R.array.i_music_tag_relaxed));
        stickyTags = Arrays.asList(this.context.getResources().getStringArray(R.array.i_music_tag_sticky));
        clamTags = Arrays.asList(this.context.getResources().getStringArray(R.array.i_music_tag_clam));
        oldFashionTags = Arrays.asList(this.context.getResources().getStringArray(R.array.i_music_tag_old_fashion));
    }

    private static void postSongInfoOnConnect() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    @Override
    protected void handleMessage(Message message) {
        try {
            switch (message.what) {
                case 1:
                    // Synchronous, so playState is already updated when the StateChangeEvent is
                    // handled.
                    executeAction("get_is_playing", null, false);
                    MainThreadUtils.runOnMainThread(()->postPlayStateUpdate());
                    break;
                case 2:
                    boolean hasLocal = musicService.isShuffleOn();
                    // Only posts the mismatch; isLocal itself is left as it was.
                    if (isLocal != hasLocal) {
                        MainThreadUtils.runOnMainThread(()->postLocalChangedEvent(hasLocal));
                    }
                    break;
                case 3:
                    Bundle bundle = (Bundle) message.obj;
                    // Asynchronous resend of the first-page request. Because firstListLoad is
                    // already false, its result is posted even if it is still empty.
                    executeAction("get_music_list", bundle, true);
                    break;
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "error = " + e.toString());
        }
    }
    private static void postPlayStateUpdate() {
        StateChangeEvent event = new StateChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postLocalChangedEvent(boolean hasLocal) {
        IMusicLocalChangeEvent isLocal = new IMusicLocalChangeEvent(hasLocal);
        EventBus.getDefault().post(isLocal);
    }

    private void checkNewUserTip() {
        // When VipUtils.isImusicVipShow returns false, no request is sent and vipState stays
        // unchanged.
        if(!VipUtils.isImusicVipShow(context)) {
            LogUtils.warn("IMusicController", "i music vip tip close");
            return;
        }
        // The result reaches the is_new_user branch of handleRequestResult only with code 0, since
        // this is sent asynchronously.
        executeAction("is_new_user", null, true);
    }
    private void checkPlayStateOnConnect() {
        // getPlayState returns 3 only when the lists agree and the service reports playing. A
        // result of 0 or -1 posts nothing.
        int playState = getPlayState();
        LogUtils.warn("IMusicController", "playState:" + playState);
        if(playState == 3) {
            MainThreadUtils.runOnMainThread(()->postPlayStateEvent());
        }
    }
    private static void postPlayStateEvent() {
        StateChangeEvent event = new StateChangeEvent();
        EventBus.getDefault().post(event);
    }
    @Override
    public void onInit() {
        // Runs only in local mode with a live service: it reports the start of authorisation and
        // sends action_start_auth synchronously.
        if (isLocal && musicService != null) {
            DataCollectUtils.reportLocalMusicStartAuthEvent();
            executeAction("action_start_auth", null, false);
        }
    }

    /**
     * Does not contact the service. The new value is first compared on the next getter call or
     * list-changed event.
     */
    public void setLocalMode(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public void bindMusicService() {
        LogUtils.info("IMusicController", "bindMusicService , isBind: " + isBound + ", mService: " + musicService);
        if (!isBound) {
            Intent intent = new Intent();
            intent.setClassName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService");
            // bindService's return value only says whether the bind was accepted.
            // onServiceConnected sets isBound true again and onServiceDisconnected sets it false.
            isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.info("IMusicController", "end Bind -> isBind: " + isBound + " mService: " + musicService);
            if (!isBound) {
                LogUtils.warn("IMusicController", "bind failed.");
                // A rejected bind is reported to the callback; musicService stays null, so later
                // public calls keep retrying the bind.
                if(callback!=null){
                    callback.onBindFailed();
                }
            }
        }
    }

    @Override
    public void unbindMusicService() {
        LogUtils.warn("IMusicController", "unbindMusicService  isBind = " + isBound);
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.error("IMusicController", "error = " + e.toString());
        }
    }
    private void setMaskForMusicType(int music_type) {
        // Chooses supportEvent from the mapped music type: 2 gives 0xF97, 3 gives 0xF7F, 4 gives
        // 0xF2F, and any other value, including 1, restores 0xFFF.
        switch (music_type) {
            case 2:
                supportEvent = 0xF97;
                break;
            case 3:
                supportEvent = 0xF7F;
                break;
            case 4:
                supportEvent = 0xF2F;
                break;
            default:
                supportEvent = 0xFFF;
                break;
        }
    }

    /**
     * Resets musicTag to 0 and then takes the first non-null tag bean whose id is in one of the
     * five lists; later beans are ignored. For example, beans with ids 7 then 12, where only "12"
     * is in relaxedTags, give musicTag 2. A null or empty list leaves musicTag at 0.
     */
    private void updateMusicTag(List<MusicSongTagBean> musicSongTagBeans) {
        int lastMusicTag = musicTag;
        musicTag = 0;
        if (CollectionUtils.isCollectionNotEmpty(musicSongTagBeans)) {
            for (MusicSongTagBean tagBean : musicSongTagBeans) {
                if(tagBean == null) {
                    continue;
                }
                int tmpTag = findTagForId(tagBean.getId());
                if(tmpTag != 0) {
                    musicTag = tmpTag;
                    break;
                }
            }
        }

        LogUtils.warn("IMusicController", "setMusicTag:lastMusicTag=" + lastMusicTag + ",musicTag=" + musicTag);
        // Posts when the tag changed or musicId differs from the last posted id. lastMusicId
        // starts empty, so the first parsed song always posts. The same song and the same tag post
        // nothing.
        if (lastMusicTag != musicTag || (lastMusicId != null && musicId != null && !lastMusicId.equals(musicId))) {
            LogUtils.warn("IMusicController", "tag:" + musicTag);
            lastMusicId = musicId;
            MainThreadUtils.runOnMainThread(()->postMusicTagChanged());
        }
    }

    private static void postMusicTagChanged() {
        MusicTagChangeEvent event = new MusicTagChangeEvent();
        EventBus.getDefault().post(event);
    }
    /**
     * Resource arrays hold strings, so the int id is compared in decimal string form. Returns 1
     * for warmTags, 2 for relaxedTags, 3 for stickyTags, 4 for clamTags, 5 for oldFashionTags, and
     * 0 for no match.
     */
    private int findTagForId(int tagId) {
        if(warmTags.contains(Integer.toString(tagId))) {
            return 1;
        }else if(relaxedTags.contains(Integer.toString(tagId))) {
            return 2;
        }else if(stickyTags.contains(Integer.toString(tagId))) {
            return 3;
        }else if(clamTags.contains(Integer.toString(tagId))) {
            return 4;
        }else if(oldFashionTags.contains(Integer.toString(tagId))) {
            return 5;
        }
        return 0;
    }
    /**
     * Called only from EventForwarder. It updates cached fields directly and wraps each EventBus
     * post in runOnMainThread. Most cases read extra without a null check, so an exception from a
     * missing bundle is caught and logged by the forwarder. Event names without a case are
     * ignored.
     */
    private void dispatchEvent(String event, Bundle extra) throws RemoteException {
        LogUtils.warn("IMusicController", "onEvent event = " + event + ", extra = " + extra);
        switch (event) {
            case "API_EVENT_PLAY_STATE_CHANGED":
                // 3 means playing and 0 means not playing; isPlaying and checkPlayStateOnConnect
                // test for 3.
                if(extra.getBoolean("isplaying")){
                    playState = 3;
                }else{
                    playState = 0;
                }
                MainThreadUtils.runOnMainThread(()->postStateChangedEvent());
                break;
            case "API_EVENT_PLAY_SONG_CHANGED":
                currentSongJson = extra.getString("song");
                parseSongJson(currentSongJson);

                // Removing any pending what=1 message first means a quick run of song changes ends
                // in a single play-state refresh 100 ms after the last one.
                if (handler != null) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }

                MainThreadUtils.runOnMainThread(()->postSongInfoChangedEvent());
                // The event's extra already holds the "song" key, so it is passed on unchanged as
                // the favorite query.
                executeAction("get_is_favorite", extra, false);
                break;
            case "API_EVENT_PLAY_LIST_CHANGED":
                // Only a mismatch between isShuffleOn() and isLocal is posted; isLocal itself is
                // not updated.
                boolean hasLocal = musicService.isShuffleOn();
                if (isLocal != hasLocal) {
                    MainThreadUtils.runOnMainThread(()->postLocalChangeNotice(hasLocal));
                }

                break;
            case "API_EVENT_PLAY_MODE_CHANGED":
                // Repeat value 1 becomes loopMode 2, 2 becomes 3, and anything else, such as 0 or
                // 3, becomes 1. handleRequestResult applies the same mapping and switchLoopMode
                // the reverse one.
                int repeatModeValue = extra.getInt("repeatmode");
                if (repeatModeValue == 1) {
                    loopMode = 2;
                } else if (repeatModeValue == 2) {
                    loopMode = 3;
                } else {
                    loopMode = 1;
                }
                MainThreadUtils.runOnMainThread(()->postLoopModeChanged());
                break;
            case "API_EVENT_SONG_FAVORITE_STATE_CHANGED":
                // The event's own extra is not read. The cached song JSON is sent instead, so the
                // query always targets the song last parsed.
                Bundle request = new Bundle();
                request.putString("song", currentSongJson);
                executeAction("get_is_favorite", request, false);
                break;
            case "API_EVENT_PLAY_LIST_EMPTY":
                if(callback != null) {
                    Bundle eventBundle = new Bundle();
                    // Reported as a play error without a toast, unlike the empty-ids case in
                    // setFavorite, which shows one.
                    eventBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                    eventBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", false);
                    callback.onEvent("EVENT_PLAY_ERROR", eventBundle);
                }
                break;
            case "API_EVENT_FIRST_ENTER_MUSIC":
                MainThreadUtils.runOnMainThread(()->handleFirstEnterMusic());
                break;
            case "API_EVENT_CURRENT_IMG_LOADED":
                // A missing "img_path" key yields null, which is passed to ImageUpdateEvent as is.
                String imgPath = extra.getString("img_path");
                MainThreadUtils.runOnMainThread(()->postImageUpdated(imgPath));
                break;
            case "API_EVENT_CURRENT_LRC_LOADED":
                LogUtils.warn("IMusicController", "API_EVENT_CURRENT_LRC_LOADED");
                String lrc = extra.getString("lrc");
                // These locals shadow the fields. The logic id comes from the event's own ids,
                // which default to empty, and not from the cached songId and trackId.
                String songId = extra.getString("song_id", "");
                String trackId = extra.getString("song_track_id", "");
                MainThreadUtils.runOnMainThread(()->postLrcLoaded(lrc, songId, trackId));
                break;
        }
    }
    private static void postSongInfoChangedEvent() {
        SongInfoChangeEvent event = new SongInfoChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postStateChangedEvent() {
        StateChangeEvent event = new StateChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postLocalChangeNotice(boolean hasLocal) {
        IMusicLocalChangeEvent isLocal = new IMusicLocalChangeEvent(hasLocal);
        EventBus.getDefault().post(isLocal);
    }
    private static void postImageUpdated(String imgPath) {
        ImageUpdateEvent event = new ImageUpdateEvent(imgPath);
        EventBus.getDefault().post(event);
    }
    private void postLrcLoaded(String lrc, String songId, String trackId) {
        // Same "songId|trackId" format as musicId, so subscribers can compare a lyric with the
        // current song.
        String logicId = buildLogicMusicId("lrc loaded", songId, trackId);
        LrcUpdateEvent event = new LrcUpdateEvent(lrc, logicId);
        EventBus.getDefault().post(event);
    }
    private static void postLoopModeChanged() {
        LoopModeChangeEvent event = new LoopModeChangeEvent();
        EventBus.getDefault().post(event);
    }
    private void handleFirstEnterMusic() {
        // Called on the main thread. It hides the music card and, when AppUtils2.isKeyguardLocked3
        // reports a locked keyguard, asks for dismissal through a broadcast.
        MainApplication.getInstance().hideMusicCard();
        if(AppUtils2.isKeyguardLocked3(context)) {
            AppUtils.sendDismissKeyguardBroadcast(context);
        }
    }
    /**
     * The forwarder holds the controller weakly, so a registration left in the remote service does
     * not keep a released controller reachable; once it is collected, events are dropped. Every
     * exception from dispatchEvent is logged and swallowed, so none goes back to the service.
     */
    private static class EventForwarder extends IStringListCallback.Stub {

        final WeakReference<MusicController> controllerRef;

        EventForwarder(MusicController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override public void onEvent(String event, Bundle extra) {
            MusicController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            try {
                controller.dispatchEvent(event, extra);
            } catch (Exception ignore) {
                LogUtils.warn("IMusicController", "onEvent exception:event=" + event + ", exception=", ignore);
            }
        }
    };

    /**
     * A single instance per controller, so registration and unregistration pass the same binder
     * object.
     */
    private final EventForwarder eventForwarder = new EventForwarder(this);

    private void registerEventListeners() {
        try {
            // Clearing first keeps reconnects from adding duplicate names. All nine names and the
            // forwarder are then passed to musicService.queryByIds in one call.
            eventNames.clear();
            eventNames.add("API_EVENT_PLAY_STATE_CHANGED");
            eventNames.add("API_EVENT_PLAY_SONG_CHANGED");
            eventNames.add("API_EVENT_PLAY_LIST_CHANGED");
            eventNames.add("API_EVENT_CURRENT_IMG_LOADED");
            eventNames.add("API_EVENT_CURRENT_LRC_LOADED");
            eventNames.add("API_EVENT_PLAY_MODE_CHANGED");
            eventNames.add("API_EVENT_SONG_FAVORITE_STATE_CHANGED");
            eventNames.add("API_EVENT_PLAY_LIST_EMPTY");
            eventNames.add("API_EVENT_FIRST_ENTER_MUSIC");
            musicService.queryByIds(eventNames, eventForwarder);
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "registerEventListener error = ", e);
        }
    }

    private void unregisterEventListeners() {
        try {
            // Uses the list and forwarder from the last registration. With musicService null, the
            // exception is caught and logged.
            musicService.fetchInfo(eventNames, eventForwarder);
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "unregisterEventListener error = ", e);
        }
    }

    /**
     * Parses the song JSON with Gson into MixSongBean and fills songId, trackId, musicId,
     * trackName and artistName. A change of mapped music type adjusts loopMode and supportEvent.
     * Every parsed song then refreshes the tag, synchronously fetches the current and total times,
     * and starts the cover load. Null input changes nothing. A parse failure clears only songId
     * and trackId, leaving musicId and the names from the previous song.
     */
    private void parseSongJson(String dataJson) {
        if (dataJson == null) {
            return;
        }
        try {
            LogUtils.warn("IMusicController", "dataJson:" + dataJson);
            MixSongBean song = new Gson().fromJson(dataJson, MixSongBean.class);
            songId = song.getId();
            trackId = song.getTrackId();
            // For example, id "42" with track id "-1" gives musicId "42|".
            musicId = buildLogicMusicId("dealWithSongData", songId, trackId);
            trackName = song.getTrackName();
            artistName = song.getArtistName();
            int music_type = mapMusicType(song.getMusicType());
            if (musicType != music_type) {
                // Mapped types 4 and 2 force loopMode 1 locally without asking the service; other
                // types fetch the real mode with get_repeat_mode. For example, origin 1003 maps to
                // 4, so loopMode becomes 1 and a LoopModeChangeEvent is posted.
                if(music_type == 4 || music_type == 2) {
                    loopMode = 1;
                    MainThreadUtils.runOnMainThread(()->postLoopModeOnAutoPlay());
                } else {
                    executeAction("get_repeat_mode", null, false);
                }
                setMaskForMusicType(music_type);
                // Storing the type after the mask means this block runs once per type change, not
                // once per song.
                musicType = music_type;
            }
            updateMusicTag(song.getTagInfo());
            LogUtils.warn("IMusicController", "musicId:" + musicId + "trackName:" + trackName + "artistName:" + artistName + ", songBean:" + song.toString() + "musicType:" + musicType);
            // Both requests are synchronous, so position and duration are updated before the cover
            // load starts.
            executeAction("get_current_time", null, false);
            executeAction("get_total_time", null, false);
            BitmapUtils.loadCover(context, song.getSmallImg(), artistName, trackName);
        } catch (Exception e) {
            LogUtils.error("IMusicController", "e = " + e);
            songId = "";
            trackId = "";
        }
    }
    private static void postLoopModeOnAutoPlay() {
        LoopModeChangeEvent event = new LoopModeChangeEvent();
        EventBus.getDefault().post(event);
    }
    /**
     * Synchronous calls use requestExtras and pass any non-null result to handleRequestResult
     * whatever its code. Asynchronous calls use registerCallback, and only code 0 reaches
     * handleRequestResult. Both paths report the result code, or -10000 when the result is null.
     * Exceptions, including one from a null musicService at call time, are logged and never reach
     * the caller.
     */
    private void executeAction(final String action, final Bundle bundle, Boolean asynchronous) {
        LogUtils.warn("IMusicController", "execute:action = " + action + ", params = " + bundle);
        Bundle result = null;
        try {
            if (asynchronous) {
                musicService.registerCallback(action, bundle, new IMusicCallback.Stub() {
                    @Override public void onResult(Bundle callbackBundle) throws RemoteException {
                        // A null async result is reported as -10000 and goes no further.
                        if (callbackBundle == null) {
                            DataCollectUtils.reportMusicActionResultEvent(packageName, action,
                                    -10000, packageVersion);
                            return;
                        }
                        int resultCode = callbackBundle.getInt("code");
                        LogUtils.warn("IMusicController", "execute async:resultCode = " + resultCode);
                        DataCollectUtils.reportMusicActionResultEvent(packageName, action, resultCode, packageVersion);
                        if (resultCode == 0) {
                            handleRequestResult(action, bundle, callbackBundle);
                        } else {
                            // Code -1 raises EVENT_APP_NOT_INIT and code 7 raises EVENT_NOT_LOGIN,
                            // both with a toast. Other non-zero codes raise nothing.
                            if (callbackBundle.getInt("code") == -1) {
                                if(callback!=null){
                                    Bundle eventBundle = new Bundle();
                                    eventBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                                    eventBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                                    callback.onEvent("EVENT_APP_NOT_INIT", eventBundle);
                                }
                            } else if(callbackBundle.getInt("code") == 7) {
                                if(callback!=null){
                                    Bundle eventBundle = new Bundle();
                                    eventBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                                    eventBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                                    callback.onEvent("EVENT_NOT_LOGIN", eventBundle);
                                }
                            }
                            // A failed favorite toggle is reported using the state that was
                            // requested, so "like" means the attempt to set favorite failed.
                            if("action_favorite".equals(action) && bundle != null) {
                                DataCollectUtils.reportMusicPanelFavoriteResultEvent(bundle.getBoolean("isFavorite") ? "like" : "unlike", "fail");
                            }
                        }
                    }
                });
            } else {
                // The sync path can nest: handleRequestResult may call executeAction again, as in
                // get_song_info leading to get_lrc_path and get_is_favorite, all on the same
                // thread.
                result = musicService.requestExtras(action, bundle);
                if (result == null) {
                    DataCollectUtils.reportMusicActionResultEvent(packageName, action,
                            -10000, packageVersion);
                    return;
                }
                int resultCode = result.getInt("code");
                LogUtils.warn("IMusicController", "execute:resultCode = " + resultCode);
                DataCollectUtils.reportMusicActionResultEvent(packageName, action, resultCode, packageVersion);
                handleRequestResult(action, bundle, result);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "e = " + e);
        }
    }

    /**
     * Handle the result of the request.
     *
     * @param action the action
     * @param bundle the request bundle
     * @param resultBundle the result bundle
     */
    private void handleRequestResult(String action, final Bundle bundle, Bundle resultBundle) {
        LogUtils.warn("IMusicController", "handleRequestResult action = " + action + ", resultBundle = " + resultBundle);
        // A null result stops here. Otherwise each action reads "data" or "code" from the result,
        // updates cached fields, and some cases chain further synchronous requests.
        if (resultBundle == null) {
            return;
        }
        int resultCode = -1;
        switch (action) {
            case "get_total_time":
                // Both times are stored from "data" as longs, with 0 when the key is absent, and
                // no event is posted for them.
                duration = resultBundle.getLong("data");
                break;
            case "get_current_time":
                position = resultBundle.getLong("data");
                break;
            case "get_is_playing":
                boolean isPlaying;
                isPlaying = resultBundle.getBoolean("data");
                if(isPlaying){
                    playState = 3;
                }else{
                    playState = 0;
                }
                break;
            case "get_repeat_mode":
                int repeatModeValue = resultBundle.getInt("data");
                if (repeatModeValue == 1) {
                    loopMode = 2;
                } else if (repeatModeValue == 2) {
                    loopMode = 3;
                } else {
                    loopMode = 1;
                }
                // The loop-mode event is posted for every get_repeat_mode result, even when the
                // mapped value is unchanged.
                MainThreadUtils.runOnMainThread(()->postLoopModeOnResult());
                break;
            case "action_set_repeat_mode":
                // After a set, the mode is read back, so loopMode and the posted event follow what
                // the service returns rather than the local value chosen in switchLoopMode.
                executeAction("get_repeat_mode", null, false);
                break;
            // These actions need nothing beyond the result-code report done in executeAction.
            case "action_play":
            case "action_pause":
            case "action_seek_position":
            case "get_is_local":
                break;
            case "action_play_online":
                // The four play actions act only on code -1, raising EVENT_APP_NOT_INIT with no
                // extras. These are sent synchronously, so other failure codes arrive here and are
                // ignored.
                resultCode = resultBundle.getInt("code");
                if (resultCode == -1 && callback!=null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case "action_play_local":
                resultCode = resultBundle.getInt("code");
                if (resultCode == -1 && callback!=null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case "action_play_next_mix":
                resultCode = resultBundle.getInt("code");
                if (resultCode == -1 && callback!=null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case "action_play_prev_mix":
                resultCode = resultBundle.getInt("code");
                if (resultCode == -1 && callback!=null) {
                    callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                break;
            case "get_song_info":
                // After parsing, the lyric path and favorite state are fetched synchronously,
                // nesting two more requests inside this one.
                currentSongJson = resultBundle.getString("data");
                parseSongJson(currentSongJson);
                requestLyric();
                Bundle extra = new Bundle();
                extra.putString("song", currentSongJson);
                executeAction("get_is_favorite", extra, false);
                break;
            case "get_music_list":
                // 列表加载完成的操作
                MusicData.MusicList musicList = new MusicData.MusicList();
                // bundle is the original request and is read without a null check. listType 1, 2
                // or 3 is copied; any other value skips setListType.
                int listType = bundle.getInt("listType");
                switch (listType) {
                    case 1:
                        musicList.setListType(1);
                        break;
                    case 2:
                        musicList.setListType(2);
                        break;
                    case 3:
                        musicList.setListType(3);
                        break;
                }
                musicList.setPageIndex(bundle.getInt("page"));
                ArrayList<MusicData.Song> songs = parseSongList(resultBundle);
                musicList.setSongList(songs);
                musicList.setHasMore(resultBundle.getBoolean("has_next_page"));
                SongListGotEvent songListEvent = new SongListGotEvent();
                songListEvent.setMusicList(musicList);
                // Example: the first result is page 0 with no songs, so it is not posted and the
                // same request is resent as a what=3 message after 5000 ms. Without a handler it
                // is posted anyway. firstListLoad is cleared on both paths, so there is at most
                // one retry.
                if(firstListLoad && CollectionUtils.isCollectionEmpty(musicList.getSongList()) && musicList.getPageIndex() == 0) {
                    firstListLoad = false;
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = bundle;
                        handler.sendMessageDelayed(msg, 5000L);
                    } else {
                        MainThreadUtils.runOnMainThread(()->postSongListGotDelayed(songListEvent));
                    }
                } else {
                    firstListLoad = false;
                    MainThreadUtils.runOnMainThread(()->postSongListGot(songListEvent));
                }
                break;
            case "get_lrc_path":
                String lrcPath = resultBundle.getString("data");
                // The lyric path is tagged with the ids the service returned alongside it, with
                // empty defaults, and not with the cached song ids.
                String songId = resultBundle.getString("song_id", "");
                String trackId = resultBundle.getString("song_track_id", "");
                MainThreadUtils.runOnMainThread(()->postLrcPathLoaded(lrcPath, songId, trackId));
                break;
            case "action_favorite":
                // The new state comes from the request, as the result carries nothing read here.
                // action_favorite is sent asynchronously, so this branch runs only for code 0.
                if(bundle != null) {
                    favorite = bundle.getBoolean("isFavorite");
                    String reportAction = favorite ? "like" : "unlike";
                    DataCollectUtils.reportMusicPanelFavoriteResultEvent(reportAction, "suc");
                    MainThreadUtils.runOnMainThread(()->postFavoriteChangedOnAction());
                }
                break;
            case "get_is_favorite":
                resultCode = resultBundle.getInt("code");
                // Code 7 forces favorite to false and raises EVENT_NOT_LOGIN with a toast. Any
                // other code reads "data", which is false when absent. The favorite event is
                // posted in both cases.
                if(resultCode == 7) {
                    favorite = false;
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                    eventBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    callback.onEvent("EVENT_NOT_LOGIN", eventBundle);
                } else {
                    favorite = resultBundle.getBoolean("data");
                }
                MainThreadUtils.runOnMainThread(()->postFavoriteChangedOnQuery());
                break;
            case "is_new_user":
                LogUtils.warn("IMusicController", "IS_NEW_USER resultBundle:" + resultBundle.toString());
                int vipState = resultBundle.getInt("vip_state", 0);
                // Only vip_state 1 acts; vipState is set to 1 and VipStateEvent is posted. Any
                // other value, including a missing key, leaves vipState unchanged.
                boolean isNewUser = (vipState == 1);
                LogUtils.warn("IMusicController", "imusic isNewUser:" + isNewUser);
                if(isNewUser) {
                    this.vipState = 1;
                    MainThreadUtils.runOnMainThread(()->postVipState());
                }
                break;
            default:
                break;
        }
    }
    private static void postFavoriteChangedOnAction() {
        FavoriteStateChangeEvent event = new FavoriteStateChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postFavoriteChangedOnQuery() {
        FavoriteStateChangeEvent event = new FavoriteStateChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postLoopModeOnResult() {
        LoopModeChangeEvent event = new LoopModeChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postSongListGot(SongListGotEvent event) {
        EventBus.getDefault().post(event);
    }
    private static void postSongListGotDelayed(SongListGotEvent event) {
        EventBus.getDefault().post(event);
    }
    private void postLrcPathLoaded(String lrcPath, String songId, String trackId) {
        String logicId = buildLogicMusicId("GET_LRC_PATH", songId, trackId);
        LrcUpdateEvent event = new LrcUpdateEvent(lrcPath, logicId);
        EventBus.getDefault().post(event);
    }
    private void postVipState() {
        EventBus.getDefault().post(new VipStateEvent(vipState));
    }
    /**
     * Deserialises the "data" JSON array through a TypeToken and turns each MixSongBean into a
     * MusicData.Song with a "songId|trackId" id and the names copied. A null "data" string makes
     * Gson return null, which gives an empty list.
     */
    private ArrayList<MusicData.Song> parseSongList(Bundle extra) {
        ArrayList<MusicData.Song> list = new ArrayList<>();
        String dataJson = extra.getString("data");

        Gson mGson = new Gson();
        List<MixSongBean> songList = mGson.fromJson(dataJson, new TypeToken<List<MixSongBean>>() {
        }.getType());
        if (songList != null) {
            for (MixSongBean song : songList) {
                MusicData.Song songBean = new MusicData.Song();
                String musicId = buildLogicMusicId("parse list", song.getId(), song.getTrackId());
                songBean.setMusicId(musicId);
                songBean.setTrackName(song.getTrackName());
                songBean.setArtistName(song.getArtistName());
                list.add(songBean);
            }
        }
        return list;
    }
    /**
     * Without a service this only starts a bind and nothing plays. With a service, isLocal picks
     * action_play_local or action_play_online, both sent with from=0.
     */
    @Override
    public void play() {
        LogUtils.info("IMusicController", "play  mService = " + musicService);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle request = new Bundle();
                request.putInt("from", 0);
                if (isLocal) { // 本地播放
                    executeAction("action_play_local", request, false);
                } else { //在线播放
                    executeAction("action_play_online", request, false);
                }
            }
        } catch (Exception e) {
            LogUtils.error("IMusicController", "error = " + e.toString());
        }
    }
    @Override
    public void pause() {
        LogUtils.info("IMusicController", "pause  mService = " + musicService);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                executeAction("action_pause", null, false);
            }
        } catch (Exception e) {
            LogUtils.error("IMusicController", "error = " + e.toString());
        }
    }
    @Override
    public void playNext() {
        LogUtils.info("IMusicController", "playNext  mService = " + musicService);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                // source is 0 in local mode and 1 otherwise; the same request shape is used by
                // playPrevious.
                Bundle request = new Bundle();
                request.putInt("from", 0);
                request.putInt("source", isLocal ? 0 : 1);
                executeAction("action_play_next_mix", request, false);
            }
        } catch (Exception e) {
            LogUtils.error("IMusicController", "error = " + e.toString());
        }
    }
    @Override
    public void playPrevious() {
        LogUtils.info("IMusicController", "playPrev  mService = " + musicService);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle request = new Bundle();
                request.putInt("from", 0);
                request.putInt("source", isLocal ? 0 : 1);
                executeAction("action_play_prev_mix", request, false);
            }
        } catch (Exception e) {
            LogUtils.error("IMusicController", "error = " + e.toString());
        }
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if (musicService != null) {
                executeAction("get_is_playing", null, false);
                playing = playState == 3;
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "isPlaying", e);
        }
        return playing;
    }

    @Override
    public int getPlayState() {
        try {
            if (musicService != null) {
                boolean hasLocal = musicService.isShuffleOn();
                if (isLocal != hasLocal) {
                    LogUtils.warn("IMusicController", "check trackname list not match.");
                    return 0;
                }
                executeAction("get_is_playing", null, false);
                return playState;
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getPlayState", e);
        }
        return -1;
    }
    @Override
    public String getTrackName() {
        try {
            if (musicService != null) {
                boolean hasLocal = musicService.isShuffleOn();
                if (isLocal != hasLocal) {
                    LogUtils.warn("IMusicController", "check trackname list not match.");
                    return "";
                }
                String temp = musicService.getTitle();
                trackName = temp;
                return temp;
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getTrackName", e);
        }
        return null;
    }
    @Override
    public String getArtistName() {
        try {
            if (musicService != null) {
                boolean hasLocal = musicService.isShuffleOn();
                if(isLocal != hasLocal) {
                    LogUtils.warn("IMusicController", "check artistname list not match.");
                    return "";
                }
                String temp = musicService.getArtist();
                artistName = temp;
                return temp;
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getArtistName", e);
        }
        return null;
    }
    @Override
    public long getPosition() {
        try {
            if (musicService != null) {
                return musicService.getElapsedTime();
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getPosition", e);
        }
        return -1L;
    }
    @Override
    public long getDuration() {
        try {
            if (musicService != null) {
                return musicService.getRemainingTime();
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getDuration", e);
        }
        return -1L;
    }
    @Override
    public void seekTo(long position) {
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                musicService.getOffsetForId(position);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "seekPos", e);
        }
    }
    @Override
    public void setFavorite(boolean favorite) {
        LogUtils.warn("IMusicController", "setFavorite favorite = " + favorite);
        if (this.favorite == favorite) {
            MainThreadUtils.runOnMainThread(()->postFavoriteSetNotify());
            return;
        }
        if (TextUtils.isEmpty(songId) && TextUtils.isEmpty(trackId)) {
            LogUtils.warn("IMusicController", "setFavorite param is null");
            this.favorite = false;
            MainThreadUtils.runOnMainThread(()->postFavoriteSetFailed());
            if(callback != null) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                eventBundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                callback.onEvent("EVENT_PLAY_ERROR", eventBundle);
            }
            return;
        }
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                bundle.putString("song_id", songId);
                bundle.putString("song_track_id", trackId);
                bundle.putBoolean("isFavorite", favorite);
                executeAction("action_favorite", bundle, true);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "setFavorite", e);
        }
    }
    private static void postFavoriteSetNotify() {
        FavoriteStateChangeEvent event = new FavoriteStateChangeEvent();
        EventBus.getDefault().post(event);
    }
    private static void postFavoriteSetFailed() {
        FavoriteStateChangeEvent event = new FavoriteStateChangeEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void switchLoopMode() {
        // loopMode is changed locally before the request, then the action_set_repeat_mode result
        // reads the service's value back and replaces it.
        LogUtils.warn("IMusicController", "switchLoopMode loopMode = " + loopMode);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                if(musicType == 2) { //只在两种循环模式之间切换
                    LogUtils.warn("IMusicController", "loopMode:" + loopMode);
                    // Toggles between loopMode 2 (repeatmode 1) and 1 (repeatmode 3). repeatmode 3
                    // reads back as loopMode 1 under the mapping in handleRequestResult.
                    if(loopMode != 2) {
                        loopMode = 2;
                        bundle.putInt("repeatmode", 1);
                    } else {
                        loopMode = 1;
                        bundle.putInt("repeatmode", 3);
                    }
                } else {
                    // Cycles 1→2→3→1, sending repeatmode 1, 2 and 0 respectively; any unknown
                    // loopMode goes to 2.
                    switch (loopMode) {
                        case 1:
                            loopMode = 2;
                            bundle.putInt("repeatmode", 1);
                            break;
                        case 2:
                            loopMode = 3;
                            bundle.putInt("repeatmode", 2);
                            break;
                        case 3:
                            loopMode = 1;
                            bundle.putInt("repeatmode", 0);
                            break;
                        default:
                            loopMode = 2;
                            bundle.putInt("repeatmode", 1);
                            break;
                    }
                }
                executeAction("action_set_repeat_mode", bundle, false);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "switchLoopMode", e);
        }
    }
    @Override
    public void playSongAt(int listType, int index) {
        LogUtils.warn("IMusicController", "playMusicId listType = " + listType + ", musicIndex = " + index);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                switch (listType) {
                    case 2:
                        bundle.putInt("listType", 2);
                        break;
                    case 3:
                        bundle.putInt("listType", 3);
                        break;
                    default:
                        bundle.putInt("listType", 1);
                        break;
                }
                bundle.putInt("position", index);
                executeAction("action_play_list", bundle, true);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "playMusicId", e);
        }
    }
    @Override
    public void getCurrentList(int pageIndex) {
        LogUtils.warn("IMusicController", "getCurrentList pageIndex = " + pageIndex);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 1);
                bundle.putInt("page", pageIndex);
                executeAction("get_music_list", bundle, true);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getCurrentList", e);
        }
    }
    @Override
    public void getFavoriteList(int pageIndex) {
        LogUtils.warn("IMusicController", "getFavoriteList pageIndex = " + pageIndex);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 2);
                bundle.putInt("page", pageIndex);
                bundle.putBoolean("is_get_favor_local_song", isLocal);
                executeAction("get_music_list", bundle, true);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getFavoriteList", e);
        }
    }
    @Override
    public void getLocalList(int pageIndex) {
        LogUtils.warn("IMusicController", "getLocalList pageIndex = " + pageIndex);
        try {
            if (musicService == null) {
                bindMusicService();
            }
            if (musicService != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 3);
                bundle.putInt("page", pageIndex);
                executeAction("get_music_list", bundle, true);
            }
        } catch (Exception e) {
            LogUtils.warn("IMusicController", "getLocalList", e);
        }
    }

    @Override
    public void requestLyric() {
        executeAction("get_lrc_path", null, false);
    }
    @Override
    public void release() {
        unbindMusicService();
        unregisterEventListeners();
        if(this.handler!=null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.callback = null;
        if(this.context != null) {
            this.context = null;
        }
    }
    private String buildLogicMusicId(String from, String songId, String trackId) {
        // Joins the ids as "songId|trackId". null becomes empty and a trackId of "-1" is dropped.
        // For example, "42" and "-1" give "42|", while null and "7" give "|7". from is only used
        // in the log.
        String songIdSafe = songId != null?songId:"";
        String trackIdSafe = (trackId != null &&!"-1".equals(trackId))?trackId:"";
        String logicMusicId = songIdSafe + "|" + trackIdSafe;
        LogUtils.warn("IMusicController", "from=" + from + ", getLogicMusicId:logicMusicId=" + logicMusicId);
        return logicMusicId;
    }
    private int mapMusicType(int origin) {
        // Service type 1003 maps to 4, 1004 to 2, 1005 and 1006 to 3, and anything else to 1.
        // musicType only ever holds these mapped values.
        int result = 1;
        switch (origin) {
            case 1003:
                result = 4;
                break;
            case 1004:
                result = 2;
                break;
            case 1005:
            case 1006:
                result = 3;
                break;
        }
        return result;
    }
}
