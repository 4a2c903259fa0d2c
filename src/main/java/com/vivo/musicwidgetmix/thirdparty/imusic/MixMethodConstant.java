/*
 * Lists the method names for the commands and queries sent to a music app. ACTION_ names change
 * playback, favorites, seeking or authorization, GET_ names read back state such as times, song
 * info, music type, repeat mode, image and lyric paths, and IS_NEW_USER stands apart from both
 * groups. Each value is the constant's own name in lower case, so ACTION_PLAY_NEXT is
 * "action_play_next".
 */
package com.vivo.musicwidgetmix.thirdparty.imusic;

/**
 * The four repeat-mode values listed for ACTION_SET_REPEAT_MODE (0 list loop, 1 single loop, 2
 * random, 3 in order) are the same numbers as MusicData.LoopMode in this package; they differ from
 * the mix package's LoopMode, where 1 is list loop and 2 is single loop.
 */
public class MixMethodConstant {

    /**
     * 是否为新用户
     */
    public static final String IS_NEW_USER = "is_new_user";

    /***************************播放控制类事件 ↓↓↓*****************************/
    /**
     * 播放
     */
    public static final String ACTION_PLAY = "action_play";

    /**
     * 暂停
     */
    public static final String ACTION_PAUSE = "action_pause";

    /**
     * 播放上一首
     */
    public static final String ACTION_PLAY_PREV = "action_play_prev";

    /**
     * 播放下一首
     */
    public static final String ACTION_PLAY_NEXT = "action_play_next";

    /**
     * 播放指定位置的歌曲
     */
    public static final String ACTION_PLAY_LIST = "action_play_list";

    /**
     * 播放在线音乐
     */
    public static final String ACTION_PLAY_ONLINE = "action_play_online";

    /**
     * 播放本地音乐
     */
    public static final String ACTION_PLAY_LOCAL = "action_play_local";

    /**
     * 设置播放模式， 0：列表循环，1：单曲循环， 2:随机播放 3:顺序播放
     */
    public static final String ACTION_SET_REPEAT_MODE = "action_set_repeat_mode";

    /**
     * 对指定的歌曲进行收藏
     */
    public static final String ACTION_FAVORITE = "action_favorite";

    /**
     * 设置跳播
     */
    public static final String ACTION_SEEK_POSITION = "action_seek_position";

    /**
     * 播放短链音乐下一首
     */
    public static final String ACTION_PLAY_NEXT_MIX = "action_play_next_mix";
    /**
     * 播放短链音乐上一首
     */
    public static final String ACTION_PLAY_PREV_MIX = "action_play_prev_mix";

    /**
     * 开始授权
     */
    public static final String ACTION_START_AUTH = "action_start_auth";


    /***************************获取类事件 ↓↓↓*****************************/
    /**
     * 获取当前歌曲总时长
     */
    public static final String GET_TOTAL_TIME = "get_total_time";
    /**
     * 获取指定列表和指定页面的数据
     */
    public static final String GET_MUSIC_LIST = "get_music_list";

    /**
     * 获取当前歌曲的所有信息
     */
    public static final String GET_SONG_INFO = "get_song_info";

    /**
     * 获取音乐类型
     */
    public static final String GET_MUSIC_TYPE = "get_music_type";

    /**
     * 是否处于播放状态
     */
    public static final String GET_IS_PLAYING = "get_is_playing";

    /**
     * 获取当前播放位置
     */
    public static final String GET_CURRENT_TIME = "get_current_time";

    /**
     * 获取当前音乐的循环模式
     */
    public static final String GET_REPEAT_MODE = "get_repeat_mode";

    /**
     * 获取当前音乐的图片信息
     */
    public static final String GET_IMG_PATH = "get_img_path";

    /**
     * 获取当前歌词路径
     */
    public static final String GET_LRC_PATH = "get_lrc_path";

    /**
     * 获取当前歌曲是否被收藏
     */
    public static final String GET_IS_FAVORITE = "get_is_favorite";

    /**
     * 是否为本地音乐
     */
    public static final String GET_IS_LOCAL = "get_is_local";
}
