/*
 * Follows one player package through the system MediaSessionManager instead of binding to a
 * service, mirroring its session into the inherited playback fields and posting EventBus events on
 * the main thread. The constructor calls onInit, which finds the package's controller, registers
 * the callbacks, and starts listening for active-session changes; each matching change schedules
 * message 2 to re-attach. play() sends either a transport play or a media-key event through
 * reflection, then schedules message 1. After five seconds, that message confirms playback or
 * falls back to an error toast or dialog, chosen by static timestamps that every instance shares.
 * Several steps carry special cases for specific package names.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.List;

public class MediaSessionController extends MusicController2 {
    private static final String TAG = "CorporationMsController";
    /**
     * Static, so the timestamp is shared by every instance. isWithinThrottle sets it and
     * resetTimestamps clears it to zero.
     */
    public static long lastCommandTime = 0;
    /**
     * Marks the start of the current 10-second window; it only moves when a fallback falls outside
     * the previous window.
     */
    private static long previousCommandTime = 0;
    private MediaSessionManager sessionManager;
    private MediaController mediaController;
    /**
     * Kept so that registerSessionListener can remove the previous listener and release can
     * unregister it.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;

    private MediaController.Callback mediaControllerCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            LogUtils.d(TAG, "onMetadataChanged:");
            handleMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // For "tv.danmaku.bili", metadata is read again on every playback-state change in
            // addition to onMetadataChanged; this read assumes mediaController is not null.
            switch (packageName) {
                case "tv.danmaku.bili":
                    handleMetadataChanged(mediaController.getMetadata());
                    break;
                default:
                    break;
            }
            // A null state is ignored.
            if (state == null) {
                return;
            }
            int currentPlayState = state.getState();
            // Actions are re-read on each change, so supportEvent follows whether the player
            // currently allows seeking.
            updateActions(state.getActions());
            LogUtils.d(TAG, "currentPlayState:" + currentPlayState + "playState:" + playState);
            // buffering counts as playing, except for qtradio
            if (currentPlayState == PlaybackState.STATE_PLAYING
                    || (currentPlayState == PlaybackState.STATE_BUFFERING
                    && !"fm.qingting.qtradio".equals(packageName))) {
                if (handler != null) {
                    // Confirmed playback cancels the pending message-1 check and clears the
                    // throttle timestamps, so a later failure starts a new 10-second window.
                    handler.removeMessages(1);
                    resetTimestamps();
                }
                if (playState != PlaybackState.STATE_PLAYING) {
                    playState = PlaybackState.STATE_PLAYING;
                    MainThreadUtils.runOnMainThread(() ->
                        EventBus.getDefault().post(new StateChangeEvent()));
                }
            } else {
                // Every other state, including buffering on qtradio, maps to STATE_NONE, and an
                // event is posted only on a change.
                if (playState != PlaybackState.STATE_NONE) {
                    playState = PlaybackState.STATE_NONE;
                    MainThreadUtils.runOnMainThread(() ->
                        EventBus.getDefault().post(new StateChangeEvent()));
                }
            }
            LogUtils.d(TAG, "onPlaybackStateChanged currentPlayState = " + currentPlayState
                + ", playState = " + playState + ", position = " + position);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            // A null Bundle is logged as "null".
            LogUtils.d(TAG, "onSessionEvent event = " + event + ", extras = " + extras);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
            LogUtils.d(TAG, " onExtrasChanged extras = " + extras);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            LogUtils.d(TAG, " session destroyed");
            // Clearing isInitialized lets a later onInit() report onConnected and
            // EVENT_APP_INIT_SUCCESS again.
            isBound = false;
            isInitialized = false;
            // With mediaController null, play() takes the media-key path and the other commands do
            // nothing until message 2 or onInit finds the session again.
            if (mediaController != null && mediaControllerCallback != null) {
                mediaController.unregisterCallback(mediaControllerCallback);
                mediaController = null;
            }
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    };

    /**
     * supportEvent starts at 7 and is later set by updateActions from the session's actions.
     */
    public MediaSessionController(Context context, String musicPackageName, ControllerCallback controllerCallback) {
        super(context);
        packageName = musicPackageName;
        packageVersion = AppUtils.getPackageVersionName(context, packageName);
        supportEvent = 7;
        setCallback(controllerCallback);
        // onInit() calls callback directly, so setCallback must run
        // before it.
        onInit();
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        LogUtils.d(TAG, "handleMessage what = " + msg.what);
        switch (msg.what) {
            case 3 :
                // playback is slow to start
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAY_ERROR_TYPE",
                    "ERROR_TYPE_PLAYSTART_SLOW");
                bundle.putString("KEY_MUSIC_NAME",
                    AppInfoUtils.getAppLabel(context, packageName));
                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                if (callback != null) {
                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                }
                break;
            case 2 :
                // re-attach to the player's current session
                if (mediaController != null) {
                    mediaController.unregisterCallback(mediaControllerCallback);
                }
                // The lookup can return null; the instance then stays without a controller until
                // the next matching session change.
                mediaController = AppUtils2.findMediaController(context, packageName);
                if (mediaController != null) {
                    mediaController.registerCallback(mediaControllerCallback);
                    // Registering first and then refreshing means the current values are read once
                    // and later changes arrive through the callback.
                    refreshSession();
                }
                break;
            case 1 :
                // check whether playback has started
                if (mediaController != null) {
                    PlaybackState playbackState = mediaController.getPlaybackState();
                    LogUtils.d(TAG, "playbackState:" + playbackState);
                    if (playbackState != null) {
                        int state = playbackState.getState();
                        // Uses the same playing rule as onPlaybackStateChanged, where qtradio
                        // buffering does not count.
                        if (state == PlaybackState.STATE_PLAYING
                                || (state == PlaybackState.STATE_BUFFERING
                                && !"fm.qingting.qtradio".equals(packageName))) {
                            // If playState is already STATE_PLAYING, nothing is reset or posted.
                            if (playState != PlaybackState.STATE_PLAYING) {
                                resetTimestamps();
                                playState = PlaybackState.STATE_PLAYING;
                                MainThreadUtils.runOnMainThread(() ->
                                    EventBus.getDefault().post(new StateChangeEvent()));
                            }
                        } else {
                            // Not playing, no state, or no controller all end in playFallback.
                            playFallback();
                        }
                    } else {
                        playFallback();
                    }
                } else {
                    playFallback();
                }
                break;
            case 4 :
                // Sends the second play key event that play() schedules two seconds later for
                // "cn.kuwo.player".
                sendPlayKeyEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses between the dialog and the toast using isWithinThrottle. Example: a first failure at
     * time T, with previousCommandTime at 0, falls outside the window and gives a toast, moving
     * previousCommandTime to T. A second failure at T+4000 falls inside and shows the dialog, then
     * resets the timestamps, so a third failure gets a toast again.
     */
    private void playFallback() {
        if (isWithinThrottle()) {
            // Result 2 marks the dialog path and result 1 the toast path; play() has already
            // reported 0 for the attempt.
            DataCollectUtils.reportMusicActionResultEvent(packageName, "play", 2,
                    packageVersion);
            DialogUtils.showMediaSessionErrorDialog(MainApplication.getInstance().getDisplayContext(),
                    packageName);
            resetTimestamps();
        } else {
            DataCollectUtils.reportMusicActionResultEvent(packageName, "play", 1,
                    packageVersion);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
            bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
            // Unlike handleMessage, this dereferences callback without a null check.
            callback.onEvent("EVENT_PLAY_ERROR", bundle);
        }

        // Both paths end with playState at STATE_NONE and a StateChangeEvent.
        playState = PlaybackState.STATE_NONE;
        MainThreadUtils.runOnMainThread(() ->
                EventBus.getDefault().post(new StateChangeEvent()));
    }

    @Override
    public void onInit() {
        LogUtils.d(TAG, "musicPackageName:" + packageName);
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // The listener is re-registered on every onInit() call, replacing the previous
        // one.
        registerSessionListener();
        // Null when the player has no session yet; the session listener can attach to it later
        // through message 2.
        mediaController = AppUtils2.findMediaController(context, packageName);
        // onConnected and EVENT_APP_INIT_SUCCESS are reported even when no controller was found;
        // isBound here does not imply a session.
        if (!isInitialized) {
            isBound = true;
            isInitialized = true;
            LogUtils.d(TAG, "callback:" + callback);
            callback.onConnected();
            callback.onEvent("EVENT_APP_INIT_SUCCESS", null);

        }
        if (mediaController != null) {
            mediaController.registerCallback(mediaControllerCallback);
            refreshSession();
        }
    }

    /**
     * Callers call it only after mediaController has been set. Metadata is posted at once, while
     * the state event is delayed by 500 ms. playState is assigned directly, without comparing it
     * to the old value.
     */
    private void refreshSession() {
        final MediaMetadata metadata = mediaController.getMetadata();
        LogUtils.d(TAG, "metadata" + metadata);
        if (metadata != null) {
            trackName = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            if (StringUtils.isEmpty(trackName)) {
                trackName = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            }
            artistName = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (StringUtils.isEmpty(artistName)) {
                artistName = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            }
            duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            LogUtils.d(TAG, "trackName:" + trackName + ", artistName:" + artistName + ", duration:" + duration);
            MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new SongInfoChangeEvent());
                });
        }
        final PlaybackState state = mediaController.getPlaybackState();
        if (state != null) {
            switch (state.getState()) {
                case PlaybackState.STATE_PLAYING:
                    playState = PlaybackState.STATE_PLAYING;
                    break;
                case PlaybackState.STATE_BUFFERING:
                    // qtradio buffering is treated as not playing, matching the callback and the
                    // message-1 check.
                    if ("fm.qingting.qtradio".equals(packageName)) {
                        playState = PlaybackState.STATE_NONE;
                    } else {
                        playState = PlaybackState.STATE_PLAYING;
                    }
                    break;
                default:
                    playState = PlaybackState.STATE_NONE;
                    break;
            }
            long actions = state.getActions();
            LogUtils.d(TAG, "playState:" + playState + ", actions:" + actions);
            updateActions(actions);
            MainThreadUtils.runOnMainThreadDelayed(() -> {
                    EventBus.getDefault().post(new StateChangeEvent());
                }, 500L);
        }
    }

    private void registerSessionListener() {
        // Several changes within 500 ms collapse into one re-attach, because each one removes the
        // pending message 2 before scheduling a new one.
        if (sessionsChangedListener != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
        }
        sessionsChangedListener =
                new MediaSessionManager.OnActiveSessionsChangedListener() {
                    @Override
                    public void onActiveSessionsChanged(List<MediaController> controllers) {
                        // A null or empty list is ignored; lists that do not contain the target
                        // package schedule nothing.
                        if (!CollectionUtils.isCollectionNotEmpty(controllers)) {
                            return;
                        }
                        for (MediaController controller : controllers) {
                            LogUtils.d(TAG, "packageName:" + controller.getPackageName());
                            if (packageName != null && packageName.equals(controller.getPackageName())) {
                                if (handler != null) {
                                    handler.removeMessages(2);
                                    handler.sendEmptyMessageDelayed(2, 500L);
                                }
                            }
                        }
                    }
                };
        sessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener,
                new ComponentName(context, NotificationListenerService.class));
    }

    private void updateActions(long actions) {
        // "cn.wenyu.bodian" is fixed at 7; otherwise the value is 23 when the seek action bit is
        // set and 7 when it is not.
        if ("cn.wenyu.bodian".equals(packageName)) {
            supportEvent = 7;
        } else {
            boolean isSupportSeek = supportsSeek(actions);
            LogUtils.d(TAG, "isSupportSeek:" + isSupportSeek + ", actions:" + actions);
            supportEvent = isSupportSeek ? 23 : 7;
        }
    }

    /**
     * 处理播放源信息发生变化的事件
     */
    private void handleMetadataChanged(MediaMetadata mediaMetadata) {
        if (mediaMetadata == null) {
            LogUtils.d(TAG, "metadata is null.");
            return;
        }
        // Title falls back to the display title and artist falls back to album, the same as
        // refreshSession.
        String trackName = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        if (StringUtils.isEmpty(trackName)) {
            trackName = mediaMetadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
        }
        String artistName = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        if (StringUtils.isEmpty(artistName)) {
            artistName = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
        }
        // Duration is stored on every call, but only a change in title or artist posts
        // SongInfoChangeEvent.
        duration = mediaMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        LogUtils.d(TAG, "mTrackName:" + trackName + ", mArtistName:" + artistName + ", duration:" + duration);
        if (!(StringUtils.isEqual(trackName, this.trackName) && StringUtils.isEqual(artistName, this.artistName))) {
            this.trackName = trackName;
            this.artistName = artistName;
            MainThreadUtils.runOnMainThread(() ->
                    EventBus.getDefault().post(new SongInfoChangeEvent()));
        }
    }

    private boolean isWithinThrottle() {
        // Returns true when this call comes within 10000 ms of previousCommandTime; only the false
        // branch moves previousCommandTime, so the window stays anchored at the first failure.
        // Math.abs also counts a clock that has moved backwards as inside the window.
        lastCommandTime = System.currentTimeMillis();
        if (Math.abs(lastCommandTime - previousCommandTime) < 10000) {
            return true;
        } else {
            previousCommandTime = lastCommandTime;
            return false;
        }
    }

    private void resetTimestamps() {
        lastCommandTime = 0;
        previousCommandTime = 0;
    }

    @Override
    public void play() {
        LogUtils.d(TAG, "currentMediaController play:" + mediaController + ", playState:" + playState
                + ", pkgName:" + packageName);
        // The two zaltatro packages ignore play while already playing; every other package always
        // sends the command.
        if (playState == PlaybackState.STATE_PLAYING) {
            switch (packageName) {
                case "com.zaltatro.android.elder":
                case "com.zaltatro.android.lite":
                    return;
            }
        }

        DataCollectUtils.reportMusicActionResultEvent(packageName, "play", 0,
                packageVersion);
        // Without a session, message 3 immediately posts the slow-start error event, and playback
        // is requested by a media-key event instead.
        if (hasActiveSession()) {
            mediaController.getTransportControls().play();
        } else {
            if (handler != null) {
                handler.removeMessages(3);
                handler.sendEmptyMessage(3);
            }
            sendPlayKeyEvent();
            if ("cn.kuwo.player".equals(packageName)) {
                // For "cn.kuwo.player", a second key event follows after 2000 ms; pause() cancels
                // it.
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 2 * 1000);
            }
        }

        // check later whether playback has started
        if (handler != null) {
            // A newer play replaces any pending check, so only the latest attempt is verified 5000
            // ms later.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    /**
     * 是否有活动的会话
     */
    private boolean hasActiveSession() {
        // For "com.hiby.music", a controller without metadata counts as having no session, which
        // sends play through the key-event path.
        if ("com.hiby.music".equals(packageName)) {
            return mediaController == null
                    || mediaController.getMetadata() == null ? false : true;
        }
        return mediaController == null ? false : true;
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "currentMediaController pause:" + mediaController);
        // Removing message 4 stops the delayed second key event from restarting playback after
        // this pause.
        if (handler != null) {
            handler.removeMessages(4);
        }
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    @Override
    public void playNext() {
        LogUtils.d(TAG, "currentMediaController playNext:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    @Override
    public void playPrevious() {
        LogUtils.d(TAG, "currentMediaController playPrev:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    @Override
    public void seekTo(long seekPos) {
        LogUtils.d(TAG, "currentMediaController seekPos:" + mediaController);
        // Unlike MediaBrowserController, a missing controller does not trigger any reconnection
        // here; the seek is simply dropped.
        if (mediaController == null) {
            return;
        }
        mediaController.getTransportControls().seekTo(seekPos);
    }

    @Override
    public long getPosition() {
        LogUtils.d(TAG, "currentMediaController getPosition:" + mediaController);
        // Example: a position of 30000 ms, updated 2000 ms ago at speed 1.5, gives 33000;
        // otherwise the last stored position is returned.
        if (mediaController != null) {
            final PlaybackState state = mediaController.getPlaybackState();
            if (state != null) {
                position = state.getPosition();
                // While playing, the position advances from the last update at the playback speed.
                if (state.getState() == PlaybackState.STATE_PLAYING && state.getLastPositionUpdateTime() > 0) {
                    position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
                }
            }
        }
        return position;
    }

    @Override
    public void release() {
        LogUtils.d(TAG, "release");
        // All pending messages are cleared and handler is nulled first, so none of codes 1 to 4
        // runs after context is cleared; later guarded sends are then skipped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mediaController != null && mediaControllerCallback != null) {
            mediaController.unregisterCallback(mediaControllerCallback);
            mediaController = null;
        }
        if (sessionManager != null && sessionsChangedListener != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
            sessionsChangedListener = null;
        }
        context = null;
    }

    // 封装方法，只涉及到了反射，没有逻辑
    private void sendPlayKeyEvent() {
        // Looks up sendMediaKeyCodePlayForApp(String) on the runtime AudioManager class and
        // invokes it with the player's package name.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Method sendMediaKeyCodePlayForApp = ReflectUtils.findMethod(audioManager.getClass(),
                "sendMediaKeyCodePlayForApp", new Class[]{String.class});
        LogUtils.d(TAG, "method::" + sendMediaKeyCodePlayForApp);
        if (sendMediaKeyCodePlayForApp == null) {
            LogUtils.e(TAG, "sendMediaKeyCodePlayForApp methon is null");
        }
        ReflectUtils.invokeMethod(audioManager, sendMediaKeyCodePlayForApp, packageName);
    }

    private boolean supportsSeek(long actions) {
        // Tests the ACTION_SEEK_TO bit (256): actions 260 (256 + 4) give true, and actions 4 give
        // false.
        boolean isSupportSeek = (actions & PlaybackState.ACTION_SEEK_TO) == PlaybackState.ACTION_SEEK_TO;
        return isSupportSeek;
    }
}
