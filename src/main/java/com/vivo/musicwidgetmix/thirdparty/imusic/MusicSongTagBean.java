package com.vivo.musicwidgetmix.thirdparty.imusic;

/**
 * One tag of a {@link MixSongBean}; its id is looked up in the i_music_tag_* arrays to find the
 * song's mood.
 */
public class MusicSongTagBean {
    /**
     * 0 when the JSON has no id, because Gson leaves the default.
     */
    private int id;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "MusicSongTagBean{id=" + id + "}";
    }
}
