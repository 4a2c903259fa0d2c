package com.zaltatro.kgmusicaidlcop.entity;

import java.util.List;

/**
 * One page of the music app's play queue (v1_cur_page): its songs, the page number, the number of
 * pages and the number of songs in the whole queue.
 */
public class PageList implements INoProguard {
    /**
     * Only songList and maxSongs have getters. page, count and pages have setters only.
     */
    private List<Data.Song> songList;
    private int page;
    private int count;
    private int pages;
    private int maxSongs;

    public List<Data.Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Data.Song> songList) {
        this.songList = songList;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getMaxSongs() {
        return maxSongs;
    }

    public void setMaxSongs(int maxSongs) {
        this.maxSongs = maxSongs;
    }
}
