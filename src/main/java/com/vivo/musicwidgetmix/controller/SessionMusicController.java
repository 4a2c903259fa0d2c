/*
 * Follows another app's media session through the platform MediaSessionManager and MediaController
 * instead of binding to a service. The constructor marks the controller bound and registered at
 * once. bindMusicService then finds the app's session controller, attaches a
 * MediaController.Callback and reads the current metadata and state. Callback updates change the
 * shared fields and post EventBus events on the main thread. Two handler messages are used:
 * message 1 re-reads the playback state one second after play, and message 2 looks up the session
 * again 500 ms after the active-session list changes, for three listed packages only. supportEvent
 * becomes 23 when the session's actions include seeking and 7 otherwise.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;

import com.vivo.musicwidgetmix.event.ImageUpdateEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SessionMusicController extends MusicController2 {

    private static final String TAG = "MediaSessionController";

    public SessionMusicController(Context context, String packageName, ControllerCallback callback) {
        super(context);
        // No service connection exists here, so both flags start true; only onSessionDestroyed
        // clears them.
        isBound = true;
        isRegistered = true;
        this.packageName = packageName;
        this.supportEvent = 7;
        setCallback(callback);
        // Runs in the constructor, after context, packageName and callback are set, because
        // bindMusicService reads all three.
        bindMusicService();
    }

    private MediaSessionManager sessionManager;
    /**
     * null when no session was found for the package or after the session was destroyed; every
     * command checks it.
     */
    private MediaController mediaController;
    /**
     * Created only for the three packages named in registerActiveSessionListener, and removed in
     * release.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;

    private MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // For the one listed package, metadata is also read again on each playback-state
            // change. updateTrackInfo still posts only when the title or artist differs.
            switch (packageName) {
                case "tv.danmaku.bili":
                    updateTrackInfo(mediaController.getMetadata());
                    break;
                default:
                    break;
            }
            // A null state is ignored here, unlike the polling path in handleMessage.
            if (state == null) {
                return;
            }
            int currentPlayState = state.getState();
            // Done before the state comparison, so supportEvent already matches the new actions
            // when the posted StateChangeEvent is handled.
            updateActions(state.getActions());
            LogUtils.d(TAG, "currentPlayState:" + currentPlayState + "playState:"
                    + SessionMusicController.this.playState);
            // Buffering counts as playing (3); paused, stopped, error and every other state become
            // 0.
            if (currentPlayState == PlaybackState.STATE_PLAYING
                    || currentPlayState == PlaybackState.STATE_BUFFERING) {
                // An event is posted only when the stored state actually changes. For example,
                // PLAYING followed by BUFFERING leaves 3 in place and posts once.
                if (SessionMusicController.this.playState != 3) {
                    SessionMusicController.this.playState = 3;
                    MainThreadUtils.runOnMainThread(this::postPlayingStateChanged);
                }
            } else {
                if (SessionMusicController.this.playState != 0) {
                    SessionMusicController.this.playState = 0;
                    MainThreadUtils.runOnMainThread(this::postIdleStateChanged);
                }
            }
            LogUtils.d(TAG, "onPlaybackStateChanged currentPlayState = " + currentPlayState
                    + ", playState = " + SessionMusicController.this.playState + ", position = " + SessionMusicController.this.position);
        }

        private void postPlayingStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        private void postIdleStateChanged() {
            EventBus.getDefault().post(new StateChangeEvent());
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            LogUtils.d(TAG, "onSessionEvent event = " + event + ", extras = " + extras);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
            LogUtils.d(TAG, " onExtrasChanged extras = " + extras);
        }

        @Override
        public void onSessionDestroyed() {
            // After this, commands do nothing until a new controller is found: through message 2
            // for the three listed packages, or through another bindMusicService call.
            super.onSessionDestroyed();
            LogUtils.d(TAG, " session destroyed");
            isBound = false;
            isRegistered = false;
            if (mediaController != null && controllerCallback != null) {
                mediaController.unregisterCallback(controllerCallback);
                mediaController = null;
            }
            if (callback != null) {
                callback.onDisconnected();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            LogUtils.d(TAG, "onMetadataChanged:");
            updateTrackInfo(metadata);
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        LogUtils.d(TAG, "handleMessage what = " + msg.what);
        switch (msg.what) {
            // Unlike the callback path, a non-playing state here posts an event even when
            // playState was already 0. A null state or a missing controller also forces 0 with an
            // event.
            case 1:
                PlaybackState state;
                if (mediaController != null) {
                    state = mediaController.getPlaybackState();
                    LogUtils.d(TAG, "playbackState:" + state);
                    if (state != null) {
                        int currentPlayState = state.getState();
                        if (currentPlayState == PlaybackState.STATE_PLAYING
                                || currentPlayState == PlaybackState.STATE_BUFFERING) {
                            if (SessionMusicController.this.playState != 3) {
                                SessionMusicController.this.playState = 3;
                                MainThreadUtils.runOnMainThread(SessionMusicController.this::postPlayingStateChanged);
                            }
                        } else {
                            SessionMusicController.this.playState = 0;
                            MainThreadUtils.runOnMainThread(SessionMusicController.this::postIdleStateChanged);
                        }
                    } else {
                        SessionMusicController.this.playState = 0;
                        MainThreadUtils.runOnMainThread(SessionMusicController.this::postStopStateChanged);
                    }
                } else {
                    SessionMusicController.this.playState = 0;
                    MainThreadUtils.runOnMainThread(SessionMusicController.this::postNoSessionStateChanged);
                }
                break;
            case 2:
                if (mediaController != null) {
                    // The old controller is unregistered first, so the callback is never attached
                    // to two sessions at once.
                    mediaController.unregisterCallback(controllerCallback);
                }
                mediaController = AppUtils2.findMediaController(context, packageName);
                if (mediaController != null) {
                    mediaController.registerCallback(controllerCallback);
                    refreshSessionInfo();
                }
                break;
            default:
                break;
        }
    }

    private void postPlayingStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private void postIdleStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private void postStopStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    private void postNoSessionStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    @Override
    public void bindMusicService() {
        LogUtils.d(TAG, "musicPackageName:" + packageName);
        sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        registerActiveSessionListener();
        // A null result leaves the fields untouched. For packages outside the three listed ones,
        // nothing here looks for the session again.
        mediaController = AppUtils2.findMediaController(context, packageName);
        if (mediaController != null) {
            mediaController.registerCallback(controllerCallback);
            refreshSessionInfo();
        }
    }

    /**
     * The caller must ensure mediaController is not null, since it is used at once; both callers
     * check. Unlike updateTrackInfo, this posts SongInfoChangeEvent whenever metadata exists, even
     * if nothing changed, and loads no album art.
     */
    private void refreshSessionInfo() {
        MediaMetadata metadata = mediaController.getMetadata();
        LogUtils.d(TAG, "metadata" + metadata);
        if (metadata != null) {
            trackName = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            // An empty title falls back to the display title, and an empty artist to the album.
            // For example, title "" with display title "A" gives trackName "A".
            if (StringUtils.isEmpty(trackName)) {
                trackName = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            }
            artistName = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (StringUtils.isEmpty(artistName)) {
                artistName = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            }
            // MediaMetadata.getLong returns 0 when the key is absent, so duration becomes 0 rather
            // than staying -1.
            duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            LogUtils.d(TAG, "trackName:" + trackName + ", artistName:" + artistName + ", duration:" + duration);
            MainThreadUtils.runOnMainThread(SessionMusicController.this::postSongInfoChanged);
        }
        // load playstate
        PlaybackState playbackState = mediaController.getPlaybackState();
        if (playbackState != null) {
            int currentPlayState = playbackState.getState();
            if (currentPlayState == PlaybackState.STATE_PLAYING
                    || currentPlayState == PlaybackState.STATE_BUFFERING) {
                playState = 3;
            } else {
                playState = 0;
            }
            long actions = playbackState.getActions();
            LogUtils.d(TAG, "playState:" + playState + ", actions:" + actions);
            updateActions(actions);
            MainThreadUtils.runOnMainThread(SessionMusicController.this::postStateChanged);
        }
    }

    private void postSongInfoChanged() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    private void postStateChanged() {
        EventBus.getDefault().post(new StateChangeEvent());
    }

    /**
     * Only the three listed packages get a listener. The platform checks notification-listener
     * access for the given component and throws SecurityException when it is missing.
     */
    private void registerActiveSessionListener() {
        if ("tv.danmaku.bili".equals(packageName)
                || "cn.missevan".equals(packageName)
                || "com.yibasan.lizhifm".equals(packageName)) {
            sessionsChangedListener =
                    new MediaSessionManager.OnActiveSessionsChangedListener() {
                        @Override
                        public void onActiveSessionsChanged(List<MediaController> controllers) {
                            if (CollectionUtils.isCollectionNotEmpty(controllers)) {
                                for (MediaController activeController : controllers) {
                                    LogUtils.d(TAG, "packageName:" + activeController.getPackageName());
                                    if (SessionMusicController.this.packageName != null
                                            && SessionMusicController.this.packageName.equals(activeController.getPackageName())) {
                                        // Each change involving the package restarts a 500 ms
                                        // timer, so a burst of changes leads to one lookup. For
                                        // example, changes at 0 ms and 200 ms give a single
                                        // message-2 lookup at 700 ms.
                                        if (handler != null) {
                                            handler.removeMessages(2);
                                            handler.sendEmptyMessageDelayed(2, 500L);
                                        }
                                    }
                                }
                            }
                        }
                    };
            sessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener,
                    new ComponentName(context, NotificationListenerService.class));
        } else {
            LogUtils.d(TAG, "no need activeSessionListener");
        }
    }

    /**
     * cn.wenyu.bodian always gets event mask 7 whatever its actions; otherwise 23 marks a
     * session that allows seeking.
     */
    private void updateActions(long actions) {
        // Example: actions containing ACTION_SEEK_TO (0x100) give 23, while actions such as 0x204,
        // which lack that bit, give 7.
        if ("cn.wenyu.bodian".equals(packageName)) {
            supportEvent = 7;
        } else {
            boolean isSupportSeek = supportsSeek(actions);
            LogUtils.d(TAG, "isSupportSeek:" + isSupportSeek + ", actions:" + actions);
            if (isSupportSeek) {
                supportEvent = 23;
            } else {
                supportEvent = 7;
            }
        }
    }

    /**
     * Duration is always stored. Album art and SongInfoChangeEvent follow only when the title or
     * artist differs, so a new duration for the same song changes the field without posting.
     */
    private void updateTrackInfo(MediaMetadata metadata) {
        if (metadata == null) {
            LogUtils.d(TAG, "metadata is null.");
            return;
        }
        String mTrackName = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        if (StringUtils.isEmpty(mTrackName)) {
            mTrackName = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
        }

        String mArtistName = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        if (StringUtils.isEmpty(mArtistName)) {
            mArtistName = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
        }

        duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        LogUtils.d(TAG, "mTrackName:" + mTrackName + ", mArtistName:" + mArtistName + ", duration:" + duration);

        if (!StringUtils.isEqual(mTrackName, trackName)
                || !StringUtils.isEqual(mArtistName, artistName)) {
            // trackName and artistName are updated before art is loaded, so loadAlbumArt receives
            // the new song's names.
            trackName = mTrackName;
            artistName = mArtistName;
            loadAlbumArt(metadata);
            MainThreadUtils.runOnMainThread(SessionMusicController.this::postSongInfoUpdated);
        }
    }

    private void postSongInfoUpdated() {
        EventBus.getDefault().post(new SongInfoChangeEvent());
    }

    /**
     * The art URI falls back to the display-icon URI. With neither, an ImageUpdateEvent with an
     * empty string is posted straight away on the current thread; otherwise BitmapUtils loads the
     * cover using the already updated artist and track names.
     */
    private void loadAlbumArt(MediaMetadata metadata) {
        String uri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        if (StringUtils.isEmpty(uri)) {
            uri = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI);
        }
        if (StringUtils.isEmpty(uri)) {
            EventBus.getDefault().post(new ImageUpdateEvent(""));
        } else {
            BitmapUtils.loadCover(context, uri, artistName, trackName);
        }
    }

    @Override
    public void play() {
        LogUtils.d(TAG, "currentMediaController play:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "currentMediaController pause:" + mediaController);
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
    public void seekTo(long percent) {
        LogUtils.d(TAG, "currentMediaController seekPos:" + mediaController);
        if (mediaController != null) {
            mediaController.getTransportControls().seekTo(percent);
        }
    }

    @Override
    public long getPosition() {
        LogUtils.d(TAG, "currentMediaController getPosition:" + mediaController);
        if (mediaController != null) {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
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
        LogUtils.d(TAG, "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaController != null && controllerCallback != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (sessionManager != null && sessionsChangedListener != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
            sessionsChangedListener = null;
        }
        context = null;
    }

    /**
     * True only when the ACTION_SEEK_TO bit is set in the session's action mask.
     */
    private boolean supportsSeek(long actions) {
        return (actions & PlaybackState.ACTION_SEEK_TO) == PlaybackState.ACTION_SEEK_TO;
    }

}
