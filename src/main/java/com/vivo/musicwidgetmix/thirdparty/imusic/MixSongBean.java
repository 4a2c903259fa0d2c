package com.vivo.musicwidgetmix.thirdparty.imusic;

import java.util.List;

/**
 * One song as the imusic interface sends it in JSON (current song and list pages), read with Gson.
 * musicType holds a {@link MusicData.MusicType} value (1001 to 1007).
 */
public class MixSongBean {
    private String id;
    private String trackId;
    private String trackName;
    private String artistName;
    /**
     * A MusicData.MusicType value; 0 when the JSON lacks the field, because Gson leaves primitives
     * at their defaults.
     */
    private int musicType;
    /**
     * Null, not empty, when the JSON has no tagInfo; check it before iterating.
     */
    private List<MusicSongTagBean> tagInfo;
    private String smallImg;

    public String getId() {
        return id;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getMusicType() {
        return musicType;
    }

    public List<MusicSongTagBean> getTagInfo() {
        return tagInfo;
    }

    public String getSmallImg() {
        return smallImg;
    }

    @Override
    public String toString() {
        return "MixSongBean{id=" + id + ", trackId=" + trackId + ", trackName=" + trackName
                + ", artistName=" + artistName + ", musicType=" + musicType + ", tagInfo=" + tagInfo
                + ", smallImg=" + smallImg + "}";
    }
}
