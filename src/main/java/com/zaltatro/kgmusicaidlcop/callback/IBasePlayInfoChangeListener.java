/*
 * Listener for song information: cover, lyric and tag results, initial and changed song data,
 * progress, like state, playlists and blocking codes. Implementers may skip the methods with empty
 * default bodies but must implement the rest.
 */
package com.zaltatro.kgmusicaidlcop.callback;

import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;

import java.util.List;

public interface IBasePlayInfoChangeListener {

    void onCoverGet(String hash, String option);

    default void onLyricGet(String hash, int songTime, String lyric, String album_img, String album_name) {
    }

    default void onTagsGet(String hash, List<TagBean> tagList) {
    }


    /**
     * 初始化时获取的歌曲数据
     *
     * @param musicBean 歌曲的数据信息
     */
    void onInitInfo(Data.Song musicBean);

    /**
     * 歌曲更新时获取的数据
     *
     * @param musicBean 歌曲信息
     */
    void onNewSongUpdate(Data.Song musicBean);

    /**
     * Still abstract even though deprecated, so implementers must provide it as well as the paged
     * overload below.
     */
    @Deprecated
    void onPlayListChanged(List<Data.Song> playList, int curIndex);

    void onPreShowPlayList(List<Data.Song> playList, int curIndex);

    /**
     * 播放进度更新
     *
     * @param curTime  当前播放时间
     * @param totalT   总时长
     * @param curIndex 当前播放下标
     */
    void onProgressUpdate(long curTime, long totalT, int curIndex);

    /**
     * 喜欢状态改变
     *
     * @param like 是否喜欢
     */
    void onLikedChanged(boolean like);

    /**
     * 当互斥播放，被其他播放器占用的时候，会回调此方法
     *
     * @param code 错误码
     */
    void onBlockByOthersCodes(int code);

    /**
     * Paged variant; its default does nothing, so only implementers that want page numbers need to
     * override it.
     */
    default void onPlayListChanged(List<Data.Song> playList, int currentPage, int pageSize) {
    }

    default void onPreShowPlayList(List<PageList> playList, int currentPage, int pageSize) {
    }
}
