package com.zaltatro.kgmusicaidlcop.interfaces;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.LocalList;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;

/**
 * Local and song-list browsing and playback; results arrive through callbacks.
 */
public interface IInfoFlowApi {

    /**
     * 获取分页数据
     *
     * @param callBack
     * @param page
     */
    void getLocalPage(CallBack<LocalList> callBack, int page);

    /**
     * 获取歌单
     *
     * @param id
     * @param songListBaseDataCallBack
     */
    public void getSongListById(String id, CallBack<MusicListBaseData> songListBaseDataCallBack);

    /**
     * 播放列表
     *
     * @param id
     * @param callBack
     * @param index
     */
    public void playSongById(String id, CallBack<Integer> callBack, int index);

    /**
     * 播放列表
     *
     * @param id
     * @param callBack
     */
    public void playSongById(String id, CallBack<Integer> callBack);

    /**
     * 播放全部本地列表
     *
     * @param callBack
     */
    public void playLocalAll(CallBack<Integer> callBack);

    /**
     * 播放全部本地列表
     *
     * @param callBack
     * @param index
     */
    public void playLocalAll(CallBack<Integer> callBack, int index);

    /**
     * 播放分页列表
     *
     * @param callBack
     * @param page
     * @param index
     */
    public void playLocalPage(CallBack<Integer> callBack, int page, int index);

}
