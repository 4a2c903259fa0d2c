/*
 * Base class for one player source: it holds the track, playback and capability state that the
 * widget reads, and its command methods do nothing until a subclass overrides them. Subclasses
 * fill the protected fields from their source's callbacks, and the getters return those fields.
 * Some subclasses override a getter to compute the value live instead. The constructor creates a
 * ControllerHandler on the main looper, which hands each message to handleMessage; subclasses
 * override handleMessage for delayed work. ControllerCallback reports connection, disconnection,
 * bind failure and named events back to whoever owns the controller.
 */
package com.vivo.musicwidgetmix.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.vivo.musicwidgetmix.utils.WeakHandler;

public class MusicController2 {
    protected int musicType = 0;

    /**
     * 包名
     */
    protected String packageName = "";
    protected String extraText = "";
    protected String subTitle = "";
    protected String altSubTitle = "";

    /**
     * -1 means no state reported yet. isPlaying treats only 3 as playing, and the shown subclasses
     * write 0 for every other state.
     */
    protected int playState = -1;
    /**
     * position and duration are -1 until the source reports a value.
     */
    protected long position = -1;
    protected long duration = -1;
    /**
     * 音乐信息
     */
    protected String trackName = "";
    protected String artistName = "";
    protected String albumName = "";

    protected int loopMode = 1;
    protected int favoriteState = 0;

    protected boolean shuffleEnabled = false;
    protected int sourceType = 1;

    /**
     * 音乐服务是否已经bind的标识
     */
    protected boolean isBound = false;
    protected Context context = null;
    protected ControllerCallback callback = null;
    /**
     * Subclasses remove its messages and set it to null in release, so code that posts to it
     * checks for null first.
     */
    protected ControllerHandler handler;
    /**
     * 是否已注册
     */
    protected boolean isRegistered = false;

    protected int retryCount = 0;

    /**
     * Set once the controller has reported EVENT_APP_INIT_SUCCESS for the current connection.
     */
    protected boolean isInitialized = false;
    protected String packageVersion = "";
    /**
     * Bit mask of the actions the source supports (the service's supportEvent); 7 until known.
     */
    protected int supportEvent = 7;
    protected boolean favorite = false;
    protected String musicId = "";
    protected String absPath = "";
    protected int musicTag = 0;
    protected int vipState = 0;
    protected String lyric = "";

    public MusicController2(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so handleMessage always runs on the main
        // thread, whichever thread sends the message.
        handler = new ControllerHandler(this, Looper.getMainLooper());
    }

    /**
     * Implemented by the owner of the controller. NewsReaderController calls onConnected and then
     * onEvent("EVENT_APP_INIT_SUCCESS", null) when it connects, onDisconnected when the service or
     * session goes away, and onBindFailed when bindService returns false.
     */
    public interface ControllerCallback {
        void onConnected();

        void onDisconnected();

        void onBindFailed();

        void onEvent(String event, Bundle extras);
    }

    public int getMusicType() {
        return musicType;
    }

    public void setCallback(ControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * (Re)starts the controller's set-up with the player app: its handshake or authorisation
     * step. The service calls it to greet the app (its sayHi).
     */
    public void onInit() {
    }

    public void loadList(int type) {
    }

    public void getCurrentList(int page) {
    }

    public void getFavoriteList(int page) {
    }

    public void getLocalList(int page) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void playSongAt(int listType, int position) {
    }

    /**
     * SessionMusicController passes this value unchanged to TransportControls.seekTo, which takes
     * a position in milliseconds.
     */
    public void seekTo(long percent) {
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the last stored value; SessionMusicController overrides it to work out the current
     * position from the live playback state.
     */
    public long getPosition() {
        return position;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public void setLoopMode(int loopMode) {
    }

    public void switchLoopMode() {
    }

    public int getFavoriteState() {
        return favoriteState;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
    }

    public void bindMusicService() {
    }

    public void unbindMusicService() {
    }

    /**
     * Both -1 (not yet known) and 0 give false here.
     */
    public boolean isPlaying() {
        return playState == 3;
    }

    public int getPlayState() {
        return playState;
    }

    public void playNext() {
    }

    public void playPrevious() {
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setIndex(int index) {
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void requestLyric() {
    }

    public int getSourceType() {
        return sourceType;
    }

    public void enterVipView() {
    }

    public boolean isInitSuccess() {
        return isInitialized;
    }

    public boolean isServiceBound() {
        return isBound;
    }

    public int getSupportEvent() {
        return supportEvent;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getAbsPath() {
        return absPath;
    }

    public int getMusicTag() {
        return musicTag;
    }

    public int getVipState() {
        return vipState;
    }

    /**
     * Empty hook, called by ControllerHandler on the main looper for every message.
     */
    protected void handleMessage(Message msg) {}

    public int getRetryCount() {
        return retryCount;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAltSubTitle() {
        return altSubTitle;
    }

    public void release() {}

    /**
     * As a static nested class it holds no implicit reference to a controller. It passes the
     * controller to WeakHandler and gets it back as the object argument of each message call.
     */
    public static class ControllerHandler extends WeakHandler {

        ControllerHandler(MusicController2 controller, Looper looper) {
            super(controller, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object object) {
            super.handleMessage(msg, object);
            // The cast assumes the object is the MusicController2 given to the constructor. A null
            // object skips dispatch.
            MusicController2 controller = (MusicController2) object;
            if (controller != null) {
                controller.handleMessage(msg);
            }
        }
    }
}
