/*
 * Holds a music list that stays null until setMusicList is called, since the class has only the
 * default constructor.
 */
package com.vivo.musicwidgetmix.event;

import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;

public class SongListGotEvent extends BaseEvent {

    public MusicData.MusicList getMusicList() {
        return musicList;
    }

    public void setMusicList(MusicData.MusicList musicList) {
        this.musicList = musicList;
    }

    private MusicData.MusicList musicList;
}
