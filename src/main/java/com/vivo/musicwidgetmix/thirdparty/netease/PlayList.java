package com.vivo.musicwidgetmix.thirdparty.netease;

import java.util.List;

/**
 * The player's current play list as CMD_GET_PLAY_LIST_CURRENT returns it (JSON, read with Gson).
 */
public class PlayList {
    /**
     * Null, not empty, when the JSON has no items.
     */
    private List<MusicSongBean> items;

    public List<MusicSongBean> getItems() {
        return items;
    }
}
