/*
 * Names the events a music source reports to this package, each as a string identical to its
 * constant's name, so a received event string can be compared with these constants by plain
 * equality. The image, lyric and favorite events each link to the MixKeys entry under which their
 * value arrives.
 */
package com.vivo.musicwidgetmix.thirdparty.imusic;

/**
 * The play-mode numbers 0, 1 and 2 listed for API_EVENT_PLAY_MODE_CHANGED are the same numbers as
 * MusicData.LoopMode in this package.
 */
public class MixEvents {

    /**
     * 当前播放歌曲发生变化，把歌曲信息封装到对象中返回 {@link MixSongBean}
     */
    public static final String API_EVENT_PLAY_SONG_CHANGED = "API_EVENT_PLAY_SONG_CHANGED";
    /**
     * 当前列表发生变化
     */
    public static final String API_EVENT_PLAY_LIST_CHANGED = "API_EVENT_PLAY_LIST_CHANGED";
    /**
     * 列表清空时通知
     */
    public static final String API_EVENT_PLAY_LIST_EMPTY = "API_EVENT_PLAY_LIST_EMPTY";
    /**
     * 切换循环播放模式 {0：列表循环，1：单曲循环，2：随机播放}
     */
    public static final String API_EVENT_PLAY_MODE_CHANGED = "API_EVENT_PLAY_MODE_CHANGED";
    /**
     * 当前播放状态改变
     */
    public static final String API_EVENT_PLAY_STATE_CHANGED = "API_EVENT_PLAY_STATE_CHANGED";
    /**
     * 首次进入音乐
     */
    public static final String API_EVENT_FIRST_ENTER_MUSIC = "API_EVENT_FIRST_ENTER_MUSIC";
    /**
     * 通知歌曲播放失败
     */
    public static final String API_EVENT_SONG_PLAY_ERROR = "API_EVENT_SONG_PLAY_ERROR";
    /**
     * 获取当前播放歌曲图片path对应的key {@link MixKeys#API_KEY_IMG_PATH}
     */
    public static final String API_EVENT_CURRENT_IMG_LOADED = "API_EVENT_CURRENT_IMG_LOADED";
    /**
     * 获取当前播放歌曲歌词path对应的key {@link MixKeys#API_KEY_LRC}
     */
    public static final String API_EVENT_CURRENT_LRC_LOADED = "API_EVENT_CURRENT_LRC_LOADED";
    /**
     * 收藏变化 {@link MixKeys#API_KEY_IS_FAVORITE}
     */
    public static final String API_EVENT_SONG_FAVORITE_STATE_CHANGED = "API_EVENT_SONG_FAVORITE_STATE_CHANGED";
}
