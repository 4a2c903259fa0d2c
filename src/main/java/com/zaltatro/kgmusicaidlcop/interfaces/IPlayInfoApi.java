/*
 * Declares queries about playback: paged playlist fetches, the current song, its like state and
 * duration, lyric loading, and info-listener registration.
 */
package com.zaltatro.kgmusicaidlcop.interfaces;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.PageList;

public interface IPlayInfoApi {


    /**
     * Returns nothing; the current page arrives as a PageList through callBack's onSuccess, or an
     * error code through onFail.
     */
    void getCurPage(CallBack<PageList> callBack);

    /**
     * Delivers results the same way as getCurPage, for the page number given.
     */
    void getTargetPage(CallBack<PageList> callBack, int page);

    /**
     * @return 当前播放歌曲详细信息
     */
    Data.Song getCurMusic();

    /**
     * @return 当前歌曲是否喜欢
     */
    boolean isCollection();

    /**
     * 收藏当前歌曲
     *
     * @return 返回错误码
     */
    int collectMusic();

    /**
     * @return 总时长
     */
    long getSongTime();

    /**
     * 获取歌词
     */
    void getLyric();

    /**
     * 设置播放回调监听
     *
     * @param iBasePlayInfoChangeListener 监听
     */
    void registerPlayInfoListener(IBasePlayInfoChangeListener iBasePlayInfoChangeListener);

    /**
     * 移除播放监听
     *
     * @param iBasePlayInfoChangeListener 监听
     */
    void unRegisterPlayInfoListener(IBasePlayInfoChangeListener iBasePlayInfoChangeListener);

}
