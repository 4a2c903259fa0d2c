/*
 * Mutable playlist summary built by chaining: creates returns an empty instance and each setter
 * returns this, so creates().setId(x).setTitle(y) reads as one expression. Identity depends on id
 * alone.
 */
package com.zaltatro.kgmusicaidlcop.entity;

import java.util.List;
import java.util.Objects;

public class MusicListBaseData implements INoProguard {
    String id,title,imgUrl;
    int count;
    List<Data.Song> songList;
    public static MusicListBaseData creates(){
        return new MusicListBaseData();
    }
    public String getId() {
        return id;
    }

    public MusicListBaseData setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MusicListBaseData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public MusicListBaseData setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public int getCount() {
        return count;
    }

    public MusicListBaseData setCount(int count) {
        this.count = count;
        return this;
    }

    public List<Data.Song> getSongList() {
        return songList;
    }

    public MusicListBaseData setSongList(List<Data.Song> songList) {
        this.songList = songList;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MusicListBaseData that = (MusicListBaseData) o;
        // Two instances with the same id are equal even if title, count or songs differ; two null
        // ids also count as equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only id, giving 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out songList, so the text stays short whatever the list size.
        return "MusicListBaseData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", count=" + count +
                '}';
    }
}
