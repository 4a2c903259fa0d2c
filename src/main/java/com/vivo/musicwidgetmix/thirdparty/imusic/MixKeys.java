/*
 * Holds the string keys used to read values from, or put values into, a music request or reply:
 * song data and ids, image and lyric paths, paging, list type, favorite and play state, plus keys
 * for setting source, position, origin and repeat mode. A reply's status sits under "code" and its
 * payload under "data".
 */
package com.vivo.musicwidgetmix.thirdparty.imusic;

/**
 * API_KEY_POSITION and API_SET_KEY_POSITION are both "position", so either constant reaches the
 * same entry, and API_KEY_IS_FAVORITE is the same "isFavorite" string as EventKeys.KEY_IS_FAVORITE
 * in the mix package.
 */
public class MixKeys {

    /**
     * 获取当前歌曲所有信息对应的key
     */
    public static final String API_KEY_SONG_INFO = "song";

    /**
     * 查询当前播放的sid对应的key
     */
    public static final String API_KEY_SONG_ID = "song_id";

    /**
     * 查询当前播放的track_id对应的key
     */
    public static final String API_KEY_SONG_TRACK_ID = "song_track_id";

    /**
     * 返回数据对应的key
     */
    public static final String API_RETURN_KEY_DATA = "data";
    /**
     * 返回码对应的key
     */
    public static final String API_RETURN_KEY_CODE = "code";

    /**
     * 图片路径对应的key
     */
    public static final String API_KEY_IMG_PATH = "img_path";

    /**
     * 歌词路径对应的key
     */
    public static final String API_KEY_LRC = "lrc";

    /**
     * 是否有下一页对应的key
     */
    public static final String API_KEY_HAS_NEXT_PAGE = "has_next_page";

    /**
     * 页码对应的key
     */
    public static final String API_KEY_PAGE = "page";

    /**
     * 列表类型对应的key {@link MusicData.ListType}
     */
    public static final String API_KEY_LIST_TYPE = "listType";

    /**
     * 获取是否收藏对应的key
     */
    public static final String API_KEY_IS_FAVORITE = "isFavorite";

    /**
     * 播放状态对应的key
     */
    public static final String API_KEY_IS_PLAYING = "isplaying";

    /**
     * 获取某歌曲在播放列表中的位置
     */
    public static final String API_KEY_POSITION = "position";

    /**
     * 是否获取收藏的本地歌曲
     */
    public static final String API_KEY_IS_GET_FAVOR_LOCAL_SONG = "is_get_favor_local_song";

    /**
     * 来源常量
     */
    public static final String API_SET_KEY_SOURCE = "source";

    /**
     * 位置常量
     */
    public static final String API_SET_KEY_POSITION = "position";

    /**
     * 显示来源常量
     */
    public static final String API_SET_KEY_FROM = "from";

    /**
     * 播放模式的常量
     */
    public static final String API_SET_KEY_PLAY_MODE = "repeatmode";

    /**
     * VIP状态的常量
     */
    public static final String VIP_STATE = "vip_state";
}
