/*
 * Connects the widget to a music app's media browser service in one given package and turns that
 * session's callbacks into EventBus events and controller callback events. The constructor starts
 * connect(), which finds the exported service for packageName and builds a MediaBrowserCompat.
 * Once it connects, a MediaControllerCompat is created, and its callback keeps playState, track
 * fields, favorite and loop mode in step, posting events on the main thread. Transport methods
 * forward to the controller's transport controls; when no controller exists they call connect()
 * instead of acting. Song lists are fetched page by page through browser subscriptions, and the
 * items gathered are what playSongAt indexes into.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.vivo.musicwidgetmix.event.FavoriteStateChangeEvent;
import com.vivo.musicwidgetmix.event.LoopModeChangeEvent;
import com.vivo.musicwidgetmix.event.LrcUpdateEvent;
import com.vivo.musicwidgetmix.event.SongInfoChangeEvent;
import com.vivo.musicwidgetmix.event.SongListGotEvent;
import com.vivo.musicwidgetmix.event.StateChangeEvent;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes player state fields it does not declare (playState, position, trackName, artistName,
 * favorite, loopMode, supportEvent, duration, musicId, lyric, isBound, isInitialized, callback,
 * context), so they come from MusicController2 and are read from there by other code.
 */
public class CooperateController extends MusicController2 {
    /**
     * Replaced on every connect() call. requestList subscribes through it directly, so list
     * requests need a browser that has been built.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * Non-null only from onConnected until a suspend, a session destroy or release. Every
     * transport method treats null as the signal to reconnect instead of sending a command.
     */
    private MediaControllerCompat mMediaController;
    /**
     * Holds the items from every page loaded since the last page-0 request, in arrival order.
     * playSongAt indexes into this combined list, not into one page.
     */
    private List<MediaBrowserCompat.MediaItem> mMediaItems = new ArrayList();
    /**
     * Bridges browser connection state to the controller: a successful connect creates the session
     * controller, while a suspend clears it and reports a disconnect.
     */
    private MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            LogUtils.log("CooperateController", "onConnected");
            try {
                // Any exception here leaves the controller half set up: isBound may already be
                // true while no callback is registered. The catch only logs it.
                MediaSessionCompat.Token token = CooperateController.this.mMediaBrowser.getSessionToken();
                CooperateController.this.mMediaController = new MediaControllerCompat(CooperateController.this.context, token);
                // isBound is set before the callback is registered, so isBound is true by
                // the time callback.onConnected runs.
                CooperateController.this.isBound = true;
                CooperateController.this.mMediaController.registerCallback(CooperateController.this.mControllerCallback);
                CooperateController.this.callback.onConnected();
                // The first sync runs only while isInitialized is false. syncPlaybackState sets it
                // on init success; onConnectionSuspended and onSessionDestroyed set it back to false.
                if (!CooperateController.this.isInitialized) {
                    CooperateController.this.syncPlaybackState();
                }
            } catch (Exception e) {
                LogUtils.logWithThrowable("CooperateController", "error = " + e.toString(), e);
            }
        }

        @Override
        public void onConnectionSuspended() {
            LogUtils.log("CooperateController", "onConnectionSuspended");
            // Clearing mMediaController makes the next transport call go through connect()
            // instead of using a dead session.
            CooperateController.this.isBound = false;
            CooperateController.this.isInitialized = false;
            CooperateController.this.mMediaController = null;
            if (CooperateController.this.callback != null) {
                CooperateController.this.callback.onDisconnected();
            }
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.log("CooperateController", "onConnectionFailed");
            if (CooperateController.this.callback != null) {
                CooperateController.this.callback.onBindFailed();
            }
        }
    };
    /**
     * Receives session updates for the connected app. Every EventBus post from here goes through
     * MainThreadUtils, so subscribers get the events on the main thread whatever thread delivers
     * the callback.
     */
    private MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
            super.onMetadataChanged(mediaMetadataCompat);
            LogUtils.log("CooperateController", "onMetadataChanged metadata = " + mediaMetadataCompat);
            // Changes in title, artist, favorite or loop mode are posted only when they differ
            // from the stored values.
            CooperateController.this.handleMetadata(mediaMetadataCompat);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            super.onPlaybackStateChanged(playbackStateCompat);
            if (playbackStateCompat == null) {
                return;
            }
            LogUtils.log("CooperateController", "onPlaybackStateChanged state = " + playbackStateCompat.toString());
            // PlaybackStateCompat state values used here: 3 means playing, 6 buffering, 7 error.
            // Anything else counts as stopped, which is playState 0.
            int state = playbackStateCompat.getState();
            int errorCode = playbackStateCompat.getErrorCode();
            // 3 = playing, 6 = buffering, 7 = error
            if (state == 3 || state == 6) {
                // A StateChangeEvent is posted only when playState actually changes, so repeated
                // buffering and playing updates don't flood subscribers.
                if (CooperateController.this.playState != 3) {
                    CooperateController.this.playState = 3;
                    MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new StateChangeEvent()));
                }
            } else if (state == 7) {
                // Error mapping, traced by code: errorCode 3 reports EVENT_APP_NOT_INIT; 102 sends
                // no callback event; 105 sends ERROR_TYPE_LIST_EMPTY; any other code sends
                // ERROR_TYPE_OTHER. In each case a StateChangeEvent still follows.
                if (errorCode != 3) {
                    if (errorCode != 102) {
                        if (errorCode != 105) {
                            if (CooperateController.this.callback != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_OTHER");
                                bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                                CooperateController.this.callback.onEvent("EVENT_PLAY_ERROR", bundle);
                            }
                        } else if (CooperateController.this.callback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LIST_EMPTY");
                            bundle.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                            CooperateController.this.callback.onEvent("EVENT_PLAY_ERROR", bundle);
                        }
                    }
                } else if (CooperateController.this.callback != null) {
                    CooperateController.this.callback.onEvent("EVENT_APP_NOT_INIT", null);
                }
                // In the error branch a StateChangeEvent is posted every time, but playState is
                // left unchanged.
                MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new StateChangeEvent()));
            } else if (CooperateController.this.playState != 0) {
                CooperateController.this.playState = 0;
                MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new StateChangeEvent()));
            }
            LogUtils.log("CooperateController", "onPlaybackStateChanged currentPlayState = " + state + ", playState = " + CooperateController.this.playState + ", position = " + CooperateController.this.position);
        }

        @Override
        public void onSessionEvent(String event, Bundle bundle) {
            super.onSessionEvent(event, bundle);
            LogUtils.log("CooperateController", "onSessionEvent event = " + event + ", extras = " + bundle);
            // This equals() check has the same effect as the if-else on a switch index below: the
            // block runs only for the error session event. An event without extras is skipped.
            if (bundle != null && (!event.equals("vivomusicmix.session.event.error") ? (char) 65535 : (char) 0) == 0) {
                // key_action names the custom action that failed, and handleActionError chooses
                // the reported event from it.
                String action = bundle.getString("key_action");
                LogUtils.log("CooperateController", "action:" + action);
                CooperateController.this.handleActionError(action, bundle);
            }
        }

        @Override
        public void onExtrasChanged(Bundle bundle) {
            super.onExtrasChanged(bundle);
            LogUtils.log("CooperateController", " onExtrasChanged extras = " + bundle);
            if (bundle != null) {
                // Only the lyric-change action is handled. A missing or empty action, or any other
                // action, leaves the lyric untouched and posts nothing.
                String action = bundle.getString("vivomusicmix.meida.extra.key.action");
                LogUtils.log("CooperateController", "action:" + action);
                if (StringUtils.isNotEmpty(action)) {
                    if ((!action.equals("vivomusicmix.extra.lrc_change") ? (char) 65535 : (char) 0) == 0) {
                        final String songId = bundle.getString("vivomusicmix.extra.key.meidia_id");
                        // lyric is written on the binder callback thread but read on the main
                        // thread inside notifyLrcUpdate. The song id is captured in a final local
                        // instead.
                        CooperateController.this.lyric = bundle.getString("vivomusicmix.extra.key.lyric");
                        LogUtils.log("CooperateController", "songId:" + songId);
                        MainThreadUtils.runOnMainThread(() -> notifyLrcUpdate(songId));
                    }
                }
            }
        }

        // Reads the lyric field when the main-thread task runs, not when it was scheduled, and
        // pairs it with the song id captured by the caller.
        private void notifyLrcUpdate(String songId) {
            EventBus.getDefault().post(new LrcUpdateEvent(CooperateController.this.lyric, songId));
        }

        @Override
        public void onSessionDestroyed() {
            // Same teardown as onConnectionSuspended: the flags are cleared, the controller is
            // dropped and the callback hears onDisconnected rather than onBindFailed.
            super.onSessionDestroyed();
            LogUtils.log("CooperateController", " session destroyed");
            CooperateController.this.isBound = false;
            CooperateController.this.isInitialized = false;
            CooperateController.this.mMediaController = null;
            if (CooperateController.this.callback != null) {
                CooperateController.this.callback.onDisconnected();
            }
        }
    };
    private MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> list) {
            super.onChildrenLoaded(parentId, list);
        }

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> list, Bundle bundle) {
            super.onChildrenLoaded(parentId, list, bundle);
        }

        @Override
        public void onError(String parentId) {
            super.onError(parentId);
        }

        @Override
        public void onError(String parentId, Bundle bundle) {
            super.onError(parentId, bundle);
        }
    };

    /**
     * Needs a non-null package name, because findServiceComponent compares it against each
     * resolved service.
     */
    public CooperateController(Context context, String packageName, MusicController2.ControllerCallback controllerCallback) {
        super(context);
        this.packageName = packageName;
        // The version name is read once here and not refreshed later.
        this.packageVersion = AppUtils.getPackageVersionName(this.context, this.packageName);
        // supportEvent starts at 7 until session metadata replaces it. Metadata without that key
        // gives 0, because getLong returns 0 for a missing key.
        this.supportEvent = 7;
        setCallback(controllerCallback);
        // Connecting starts in the constructor. findServiceComponent uses packageName, so packageName
        // must be set before this call.
        connect();
    }

    /**
     * Runs only from onConnected, after mMediaController exists. callback is used without a null
     * check, so setCallback must already have been given a non-null callback.
     */
    private void syncPlaybackState() {
        // A session with no playback state yet leaves isInitialized false and sends no init event.
        PlaybackStateCompat state = this.mMediaController.getPlaybackState();
        if (state == null) {
            return;
        }
        LogUtils.log("CooperateController", "play state : " + state.getState());
        int errorCode = state.getErrorCode();
        // State 7 with error code 3 reports EVENT_APP_NOT_INIT and returns before isInitialized is
        // set. A later onConnected therefore runs this sync again.
        if (state.getState() == 7 && errorCode == 3) {
            this.callback.onEvent("EVENT_APP_NOT_INIT", null);
            return;
        }
        this.isInitialized = true;
        this.callback.onEvent("EVENT_APP_INIT_SUCCESS", null);
        // Metadata is read and posted before the play state is applied, so track fields are filled
        // by the time playState becomes 3.
        syncMetadata();
        int sessionState = state.getState();
        // Only a playing or buffering state is pushed here. Any other state leaves playState at
        // its current value.
        if (sessionState == 3 || sessionState == 6) {
            this.playState = 3;
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new StateChangeEvent()));
        }
    }

    /**
     * Unlike handleMetadata, this posts the favorite, loop-mode and song-info events every time
     * metadata exists, even when nothing changed. It is the initial full sync.
     */
    private void syncMetadata() {
        MediaMetadataCompat metadata = this.mMediaController.getMetadata();
        LogUtils.log("CooperateController", "metadata:" + metadata);
        if (metadata != null) {
            this.musicId = metadata.getString("android.media.metadata.MEDIA_ID");
            this.trackName = metadata.getString("android.media.metadata.TITLE");
            if (StringUtils.isEmpty(this.trackName)) {
                this.trackName = metadata.getString("android.media.metadata.DISPLAY_TITLE");
            }
            this.artistName = metadata.getString("android.media.metadata.ARTIST");
            if (StringUtils.isEmpty(this.artistName)) {
                this.artistName = metadata.getString("android.media.metadata.ALBUM");
            }
            RatingCompat rating = metadata.getRating("android.media.metadata.RATING");
            boolean isHeartRating = true;
            // Rating style 1 is RatingCompat's heart style. Any other style, or no rating, counts
            // as not favorite.
            if (rating == null || rating.getRatingStyle() != 1) {
                isHeartRating = false;
            }
            if (isHeartRating) {
                this.favorite = rating.hasHeart();
            } else {
                this.favorite = false;
            }
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new FavoriteStateChangeEvent()));
            // A missing loop-mode key reads as 0. switchLoopMode treats 0 like any value other
            // than 1 or 2.
            this.loopMode = (int) metadata.getLong("vivomusicmix.media.metadata.LOOP_MODE");
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new LoopModeChangeEvent()));
            this.supportEvent = (int) metadata.getLong("vivomusicmix.media.metadata.support_event");
            this.duration = metadata.getLong("android.media.metadata.DURATION");
            LogUtils.log("CooperateController", "trackName:" + this.trackName + ", artistName:" + this.artistName + ", duration:" + this.duration + ", supportEvents:" + this.supportEvent + ", isFavor:" + this.favorite + ", loopMode:" + this.loopMode + ", musicId:" + this.musicId);
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new SongInfoChangeEvent()));
        }
    }

    /**
     * Incremental counterpart of syncMetadata, called on each metadata change. A null metadata is
     * ignored and keeps every stored value.
     */
    private void handleMetadata(MediaMetadataCompat mediaMetadataCompat) {
        if (mediaMetadataCompat == null) {
            LogUtils.log("CooperateController", "metadata is null.");
            return;
        }
        // musicId, supportEvent and duration are updated on every call with no event of their own;
        // only favorite, loop mode and title or artist changes post events.
        this.musicId = mediaMetadataCompat.getString("android.media.metadata.MEDIA_ID");
        String title = mediaMetadataCompat.getString("android.media.metadata.TITLE");
        if (StringUtils.isEmpty(title)) {
            title = mediaMetadataCompat.getString("android.media.metadata.DISPLAY_TITLE");
        }
        String artist = mediaMetadataCompat.getString("android.media.metadata.ARTIST");
        if (StringUtils.isEmpty(artist)) {
            artist = mediaMetadataCompat.getString("android.media.metadata.ALBUM");
        }
        boolean isHeartRating = false;
        RatingCompat rating = mediaMetadataCompat.getRating("android.media.metadata.RATING");
        if (rating != null && rating.getRatingStyle() == 1) {
            isHeartRating = true;
        }
        // rating is non-null whenever isHeartRating is true, so hasHeart is reached only for a
        // heart rating.
        boolean favorite = isHeartRating ? rating.hasHeart() : false;
        if (this.favorite != favorite) {
            this.favorite = favorite;
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new FavoriteStateChangeEvent()));
        }
        int loopMode = (int) mediaMetadataCompat.getLong("vivomusicmix.media.metadata.LOOP_MODE");
        if (this.loopMode != loopMode) {
            this.loopMode = loopMode;
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new LoopModeChangeEvent()));
        }
        this.supportEvent = (int) mediaMetadataCompat.getLong("vivomusicmix.media.metadata.support_event");
        this.duration = mediaMetadataCompat.getLong("android.media.metadata.DURATION");
        LogUtils.log("CooperateController", "trackName:" + title + ", artistName:" + artist + ", duration:" + this.duration + ", supportEvents:" + this.supportEvent + ", isFavor:" + this.favorite + ", loopMode:" + this.loopMode + ", musicId:" + this.musicId);
        // Example: a new track with the same title and artist but a different MEDIA_ID updates
        // musicId yet posts no SongInfoChangeEvent. A title change from A to B posts one.
        if (!StringUtils.isEqual(title, this.trackName) || !StringUtils.isEqual(artist, this.artistName)) {
            this.trackName = title;
            this.artistName = artist;
            MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(new SongInfoChangeEvent()));
        }
    }

    /**
     * Drops any browser left from an earlier connection, then builds and connects a new one.
     */
    private void connect() {
        LogUtils.log("CooperateController", "bindService");
        try {
            // The old browser is disconnected first, so a reconnect never leaves two bindings open
            // to the service.
            if (this.mMediaBrowser != null) {
                this.mMediaBrowser.disconnect();
                this.mMediaBrowser = null;
            }
            if (this.mMediaBrowser == null) {
                // findServiceComponent may return null. The resulting exception is caught below,
                // logged and reported as a failed bind, which leaves mMediaBrowser null.
                this.mMediaBrowser = new MediaBrowserCompat(this.context, findServiceComponent(), this.mConnectionCallback, null);
                if (this.mMediaBrowser != null && !this.mMediaBrowser.isConnected()) {
                    this.mMediaBrowser.connect();
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            LogUtils.log("CooperateController", "bindService error" + e);
            if (this.callback != null) {
                this.callback.onBindFailed();
            }
        }
    }

    /**
     * Returns the first resolved service whose package equals packageName and is exported.
     * Services from other packages with the same action are skipped, and no match returns null.
     */
    private ComponentName findServiceComponent() {
        List<ResolveInfo> queryIntentServices = this.context.getPackageManager().queryIntentServices(new Intent("com.vivo.musicwidgetmix.support.service"), 64);
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
            return null;
        }
        for (ResolveInfo resolveInfo : queryIntentServices) {
            LogUtils.log("CooperateController", "pkgName:" + resolveInfo.serviceInfo.packageName + ", serviceName:" + resolveInfo.serviceInfo.name + ", isExported:" + resolveInfo.serviceInfo.exported);
            if (this.packageName.equals(resolveInfo.serviceInfo.packageName) && resolveInfo.serviceInfo.exported) {
                return new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
            }
        }
        return null;
    }

    /**
     * Each hash check is confirmed with equals, which maps FAVORITE to 0, GET_LIST to 1 and
     * PLAY_MODE to 2. Any other action ends with no event.
     */
    private void handleActionError(String action, Bundle bundle) {
        char actionIndex;
        int hashCode = action.hashCode();
        if (hashCode == -1790801301) {
            if (action.equals("vivomusicmix.media.action.PLAY_MODE")) {
                actionIndex = 2;
            } else {
                actionIndex = 65535;
            }
        } else if (hashCode != -748474529) {
            if (hashCode == 206722506 && action.equals("vivomusicmix.media.action.GET_LIST")) {
                actionIndex = 1;
            } else {
                actionIndex = 65535;
            }
        } else {
            if (action.equals("vivomusicmix.media.action.FAVORITE")) {
                actionIndex = 0;
            } else {
                actionIndex = 65535;
            }
        }
        if (actionIndex == 0) {
            // For the favorite action, error 204 means not logged in. Any other code reports the
            // failed favorite or unfavorite, chosen from the current favorite.
            if (bundle.getInt("error_code") != 204) {
                if (this.callback != null) {
                    Bundle errorExtras = new Bundle();
                    // favorite still holds the state from before the request. If it was true, the
                    // failed request was an unfavorite; otherwise it was a favorite.
                    errorExtras.putString("KEY_PLAY_ERROR_TYPE", this.favorite ? "ERROR_TYPE_UNFAVORITE" : "ERROR_TYPE_FAVORITE");
                    errorExtras.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                    this.callback.onEvent("EVENT_ACTION_ERROR", errorExtras);
                    return;
                }
                return;
            } else if (this.callback != null) {
                this.callback.onEvent("EVENT_NOT_LOGIN", null);
                return;
            } else {
                return;
            }
        } else if (actionIndex != 1) {
            // A loop-mode failure always reports ERROR_TYPE_LOOP_MODE, whatever the error code.
            if (actionIndex == 2 && this.callback != null) {
                Bundle errorExtras = new Bundle();
                errorExtras.putString("KEY_PLAY_ERROR_TYPE", "ERROR_TYPE_LOOP_MODE");
                errorExtras.putBoolean("KEY_PLAY_ERROR_SHOW_TOAST", true);
                this.callback.onEvent("EVENT_ACTION_ERROR", errorExtras);
                return;
            }
            return;
        } else if (bundle.getInt("error_code") != 505 || this.callback == null) {
            return;
        } else {
            this.callback.onEvent("EVENT_NOT_LOGIN", null);
            return;
        }
    }

    @Override
    public void play() {
        LogUtils.log("CooperateController", "== play==" + this.mMediaController);
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().play();
        } else {
            connect();
        }
    }

    @Override
    public void pause() {
        LogUtils.log("CooperateController", "== pause==" + this.mMediaController);
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().pause();
        } else {
            connect();
        }
    }

    @Override
    public void playNext() {
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().skipToNext();
        } else {
            connect();
        }
    }

    @Override
    public void playPrevious() {
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().skipToPrevious();
        } else {
            connect();
        }
    }

    @Override
    public long getPosition() {
        PlaybackStateCompat state;
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        // With no controller or no playback state, the last computed position is returned
        // unchanged.
        if (mediaControllerCompat != null && (state = mediaControllerCompat.getPlaybackState()) != null) {
            this.position = state.getPosition();
            // While playing, the position advances from the last update at the playback speed.
            if (state.getState() == 3 && state.getLastPositionUpdateTime() > 0) {
                this.position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
            }
        }
        return this.position;
    }

    @Override
    public void seekTo(long position) {
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().seekTo(position);
        } else {
            connect();
        }
    }

    @Override
    public void switchLoopMode() {
        LogUtils.log("CooperateController", "switchLoopMode loopMode = " + this.loopMode);
        if (this.mMediaController != null) {
            // Every value other than 1 or 2, including 0 from missing metadata, cycles back to 1.
            // loopMode changes only when the session echoes it back in metadata.
            int currentMode = this.loopMode;
            // cycle loop mode 1 -> 2 -> 3 -> 1
            int nextMode = 1;
            if (currentMode == 1) {
                nextMode = 2;
            } else if (currentMode == 2) {
                nextMode = 3;
            }
            Bundle bundle = new Bundle();
            // Example: loopMode 3 sends 1, and loopMode 1 sends 2. The request goes out as a
            // custom action, and its failure comes back as a PLAY_MODE session error event.
            bundle.putInt("vivomusicmix.media.metadata.LOOP_MODE", nextMode);
            this.mMediaController.getTransportControls().sendCustomAction("vivomusicmix.media.action.PLAY_MODE", bundle);
            return;
        }
        connect();
    }

    @Override
    public void setFavorite(boolean favorite) {
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.getTransportControls().setRating(RatingCompat.newHeartRating(favorite));
        } else {
            connect();
        }
    }

    @Override
    public void playSongAt(int listType, int position) {
        if (this.mMediaController != null) {
            Bundle bundle = new Bundle();
            if (listType == 1) {
                bundle.putString("vivomusicmix_key_list", "vivomusicmix_current_list");
            } else if (listType == 2) {
                bundle.putString("vivomusicmix_key_list", "vivomusicmix_favorite_list");
            } else if (listType == 3) {
                bundle.putString("vivomusicmix_key_list", "vivomusicmix_local_list");
            }
            // position indexes the combined pages in mMediaItems. Example: pages 0 and 1 each load
            // 20 items, so position 25 plays the sixth item of page 1. The list type does not
            // filter this lookup.
            String mediaId = this.mMediaItems.get(position).getDescription().getMediaId();
            LogUtils.log("CooperateController", "mediaId:" + mediaId);
            this.mMediaController.getTransportControls().playFromMediaId(mediaId, bundle);
            return;
        }
        connect();
    }

    @Override
    public void getCurrentList(int page) {
        requestList("vivomusicmix_current_list", page);
    }

    @Override
    public void getFavoriteList(int page) {
        requestList("vivomusicmix_favorite_list", page);
    }

    @Override
    public void getLocalList(int page) {
        requestList("vivomusicmix_local_list", page);
    }

    /**
     * Subscribes to one page of a named list. Each call registers a new callback that captures
     * listId and page, and results arrive as a SongListGotEvent.
     */
    private void requestList(final String listId, final int page) {
        // Page 0 starts a fresh list, so the items gathered for playSongAt match only the list now
        // being paged.
        if (page == 0) {
            this.mMediaItems.clear();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("vivomusicmix_key_media_page", page);
        this.mMediaBrowser.subscribe(listId, bundle, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> list) {
                super.onChildrenLoaded(parentId, list);
            }

            @Override
            public void onError(String parentId) {
                super.onError(parentId);
            }

            @Override
            public void onChildrenLoaded(final String parentId, final List<MediaBrowserCompat.MediaItem> list, Bundle options) {
                super.onChildrenLoaded(parentId, list, options);
                LogUtils.log("CooperateController", "parentId:" + parentId + ", children:" + list + ", options:" + options);
                final MusicData.MusicList musicList = new MusicData.MusicList();
                int listIndex = -1;
                // Maps listId to the same list types playSongAt uses: local gives 3, current gives
                // 1 and favorite gives 2. An unknown id leaves the list type unset.
                int hashCode = listId.hashCode();
                if (hashCode != -1348868114) {
                    if (hashCode != -517876832) {
                        if (hashCode == 1964121317 && listId.equals("vivomusicmix_favorite_list")) {
                            listIndex = 2;
                        }
                    } else if (listId.equals("vivomusicmix_current_list")) {
                        listIndex = 1;
                    }
                } else if (listId.equals("vivomusicmix_local_list")) {
                    listIndex = 0;
                }
                if (listIndex == 0) {
                    musicList.setListType(3);
                } else if (listIndex == 1) {
                    musicList.setListType(1);
                } else if (listIndex == 2) {
                    musicList.setListType(2);
                }
                // The requested page is only a default. It is replaced by the page number carried
                // in the last item's extras when that item has extras.
                musicList.setPageIndex(page);
                final ArrayList songs = new ArrayList();
                if (CollectionUtils.isCollectionNotEmpty(list)) {
                    // Items are appended before the event is posted, so a subscriber reacting to
                    // the event can already play any shown song by its combined index.
                    CooperateController.this.mMediaItems.addAll(list);
                    for (MediaBrowserCompat.MediaItem mediaItem : list) {
                        MusicData.Song song = new MusicData.Song();
                        // Concatenating with "" turns a null id, title or subtitle into the text
                        // null rather than a null field.
                        song.setMusicId(mediaItem.getDescription().getMediaId() + "");
                        song.setTrackName(mediaItem.getDescription().getTitle() + "");
                        song.setArtistName(mediaItem.getDescription().getSubtitle() + "");
                        songs.add(song);
                    }
                    // Paging data rides on the last item. Example: its extras hold has_more true
                    // and page 2, so the list reports more songs and page index 2. Without extras,
                    // setHasMore is not called.
                    MediaBrowserCompat.MediaItem lastItem = list.get(list.size() - 1);
                    if (lastItem != null && lastItem.getDescription() != null && lastItem.getDescription().getExtras() != null) {
                        boolean hasMore = lastItem.getDescription().getExtras().getBoolean("vivomusicmix_key_has_more");
                        int pageNext = lastItem.getDescription().getExtras().getInt("vivomusicmix_key_media_page");
                        LogUtils.log("CooperateController", "hasMore：" + hasMore + ",pageNext:" + pageNext);
                        musicList.setHasMore(hasMore);
                        musicList.setPageIndex(pageNext);
                    }
                } else {
                    // A null or empty page adds nothing to mMediaItems and marks the list as
                    // finished.
                    musicList.setHasMore(false);
                }
                musicList.setSongList(songs);
                final SongListGotEvent songListGotEvent = new SongListGotEvent();
                songListGotEvent.setMusicList(musicList);
                MainThreadUtils.runOnMainThread(() -> EventBus.getDefault().post(songListGotEvent));
            }

            @Override
            public void onError(String parentId, Bundle options) {
                super.onError(parentId, options);
                LogUtils.log("CooperateController", "parentId:" + parentId + ", options:" + options);
                // Only error 505 with options present becomes EVENT_NOT_LOGIN. Any other failure
                // sends no event and posts no SongListGotEvent.
                if (options == null || options.getInt("error_code") != 505 || CooperateController.this.callback == null) {
                    return;
                }
                CooperateController.this.callback.onEvent("EVENT_NOT_LOGIN", null);
            }
        });
    }

    @Override
    public void release() {
        // context is cleared first, so after release any call that reaches connect() would fail
        // inside its try block, log and report a failed bind.
        this.context = null;
        // The controller callback is unregistered before the reference is dropped, so no session
        // update reaches this object after release.
        MediaControllerCompat mediaControllerCompat = this.mMediaController;
        if (mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(this.mControllerCallback);
            this.mMediaController = null;
        }
        // The browser is disconnected but its field is kept. A later connect() would call
        // disconnect on it again before building a new one.
        MediaBrowserCompat mediaBrowserCompat = this.mMediaBrowser;
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
        }
    }
}
