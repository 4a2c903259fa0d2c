/*
 * Groups the numeric codes for music types, list types and loop modes, together with MusicList, a
 * mutable holder for one page of MixSongBean entries with its list type, page number and a flag
 * for further pages.
 */
package com.vivo.musicwidgetmix.thirdparty.imusic;

import java.util.ArrayList;

public interface MusicData {

    int SONG_NUM_PER_PAGE = 1000;

    /** 音乐的种类 */
    interface MusicType{
        /** 在线歌曲 */
        int ONLINE_SONG_TYPE_ID = 1001;
        /** 本地歌曲 */
        int LOCAL_SONG_TYPE_ID = 1002;
        /** FM电台 */
        int FM_TYPE_ID = 1003;
        /** 有声书 */
        int AUDIO_BOOK_TYPE_ID = 1004;
        /** 普通电台 */
        int NORMAL_RADIO_TYPE_ID = 1005;
        /** 私人电台 */
        int PRIVATE_RADIO_TYPE_ID = 1006;
        /** cue 文件 */
        int CUE_FILE_TYPE_ID = 1007;
    }

    /** 音乐列表种类 */
    interface ListType {
        /**
         * The values 1, 2 and 3 are the same numbers as ListType in the mix package, so these list
         * types carry across unchanged.
         */
        int LIST_TYPE_CURRENT_LIST = 1;
        int LIST_TYPE_FAVORITE_LIST = 2;
        int LIST_TYPE_LOCAL_LIST = 3;
    }

    /** 音乐列表 */
    class MusicList {
        private int listType;
        private int pageIndex = 0;
        /**
         * Null until setSongList is called; getSongList hands back this same list object, so
         * changes a caller makes to it show up here.
         */
        private ArrayList<MixSongBean> songList;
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

        public ArrayList<MixSongBean> getSongList() {
            return songList;
        }

        public void setSongList(ArrayList<MixSongBean> songList) {
            this.songList = songList;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }
    }

    /** 音乐循环模式 */
    interface LoopMode {
        /**
         * Declared out of numeric order, with single at 1 and random at 2; the mix package's
         * LoopMode uses 1 for list loop and 3 for random, so a raw value copied from one set to
         * the other changes meaning.
         */
        int MUSIC_LOOP_MODE_LIST = 0;
        int MUSIC_LOOP_MODE_RANDOM = 2;
        int MUSIC_LOOP_MODE_SINGLE = 1;
        int MUSIC_LOOP_MODE_ORDER = 3;
    }
}
