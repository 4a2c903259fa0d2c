package com.zaltatro.kgmusicaidlcop.interfaces;

import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.utils.PlayMode;

/**
 * Playback control; most commands return an error code rather than throwing.
 */
public interface IPlayControlApi {

    /**
     * @return 是否支持播放
     */
    boolean isSupportPlay();

    /**
     * 同步播放器信息
     */
    void syncPlayInfo();

    /**
     * 播放
     *
     * @return 返回错误码
     */
    int play();

    /**
     * 暂停
     *
     * @return 返回错误码
     */
    int pause();

    /**
     * @return 当前播放进度的下标
     */
    int[] getIndexInPage();

    /**
     * 播放某一页中的某一首歌
     *
     * @param pageNum 页码
     * @param index   页面索引
     * @return 返回错误码
     */
    int playIndex(int pageNum, int index);

    /**
     * 播放整体列表的某一首歌
     *
     * @param index 列表索引
     * @return 返回错误码
     */
    int seekIndex(long index);

    /**
     * 继续播放下一首歌
     *
     * @return 返回错误码
     */
    int next();

    /**
     * 继续播放上一首歌
     *
     * @return 返回错误码
     */
    int previous();

    /**
     * 循环播放模式切换
     *
     * @return 返回错误码
     */
    int loopPlayMode();


    /**
     * 播放seek
     *
     * @param pos 播放进度位置
     * @return 返回错误码
     */
    int seek(int pos);

    /**
     * 获取当前播放模式
     *
     * @see PlayMode
     */
    PlayMode getPlayMode();

    /**
     * 设置播放监听
     *
     * @param iBasePlayStateChangeListener 监听
     */
    void registerPlayStateListener(IBasePlayStateChangeListener iBasePlayStateChangeListener);


    /**
     * 移除播放监听
     *
     * @param iBasePlayStateChangeListener 监听
     */
    void unRegisterPlayStateListener(IBasePlayStateChangeListener iBasePlayStateChangeListener);

    boolean isPlaying();
}
