package com.vivo.musicwidgetmix.thirdparty.mix;

/**
 * Bundle keys used by the mix layer. KEY_IS_FAVORITE has the same value as
 * MixKeys.API_KEY_IS_FAVORITE. KEY_VIP_STATE is "vipstate", while MixKeys.VIP_STATE is
 * "vip_state".
 */
public class EventKeys {

    /**
     * 获取正在播放应用的包名 {@link String}
     */
    public static final String KEY_PLAYING_APP_PACKAGE = "packageName";

    /**
     * 获取支持的事件列表 ArrayList&lt;String&gt;
     */
    public static final String KEY_SUPPORT_EVENT = "supportEvent";

    /**
     * 播放控制类型 {@link Integer}
     */
    public static final String KEY_PLAYING_APP_TYPE = "playControlType";

    /**
     * 音乐唯一标记
     */
    public static final String KEY_MUSIC_ID = "musicId";

    /**
     * 音乐类型
     */
    public static final String KEY_MUSIC_TYPE = "musicType";

    /**
     * 音乐名称 {@link String}
     */
    public static final String KEY_TRACK_NAME = "trackName";

    /**
     * 歌手名称 {@link String}
     */
    public static final String KEY_ARTIST_NAME = "artistName";

    /**
     * 音乐专辑图片路径
     */
    public static final String KEY_ALBUM_PATH = "albumPath";

    /**
     * 音乐是否被收藏
     */
    public static final String KEY_IS_FAVORITE = "isFavorite";

    /**
     * 音乐播放状态，播放或暂停 {@link Integer}
     */
    public static final String KEY_PLAY_STATE = "playState";

    /**
     * 音乐循环模式 {@link Integer}
     */
    public static final String KEY_LOOP_MODE = "loopMode";

    /**
     * 音乐列表的对应key
     */
    public static final String KEY_MUSIC_LIST = "musicList";

    /**
     * 音乐本地或者网络链接
     */
    public static final String KEY_ABS_PATH = "absPath";

    /**
     * 歌词路径
     */
    public static final String KEY_LRC_PATH = "lrcPath";

    /**
     * {@link MusicData.MusicTag} 音乐标记
     */
    public static final String KEY_MUSIC_TAG = "musicTag";

    /**
     * {@link Boolean} 是否为VIP歌曲
     */
    public static final String KEY_VIP_STATE = "vipstate";
}
