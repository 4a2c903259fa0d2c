/*
 * Collects shared codes and data holders: list types, loop modes, music types, tags and event bit
 * flags, plus MusicList for one page of Song entries and Song for one item's names, id, path,
 * image URL, type, playing flag and list position. Both holders are plain mutable beans that store
 * whatever they are given, with no checks.
 */
package com.vivo.musicwidgetmix.thirdparty.mix;

import java.util.ArrayList;

public interface MusicData {

    /** 列表种类 */
    interface ListType {
        int LIST_TYPE_CURRENT_LIST = 1;//获取当前播放列表
        int LIST_TYPE_FAVORITE_LIST = 2; //获取用户收藏列表
        int LIST_TYPE_LOCAL_LIST = 3; //获取本地歌曲列表
    }

    /** 音乐循环模式 */
    interface LoopMode {
        /**
         * These numbers start at 1, while the imusic package's LoopMode starts at 0 and uses 2 for
         * random; 2 means single loop here but random there, so a raw value copied across changes
         * meaning.
         */
        int MUSIC_LOOP_MODE_LIST = 1;
        int MUSIC_LOOP_MODE_SINGLE = 2;
        int MUSIC_LOOP_MODE_RANDOM = 3; //随机播放
    }

    /** 列表信息对象 */
    public static class MusicList {


        private int listType;
        /**
         * Starts at 0 and hasMore at false, so a freshly built MusicList reads as the first page
         * with nothing further; songList stays null until set.
         */
        private int pageIndex = 0;
        private ArrayList<Song> songList;
        private boolean hasMore = false;


        public int getListType() {
            return listType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public ArrayList<Song> getSongList() {
            return songList;
        }

        public void setSongList(ArrayList<Song> songList) {
            this.songList = songList;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }
    }

    /** 歌曲信息对象 */
    public static class Song {

        private String artistName;
        private String trackName;
        private String musicId;
        private String abspath;
        private String imgUrl;
        /**
         * An unset musicType reads 0, which matches none of the MusicType codes 1 to 4;
         * isPlayingItem likewise defaults to false and position to 0.
         */
        private int musicType;
        private boolean isPlayingItem;  //是否正在被播放
        private int position;           //元素在列表中所处位置

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getTrackName() {
            return trackName;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        public int getMusicType() {
            return musicType;
        }

        public void setMusicType(int musicType) {
            this.musicType = musicType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getMusicId() {
            return musicId;
        }

        public void setMusicId(String musicId) {
            this.musicId = musicId;
        }

        public String getAbspath() {
            return abspath;
        }

        public void setAbspath(String abspath) {
            this.abspath = abspath;
        }

        public boolean isPlayingItem() {
            return isPlayingItem;
        }

        public void setPlayingItem(boolean playingItem) {
            isPlayingItem = playingItem;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /** 音乐种类 */
    interface MusicType{
        int TYPE_MUSIC = 1;     //本地或在线音乐
        int TYPE_AUDIOBOOK = 2; //有声书
        int TYPE_RADIO = 3;     //精选电台
        int TYPE_FM = 4;        //FM电台
    }

    /** 音乐标记, 0:无 */
    interface MusicTag {
        /**
         * Because NONE is 0, an int tag that was never assigned reads as no tag.
         */
        int MUSIC_TAG_NONE = 0;
        int MUSIC_TAG_WARM = 1;
        int MUSIC_TAG_RELAXED = 2;
        int MUSIC_TAG_STICKY = 3;
        int MUSIC_TAG_CLAM = 4;
        int MUSIC_TAG_OLD_FASHION = 5;
    }

    /** 适配器所使用事件定义 */
    interface EventType {
        /**
         * Each value is a single bit, and the twelve together fill bits 0 to 11, so they can be
         * OR'ed into one mask: PLAY_CONTROL | MUSIC_INFO | MUSIC_IMAGE is 0x07, and all twelve
         * give 0xFFF. MUSIC_TAG (0x20) is declared after FAVORITE (0x40) but is the lower bit.
         */
        int EVENT_TYPE_PLAY_CONTROL = 0x01; // 播放或暂停事件
        int EVENT_TYPE_MUSIC_INFO = 0x02; // 歌曲相关信息
        int EVENT_TYPE_MUSIC_IMAGE = 0x04; // 歌曲图片信息
        int EVENT_TYPE_MUSIC_LRC = 0x08; // 歌词信息变化
        int EVENT_TYPE_SEEK_POSITION = 0x10; // 进度条变化监听
        int EVENT_TYPE_FAVORITE = 0x40; // 收藏状态
        int EVENT_TYPE_MUSIC_TAG = 0x20; // 音乐标记
        int EVENT_TYPE_LOOP_MODE = 0x80; // 音乐循环模式
        int EVENT_TYPE_LIST_CURRENT = 0x100; // 获取当前播放列表
        int EVENT_TYPE_LIST_FAVORITE = 0x200; // 获取收藏列表
        int EVENT_TYPE_LIST_LOCAL = 0x400; // 获取本地列表
        int EVENT_TYPE_PLAY_INDEX = 0x800; // 播放指定歌曲
    }
}
