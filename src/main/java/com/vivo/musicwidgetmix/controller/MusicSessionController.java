/*
 * Drives a music app's playback through the platform media session API and mirrors its state into
 * the fields and events inherited from MusicController2. init2 finds the controller for
 * packageName and registers mediaCallback and an active-sessions listener, and refreshPlaybackInfo
 * copies metadata and play state, posting SongInfoChangeEvent and StateChangeEvent on EventBus.
 * Commands go through the controller's transport controls; play() falls back to a media key sent
 * by reflection and, when a handler exists, schedules a check three seconds later, handled as
 * message 1001. When the app's sessions change, message 1002 rebinds the controller, and a
 * destroyed session clears the bound and initialized flags and reports a disconnect. Repeated play
 * failures within six seconds escalate from an error event to a dialog.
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

public class MusicSessionController extends MusicController2 {
    private static final String TAG = "TencentMsController";
    protected boolean enabled = true;
    private MediaController mediaController;
    private MediaSessionManager sessionManager;
    /**
     * Static, so these timestamps are shared by every instance of this class; isDebounced writes
     * both and resetActionTimes zeroes them.
     */
    public static long lastActionTime = 0;
    private static long previousActionTime = 0;

    /**
     * Watches the system's list of active sessions and, when any controller belongs to
     * packageName, schedules message 1002 half a second later; removing the pending message first
     * collapses a burst of changes, or several matching controllers in one list, into a single
     * rebind.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            if (CollectionUtils.isCollectionNotEmpty(controllers)) {
                for (MediaController controller : controllers) {
                    LogUtils.debug(TAG, "packageName:" + controller.getPackageName());
                    if (packageName != null && packageName.equals(controller.getPackageName())) {
                        if (handler != null) {
                            handler.removeMessages(1002);
                            handler.sendEmptyMessageDelayed(1002, 500);
                        }
                    }
                }
            }
        }
    };

    public MusicSessionController(Context context) {
        super(context);
    }

    /**
     * Returns without scheduling anything when context is null; otherwise init2 is handed to
     * MainThreadUtils.runOnMainThread instead of running on the caller's stack.
     */
    protected void initAsync() {
        if (context == null) {
            LogUtils.debug(TAG, "mContext is null");
            return;
        }
        MainThreadUtils.runOnMainThread(() -> {
            initOnWorker();
        });
    }

    private void initOnWorker() {
        init2();
    }
    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) return;
        LogUtils.debug(TAG, "handleMessage what = "+msg.what);
        // The superclass handles every message first; the cases below only add behaviour for the
        // codes this class sends.
        super.handleMessage(msg);
        switch (msg.what) {
            // Runs 3 s after play(). If the session is not playing or buffering by then, or there
            // is no controller or playback state, the play is treated as failed.
            case 1001:
                // check play state
                if (mediaController != null) {
                    PlaybackState playbackState = mediaController.getPlaybackState();
                    LogUtils.debug(TAG, "playbackState:" + playbackState);
                    if (playbackState != null) {
                        int currentPlayState = playbackState.getState();
                        if (currentPlayState == PlaybackState.STATE_PLAYING || currentPlayState == PlaybackState.STATE_BUFFERING) {
                            // Only a change of state is posted, and reaching playing also clears
                            // the failure timestamps, so a later failure counts as a first one
                            // again.
                            if (playState != 3) {
                                resetActionTimes();
                                playState = 3;
                                MainThreadUtils.runOnMainThread(() -> {
                                    EventBus.getDefault().post(new StateChangeEvent());
                                });
                            }
                        } else {
                            // Handle play failure
                            handlePlayFailure();
                        }
                    } else {
                        // Handle play failure
                        handlePlayFailure();
                    }
                } else {
                    // Handle play failure
                    handlePlayFailure();
                }
                break;

                // Rebinds after the sessions of packageName changed: the old callback is removed
                // so it cannot fire twice, the controller is looked up again, and a found one is
                // subscribed and its state copied at once. If none is found, mediaController stays
                // null and play() takes the media key path.
                case 1002:
                    if (mediaController != null) {
                        mediaController.unregisterCallback(mediaCallback);
                    }
                    mediaController = AppUtils2.findMediaController(this.context, packageName);
                    if (mediaController != null) {
                        mediaController.registerCallback(mediaCallback);
                        refreshPlaybackInfo();
                    }
                    break;
                // Sent only when play() has no controller, so the user is told playback may start
                // slowly while the media key fallback runs.
                case 1003:
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_PLAYSTART_SLOW");
                    bundle.putString("KEY_MUSIC_NAME", AppInfoUtils.getAppLabel(context, packageName));
                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    if (callback != null) {
                        callback.onEvent("EVENT_PLAY_ERROR", bundle);
                    }
                    break;
        }
    }

    /**
     * Reports a failed play and sets playState to 0. The first failure records its time and sends
     * a generic error event with result code 1; a second failure less than 6000 ms later reports
     * code 2, shows the error dialog on the display context and clears the timestamps, so a third
     * starts over. Example: failures at t and t+4000 ms give an event then the dialog; failures at
     * t and t+7000 ms give two events.
     */
    private void handlePlayFailure() {
        if (isDebounced()) {
            DataCollectUtils.reportMusicActionResultEvent(packageName, "musicActionResult", 2, packageVersion);
            DialogUtils.showMediaSessionErrorDialog(MainApplication.getInstance().getDisplayContext(), packageName);
            resetActionTimes();
        } else {
            DataCollectUtils.reportMusicActionResultEvent(packageName, "musicActionResult", 1, packageVersion);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
            bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
            // Unlike the other event sends, this one does not check callback for null.
            callback.onEvent("EVENT_PLAY_ERROR", bundle);
        }
        // Set after either branch, so StateChangeEvent subscribers see a stopped state whichever
        // failure path ran.
        playState = 0;
        MainThreadUtils.runOnMainThread(() -> {
            EventBus.getDefault().post(new StateChangeEvent());
        });
    }

    /**
     * Looks up the session manager and the controller for packageName. The listener is told it is
     * connected only once per connection; onSessionDestroyed clears isInitialized so the
     * next init reports it again.
     */
    public void init2() {
        LogUtils.debug(TAG, "init musicPackageName:" + packageName);
        if (this.context == null) {
            return;
        }
        // The session manager and its listener are set up before the controller lookup, so a
        // session that appears later still triggers message 1002 even when no controller is found
        // now.
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        registerSessionListener();
        mediaController = AppUtils2.findMediaController(context,packageName);
        if (!isInitialized) {
            isBound = true;
            isInitialized = true;
            LogUtils.debug(TAG, "init musicControlListener:" + callback);
            callback.onConnected();
            callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
        }
        // The callback is registered before the state is read, so changes made right after the
        // read are still delivered.
        if (mediaController != null) {
            mediaController.registerCallback(mediaCallback);
            refreshPlaybackInfo();
        }
    }

    /**
     * Requires a non-null mediaController. Unlike updateTrackInfo, it overwrites the track fields
     * and posts SongInfoChangeEvent whenever metadata exists, even if nothing changed; a missing
     * title falls back to the display title and a missing artist to the album name.
     */
    private void refreshPlaybackInfo() {
        android.media.MediaMetadata metadata = mediaController.getMetadata();
        LogUtils.debug(TAG, "metadata" + metadata);
        if (metadata != null) {

            trackName = metadata.getString(android.media.MediaMetadata.METADATA_KEY_TITLE);
            if (StringUtils.isEmpty(trackName)) {
                trackName = metadata.getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            }
            artistName = metadata.getString(android.media.MediaMetadata.METADATA_KEY_ARTIST);
            if (StringUtils.isEmpty(artistName)) {
                artistName = metadata.getString(android.media.MediaMetadata.METADATA_KEY_ALBUM);
            }
            duration = metadata.getLong(android.media.MediaMetadata.METADATA_KEY_DURATION);
            LogUtils.debug(TAG, "trackName:" + trackName + ", artistName:" + artistName + ", duration:" + duration);
            MainThreadUtils.runOnMainThread(() -> {EventBus.getDefault().post(new SongInfoChangeEvent());});
        }

        // Only playing and buffering map to 3; every other state, including paused and error, maps
        // to 0. A null state leaves playState alone and posts no StateChangeEvent.
        PlaybackState playbackState = mediaController.getPlaybackState();
        if (playbackState != null) {
            int currentPlayState = playbackState.getState();
            if(currentPlayState == PlaybackState.STATE_PLAYING || currentPlayState == PlaybackState.STATE_BUFFERING){
                playState = 3;
            }else{
                playState = 0;
            }

            long actions = playbackState.getActions();
            LogUtils.debug(TAG, "playState:" + playState + ", actions:" + actions);
            onActionsChanged(actions);
            MainThreadUtils.runOnMainThread(() -> {EventBus.getDefault().post(new StateChangeEvent());});
        }
    }

    private void registerSessionListener() {
        // The ComponentName is built from this context's package and the platform
        // NotificationListenerService class.
        sessionManager.addOnActiveSessionsChangedListener(sessionsListener, new ComponentName(context, NotificationListenerService.class));
    }

    private void onActionsChanged(long actions) {
    }

    /**
     * Receives updates from the current mediaController; registered in init2 and on rebind,
     * unregistered on rebind, session destruction and release.
     */
    private MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            LogUtils.debug(TAG, "onMetadataChanged:");
            updateTrackInfo(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // For this one package the metadata is rechecked on every playback state change as
            // well as in onMetadataChanged; updateTrackInfo posts only if the title or artist
            // actually differs.
            switch (packageName) {
                case "tv.danmaku.bili":
                    // update track info for Bili
                    updateTrackInfo(mediaController.getMetadata());
                    break;
            }
            // A null state is ignored.
            if (state == null) {
                return;
            }
            int currentState = state.getState();
            onActionsChanged(state.getActions());
            LogUtils.debug(TAG, "currentPlayState:" + currentState + "playState:" + playState);
            if (currentState == PlaybackState.STATE_PLAYING ||
                    currentState == PlaybackState.STATE_BUFFERING) {
                // playing
                if (handler != null) {
                    handler.removeMessages(1001);
                    resetActionTimes();
                }
                if (playState != 3) {
                    playState = 3;
                    MainThreadUtils.runOnMainThread(() -> {
                        EventBus.getDefault().post(new StateChangeEvent());
                    });
                }
            } else if (playState != 0) {
                playState = 0;
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new StateChangeEvent());
                });
            }
            LogUtils.debug(TAG, "onPlaybackStateChanged currentPlayState = " + currentState + ", playState = " + playState
                    + ", position = " + position);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            LogUtils.debug(TAG, "onSessionEvent event = " + event + ", extras = " + extras);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
            LogUtils.debug(TAG, " onExtrasChanged extras = " + extras);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            LogUtils.debug(TAG, " session destroyed");
            // Clearing isInitialized makes the next init2 call onConnected again. The
            // active-sessions listener stays registered, so a new session from the package can
            // still be rebound through message 1002.
            isBound = false;
            isInitialized = false;
            if (mediaController != null) {
                if (mediaCallback != null) {
                    mediaController.unregisterCallback(mediaCallback);
                    mediaController = null;
                }
            }
            if (callback != null) {
                callback.onDisconnected();
            }
        }


    };

    /**
     * Subscribers are notified only when the title or artist differs from the stored values.
     * Duration is always overwritten. The fields are updated before the event is posted, so
     * subscribers see the new values on any thread.
     */
    private void updateTrackInfo(MediaMetadata metadata) {
        if (metadata != null) {
            String metadataName = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            if (StringUtils.isEmpty(metadataName)) {
                metadataName = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            }
            String metadataArtist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (StringUtils.isEmpty(metadataArtist)) {
                metadataArtist = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            }
            duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            LogUtils.debug(TAG, "mTrackName:" + metadataName + ", mArtistName:" + metadataArtist + ", duration:" + duration);
            // Compared with the stored values, so a track repeated with the same title and artist
            // posts no event.
            if (!StringUtils.isEqual(metadataName, trackName) || !StringUtils.isEqual(metadataArtist, artistName)) {
                trackName = metadataName;
                artistName = metadataArtist;
                MainThreadUtils.runOnMainThread(() -> {
                    EventBus.getDefault().post(new SongInfoChangeEvent());
                });
            }
        } else {
            LogUtils.debug(TAG, "metadata is null.");
        }
    }

    /**
     * Stamps the current time into lastActionTime and returns true when it lies within 6000 ms of
     * previousActionTime, leaving that earlier stamp in place; otherwise previousActionTime moves
     * forward and the result is false. With previousActionTime at 0 the difference is the whole
     * wall-clock time, so the first call after a reset returns false. Math.abs also counts a clock
     * moved back by under six seconds as inside the window.
     */
    private boolean isDebounced() {
        lastActionTime = System.currentTimeMillis();
        if (Math.abs(lastActionTime - previousActionTime) < 6000) {
            return true;
        }
        previousActionTime = lastActionTime;
        return false;
    }

    /**
     * Called once playback is confirmed or the dialog has been shown, so older failures no longer
     * count toward the six-second window.
     */
    private void resetActionTimes() {
        lastActionTime = 0;
        previousActionTime = 0;
    }

    @Override
    public void play() {
        LogUtils.debug(TAG, "currentMediaController play:" + mediaController);
        // Every play attempt is reported with result 0 before either path runs; handlePlayFailure
        // later reports 1 or 2 if the check fails.
        DataCollectUtils.reportMusicActionResultEvent(packageName, "mediassion_play",
                0,
                packageVersion);
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        } else {
            // No controller: message 1003 warns right away of a slow start, and a play media key
            // is sent to the package instead.
            if (handler != null) {
                handler.removeMessages(1003);
                handler.sendEmptyMessage(1003);
            }
            sendPlayKeyEvent();
        }
        // Both paths are verified 3000 ms later by message 1001; removing the pending one first
        // means quick repeated taps keep only the last check, and onPlaybackStateChanged cancels
        // it as soon as playing is reported.
        if (handler != null) {
            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, 3000);
        }
    }

    @Override
    public void pause() {
        LogUtils.debug(TAG, "currentMediaController pause:" + mediaController);
        // Without a controller, pause, skip and seek do nothing, unlike play, which has the media
        // key fallback.
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    @Override
    public void playNext() {
        LogUtils.debug(TAG, "currentMediaController playNext:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    @Override
    public void playPrevious() {
        LogUtils.debug(TAG, "currentMediaController playPrev:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    @Override
    public void seekTo(long position) {
        LogUtils.debug(TAG, "currentMediaController seekPos:" + mediaController);
        if (mediaController != null) {
            // The position is passed unchanged to the platform transport controls, which take
            // milliseconds.
            mediaController.getTransportControls().seekTo(position);
        }
    }

    @Override
    public long getPosition() {
        LogUtils.debug(TAG, "currentMediaController getPosition:" + mediaController);
        if (mediaController != null) {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                // The value is the position at the session's last update; with no controller or
                // state, the field keeps whatever it held before. Example of the adjustment below:
                // position 60000, last update 5000 ms ago by elapsedRealtime, speed 1.0 gives
                // 65000, while speed 2.0 gives 70000. Buffering is not extrapolated.
                position = playbackState.getPosition();
                // While playing, the position advances from the last update at the playback speed.
                if (playbackState.getState() == PlaybackState.STATE_PLAYING && playbackState.getLastPositionUpdateTime() > 0) {
                    position += (long) ((SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime()) * playbackState.getPlaybackSpeed());
                }
            }
        }
        return position;
    }

    @Override
    public void release() {
        LogUtils.debug(TAG, "release");
        // Cancels the pending play check and rebind, removes the sessions listener and drops the
        // controller; isInitialized and isBound are left as they are.
        if (handler != null) {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
        }
        if (sessionManager != null && sessionsListener != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        }
        if (mediaController != null) {
            if (mediaCallback != null) {
                mediaController.unregisterCallback(mediaCallback);
                mediaController = null;
            }
        }
    }

    /**
     * Sends EVENT_ACTION_NOT_AUTH carrying the action and the package name; without a callback
     * nothing is sent.
     */
    protected void notifyActionNotAuth(String action) {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MUSIC_ACTION", action);
        bundle.putString("KEY_MUSIC_NAME", packageName);
        callback.onEvent("EVENT_ACTION_NOT_AUTH", bundle);
    }

    /**
     * Fallback for play() when no session controller exists: looks up an AudioManager method by
     * name through reflection, taking one String, and invokes it with packageName. The lookup
     * result is logged and handed to ReflectUtils.invokeMethod as it is.
     */
    private void sendPlayKeyEvent() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Method method = ReflectUtils.findMethod(audioManager.getClass(), "sendMediaKeyCodePlayForApp", new Class[]{String.class});
        LogUtils.debug(TAG,"method::" +method);
        if (method == null) {
            LogUtils.error(TAG, "sendMediaKeyCodePlayForApp methon is null");
        }
        ReflectUtils.invokeMethod(audioManager, method, packageName);
    }
}
