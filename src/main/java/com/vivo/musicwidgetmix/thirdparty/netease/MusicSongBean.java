package com.vivo.musicwidgetmix.thirdparty.netease;

/**
 * One song of the player's current play list (CMD_GET_PLAY_LIST_CURRENT JSON, read with Gson).
 */
public class MusicSongBean {
    /**
     * Fields missing from the JSON stay 0 or null, because Gson leaves them unset.
     */
    private long id;
    private int type;
    private String name;
    private String singerName;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSingerName() {
        return singerName;
    }
}
