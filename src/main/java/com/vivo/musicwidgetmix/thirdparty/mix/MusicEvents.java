/*
 * Names the events published about the playing app and its current music: app change, initial
 * info, song, image and lyric changes, play, favorite, tag, loop-mode and VIP state, and list
 * callbacks. The javadoc types give the payload some of them carry, such as an Integer play state
 * or a Boolean favorite flag.
 */
package com.vivo.musicwidgetmix.thirdparty.mix;

/**
 * Every string equals its constant's name except EVENT_MUSIC_TAG_CHANGED, whose value is
 * "EVENT_SONG_TAG_CHANGED", so code comparing raw strings has to use that value.
 */
public class MusicEvents {

    /**
     * 正在播放的应用改变
     */
    public static final String EVENT_PLAYING_APP_CHANGED = "EVENT_PLAYING_APP_CHANGED";

    /**
     * 当前音乐信息初始化获取
     */
    public static final String EVENT_MUSIC_INFO_INIT = "EVENT_MUSIC_INFO_INIT";

    /**
     * 当前歌曲信息发生改变
     */
    public static final String EVENT_SONG_INFO_CHANGED = "EVENT_SONG_INFO_CHANGED";

    /**
     * 当前音乐图片信息改变 String 图片地址
     */
    public static final String EVENT_ALBUM_PATH_CHANGED = "EVENT_ALBUM_PATH_CHANGED";

    /**
     * 当前音乐歌词信息改变 String 歌词地址
     */
    public static final String EVENT_LRC_PATH_CHANGED = "EVENT_LRC_PATH_CHANGED";

    /**
     * 当前歌曲播放状态改变 {@link Integer}
     */
    public static final String EVENT_PLAY_STATE_CHANGED = "EVENT_PLAY_STATE_CHANGED";

    /**
     * 当前歌曲收藏状态改变 {@link Boolean}
     */
    public static final String EVENT_FAVORITE_STATE_CHANGED = "EVENT_FAVORITE_STATE_CHANGED";

    /**
     * 当前音乐标记改变 {@link Integer}
     */
    public static final String EVENT_MUSIC_TAG_CHANGED = "EVENT_SONG_TAG_CHANGED";

    /**
     * 当前音乐列表回调
     */
    public static final String EVENT_SONG_LIST_CALLBACK = "EVENT_SONG_LIST_CALLBACK";

    /**
     * 音乐循环模式改变 {@link Integer}
     */
    public static final String EVENT_LOOP_MODE_CHANGED= "EVENT_LOOP_MODE_CHANGED";

    /**
     * VIP 状态改变
     */
    public static final String EVENT_VIP_STATE_CHANGED= "EVENT_VIP_STATE_CHANGED";
}
