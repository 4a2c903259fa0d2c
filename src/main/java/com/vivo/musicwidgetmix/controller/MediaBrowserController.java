/*
 * Connects to the media browser service published by package "bubei.tingshu", builds a
 * MediaControllerCompat from the session token, and forwards playback commands to it. Session
 * updates are copied into the inherited fields (playState, trackName, artistName, duration,
 * position), and each change is announced through EventBus on the main thread. The constructor
 * sets the callback and then starts binding. When the connection succeeds, onConnected creates the
 * controller, registers metadataCallback and runs a one-time sync. A suspension, a failure or a
 * destroyed session clears the browser and controller, so the next transport command binds again.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MediaBrowserController  extends MusicController2 {
    private static final String TAG = "LazyPeopleController";

    /**
     * Holds a value only between bindService and a connection failure, suspension or session
     * destruction; a null value is what lets bindService create a new browser.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Created in onConnected; each transport method checks it to choose between sending the
     * command and starting a new bind.
     */
    private MediaControllerCompat mediaController;

    /**
     * Passed to the browser in bindService; its three callbacks either set up or tear down the
     * shared connection state.
     */
    private MediaBrowserCompat.ConnectionCallback
        connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {
            LogUtils.d(TAG, "onConnected");
            try {
                // getSessionToken is only valid once the browser is connected, which is why the
                // controller is built here rather than in the constructor.
                MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                mediaController = new MediaControllerCompat(context, token);
                isBound = true;
                // Registering before the sync means later changes arrive through metadataCallback,
                // while syncPlaybackState reads the current values once.
                mediaController.registerCallback(metadataCallback);
                callback.onConnected();

                // Initial state sync runs only when not yet initialized; syncPlaybackState sets
                // isInitialized once it reports init success.
                if (!isInitialized) {
                    syncPlaybackState();
                }
            } catch (Exception e) {
                // An exception is only logged; any fields already assigned in this block keep
                // their values.
                LogUtils.d(TAG, "error = " + e.toString(), e);
            }
        }

        @Override
        public void onConnectionSuspended() {
            LogUtils.d(TAG, "onConnectionSuspended");

            // Clearing isInitialized makes the next onConnected run syncPlaybackState again, and
            // nulling mediaBrowser lets bindService build a fresh browser.
            isBound = false;
            isInitialized = false;
            mediaController = null;
            if (mediaBrowser != null) {
                mediaBrowser.disconnect();
                mediaBrowser = null;
            }

            if (callback != null) {
                callback.onDisconnected();
            }
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.d(TAG, "onConnectionFailed");
            // The controller and flags are left as they are; only the browser is dropped, so the
            // next transport command retries binding.
            mediaBrowser = null;

            if (callback != null) {
                callback.onBindFailed();
            }
        }
    };

    /**
     * Registered on the controller in onConnected; turns session updates into field changes and
     * EventBus events.
     */
    private MediaControllerCompat.Callback metadataCallback =
        new MediaControllerCompat.Callback() {

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                LogUtils.d(TAG, "onMetadataChanged metadata = " + metadata);
                handleMetadataChanged(metadata);
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                if (state == null) {
                    return;
                }
                LogUtils.d(TAG, "onPlaybackStateChanged state = "
                    + state.toString());

                // playState only ever takes STATE_PLAYING or STATE_NONE here, and an event is
                // posted only when it changes; a switch from PLAYING to BUFFERING posts nothing
                // because both map to STATE_PLAYING.
                int currentPlayState = state.getState();
                int errorCode = state.getErrorCode();
                switch (currentPlayState) {
                    case PlaybackStateCompat.STATE_PLAYING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        if (playState != PlaybackStateCompat.STATE_PLAYING) {
                            playState = PlaybackStateCompat.STATE_PLAYING;
                            MainThreadUtils.runOnMainThread(() ->
                                EventBus.getDefault().post(new StateChangeEvent()));
                        }
                        break;
                    // Unlike the other cases, an error leaves playState unchanged and posts a
                    // StateChangeEvent every time.
                    case PlaybackStateCompat.STATE_ERROR:
                        // error code 102 is not reported
                        if (errorCode != 102) {
                            // Code 105 is reported as the list-empty error type; every other code
                            // except 102 is reported as the generic type, and both ask for a
                            // toast.
                            if (errorCode == 105) {
                                if (callback != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                                }
                            } else {
                                if (callback != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                                    bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                                    callback.onEvent("EVENT_PLAY_ERROR", bundle);
                                }
                            }
                        }
                        MainThreadUtils.runOnMainThread(() ->
                            EventBus.getDefault().post(new StateChangeEvent()));
                        break;
                    // Paused has the same effect as the default case: it maps to STATE_NONE and
                    // posts only on a change.
                    case PlaybackStateCompat.STATE_PAUSED:
                        if (playState != PlaybackStateCompat.STATE_NONE) {
                            playState = PlaybackStateCompat.STATE_NONE;
                            MainThreadUtils.runOnMainThread(() ->
                                EventBus.getDefault().post(new StateChangeEvent()));
                        }
                        break;
                    default:
                        if (playState != PlaybackStateCompat.STATE_NONE) {
                            playState = PlaybackStateCompat.STATE_NONE;
                            MainThreadUtils.runOnMainThread(() ->
                                EventBus.getDefault().post(new StateChangeEvent()));
                        }
                        break;
                }
                LogUtils.d(TAG, "onPlaybackStateChanged currentPlayState = " + currentPlayState
                    + ", playState = " + playState + ", position = " + position);
            }

            @Override
            public void onSessionEvent(String event, Bundle extras) {
                super.onSessionEvent(event, extras);
                LogUtils.d(TAG, "onSessionEvent event = " + event
                    + ", extras = " + extras);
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

                // The same teardown as onConnectionSuspended, so the next command triggers a full
                // rebind and a new initial sync.
                isBound = false;
                isInitialized = false;
                mediaController = null;
                if (mediaBrowser != null) {
                    mediaBrowser.disconnect();
                    mediaBrowser = null;
                }

                if (callback != null) {
                    callback.onDisconnected();
                }
            }
        };

    /**
     * The package is fixed, and supportEvent is set once to 23 and not changed anywhere in this
     * class; the callback is set before bindService so it is in place when the connection
     * callbacks fire.
     */
    public MediaBrowserController(Context context, ControllerCallback controllerCallback) {
        super(context);
        packageName = "bubei.tingshu";
        // Uses this.context, the field assigned by super(context).
        packageVersion = AppUtils.getPackageVersionName(this.context, packageName);
        supportEvent = 23;
        setCallback(controllerCallback);

        bindService();
    }

    /**
     * Called only from onConnected, after mediaController exists. An error state with code 3
     * reports EVENT_APP_NOT_INIT and leaves isInitialized false, so the next connection tries
     * again. A null state reports nothing and also leaves it false.
     */
    private void syncPlaybackState() {
        PlaybackStateCompat state = mediaController.getPlaybackState();
        if (state != null) {
            LogUtils.d(TAG, "play state : " + state.getState());
            int errorCode = state.getErrorCode();
            if (state.getState() == PlaybackStateCompat.STATE_ERROR
                && errorCode == 3) {
                callback.onEvent("EVENT_APP_NOT_INIT", null);
            } else {
                isInitialized = true;
                callback.onEvent("EVENT_APP_INIT_SUCCESS", null);

                // Metadata is pushed before the play state; states other than playing or buffering
                // leave playState at its previous value.
                syncMetadata();
                int currentPlayState = state.getState();
                if (currentPlayState == PlaybackStateCompat.STATE_PLAYING
                    || currentPlayState == PlaybackStateCompat.STATE_BUFFERING) {
                    playState = PlaybackStateCompat.STATE_PLAYING;
                    MainThreadUtils.runOnMainThread(() ->
                        EventBus.getDefault().post(new StateChangeEvent()));
                }
            }
        }
    }

    /**
     * Title falls back to the display title and artist falls back to album; a SongInfoChangeEvent
     * is posted whenever metadata exists, even if nothing changed.
     */
    private void syncMetadata() {
        MediaMetadataCompat metadata = mediaController.getMetadata();
        LogUtils.d(TAG, "metadata:" + metadata);
        if (metadata != null) {
            trackName = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            if (StringUtils.isEmpty(trackName)) {
                trackName = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
            }
            artistName = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            if (StringUtils.isEmpty(artistName)) {
                artistName = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            }
            duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            LogUtils.d(TAG, "trackName:" + trackName
                + ", artistName:" + artistName + ", duration:" + duration);
            MainThreadUtils.runOnMainThread(() ->
                EventBus.getDefault().post(new SongInfoChangeEvent()));
        }
    }

    /**
     * Builds title and artist with the same fallbacks as syncMetadata into locals, then compares
     * them with the stored fields before assigning anything.
     */
    private void handleMetadataChanged(MediaMetadataCompat mediaMetadata) {
        if (mediaMetadata == null) {
            LogUtils.d(TAG, "metadata is null.");
            return;
        }
        String trackName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        if (StringUtils.isEmpty(trackName)) {
            trackName =
                mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
        }
        String artistName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        if (StringUtils.isEmpty(artistName)) {
            artistName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        }
        // Duration is stored unconditionally and without an event, so a change in duration alone,
        // for example from 0 to 180000 ms on the same track, is not announced.
        duration = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        // These are the stored values from before the update, not the values just read.
        LogUtils.d(TAG, "mTrackName:" + this.trackName
            + ", mArtistName:" + this.artistName + ", duration:" + duration);

        // An event is posted only when the title or the artist differs from the stored value.
        if (!(StringUtils.isEqual(trackName, this.trackName)
            && StringUtils.isEqual(artistName, this.artistName))) {
            this.trackName = trackName;
            this.artistName = artistName;
            MainThreadUtils.runOnMainThread(() ->
                EventBus.getDefault().post(new SongInfoChangeEvent()));
        }
    }

    private void bindService() {
        LogUtils.d(TAG, "bindService");
        try {
            // Binding is attempted once per browser instance; the browser is cleared when the
            // connection fails, is suspended or the session is destroyed, so play() binds anew.
            if (mediaBrowser == null) {
                android.content.ComponentName componentName = findBrowserService();
                // connect is asynchronous; the result arrives later in connectionCallback, and any
                // exception thrown while setting up is only logged.
                mediaBrowser = new MediaBrowserCompat(context,
                    componentName, connectionCallback, null);

                if (mediaBrowser != null && !mediaBrowser.isConnected()) {
                    mediaBrowser.connect();
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "spotify bind error" + e);
        }
    }

    /**
     * Queries every service that handles the MediaBrowserService action and returns the first one
     * from the target package, or null when none is installed.
     */
    private android.content.ComponentName findBrowserService() {
        Intent intent = new Intent("android.media.browse.MediaBrowserService");
        List<ResolveInfo> resInfo =
            context.getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resInfo != null && !resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if ("bubei.tingshu".equals(resolveInfo.serviceInfo.packageName)) {
                    return new ComponentName(resolveInfo.serviceInfo.packageName,
                        resolveInfo.serviceInfo.name);
                }
            }
        }
        return null;
    }

    @Override
    public void play() {
        LogUtils.d(TAG, "== play==" + mediaController);
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.play();
        } else {
            bindService();
        }
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "== pause==" + mediaController);
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.pause();
        } else {
            bindService();
        }
    }

    @Override
    public void playNext() {
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.skipToNext();
        } else {
            bindService();
        }
    }

    @Override
    public void playPrevious() {
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.skipToPrevious();
        } else {
            bindService();
        }
    }

    @Override
    public long getPosition() {
        if (mediaController != null) {
            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null) {
                position = state.getPosition();
                // While playing, the position advances from the last update at the playback speed.
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING && state.getLastPositionUpdateTime() > 0) {
                    position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
                }
            }
        }
        return position;
    }

    @Override
    public void seekTo(long seekPos) {
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.seekTo(seekPos);
        } else {
            bindService();
        }
    }

    @Override
    public void switchLoopMode() {
        LogUtils.d(TAG, "switchLoopMode loopMode = " + loopMode);
        if (mediaController != null) {
            MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
            controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        } else {
            bindService();
        }
    }

    @Override
    public void release() {
        context = null;
        if (mediaController != null) {
            mediaController.unregisterCallback(metadataCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }
}
