package com.zaltatro.kgmusicaidlcop.entity;

import java.util.List;

/**
 * One page of the music app's local songs, with the number of local songs in all.
 */
public class LocalList implements INoProguard {
    /**
     * Number of local songs in all, not the size of songList, which holds one page only.
     */
    private int count;
    private List<Data.Song> songList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Data.Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Data.Song> songList) {
        this.songList = songList;
    }
}
