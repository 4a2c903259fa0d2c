/*
 * Holds a lyric string and an optional music id. The one-argument constructor leaves musicId null,
 * and both fields can be replaced through setters.
 */
package com.vivo.musicwidgetmix.event;

public class LrcUpdateEvent extends BaseEvent {
    private String lrcString;
    private String musicId;

    public LrcUpdateEvent(String lrcString) {
        this.lrcString = lrcString;
    }

    public LrcUpdateEvent(String lrcString, String musicId) {
        this.lrcString = lrcString;
        this.musicId = musicId;
    }

    public String getLrcString() {
        return lrcString;
    }

    public void setLrcString(String lrcString) {
        this.lrcString = lrcString;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
