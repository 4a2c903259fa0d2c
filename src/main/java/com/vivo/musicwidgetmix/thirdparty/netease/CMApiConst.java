/*
 * Collects the fixed values exchanged with the cloud music client: command names sent to it, event
 * names it reports back, numeric result codes, parameter and extra keys, action and action-target
 * names, and the play-mode and play-state numbers. The class has no state and no methods. Every
 * field is a public static final String or int set from a literal, so Java inlines each value into
 * any class that reads it, and a changed value only reaches those classes once they are
 * recompiled. Several keys share one string, so a lookup with one of them also matches the other.
 */
package com.vivo.musicwidgetmix.thirdparty.netease;

/**
 * 网易API通信参数
 */
public class CMApiConst {
    //------------Command------
    //客户端打开广播
    public static final String CMAPI_OPEN_URL_CMD = "CMAPI_OPEN_URL";
    //第三方通过客户端拿到授权凭证的广播
    public static final String CMAPI_GET_TOKEN_CMD = "CMAPI_GET_TOKEN";
    //第三方向云音乐获取总歌单的广播
    public static final String CMAPI_PLAY_LIST_CMD = "CMAPI_PLAYLIST";
    //第三方语音调用云音乐广播
    public static final String CMAPI_SEARCH_CMD = "CMAPI_VOICE_SEARCH";
    //第三方控制播放TARGET_ACTION的广播
    public static final String CMD_CMAPI_PLAY_CONTROLLER = "CMAPI_PLAY_CONTROLLER";
    //第三方获取网易云播放信息
    public static final String CMD_GET_INFOS = "CMAPI_SYNC_GET_INFOS";

    //第三方获取当前播放歌曲时间戳
    public static final String CMD_GET_CUR_TIME = "CMD_GET_CUR_TIME";

    //注册更新进度
    public static final String CMD_START_PROGRESS_LISTEN  = "CMD_START_PROGRESS_LISTEN";

    //加载歌词
    public static final String CMD_LOAD_LRC  = "CMD_LOAD_LRC";

    //获取播放列表-当前
    public static final String CMD_GET_PLAY_LIST_CURRENT  = "CMD_GET_PLAY_LIST_CURRENT";
    //获取播放列表-历史
    public static final String CMD_GET_PLAY_LIST_HISTORY  = "CMD_GET_PLAY_LIST_HISTORY";
    //获取播放列表-最近
    public static final String CMD_GET_PLAY_LIST_LAST  = "CMD_GET_PLAY_LIST_LAST";

    //获取完整歌词
    public static final String CMD_GET_COMPLETE_LYRIC  = "CMD_GET_COMPLETE_LYRIC";

    //------------Callback------

    //歌曲播放进度变化
    public static final String EVENT_PLAY_PROGRESS = "EVENT_PLAY_PROGRESS";

    //歌曲播放状态变化（暂停、播放）
    public static final String EVENT_PLAY_STATUS = "EVENT_PLAY_STATUS";

    //歌曲订阅状态变化（订阅、未订阅）
    public static final String EVENT_SUBSCRIBE_STATUS_CHANGED = "EVENT_SUBSCRIBE_STATUS_CHANGED";

    //歌曲播放模式变化
    public static final String EVENT_PLAY_MODE_CHANGED = "EVENT_PLAY_MODE_CHANGED";

    //歌词变化
    public static final String EVENT_PLAY_LRC = "EVENT_PLAY_LRC";

    //当前播放歌曲信息变化
    public static final String EVENT_PLAY_INFO = "EVENT_PLAY_INFO";

    //歌曲播放错误
    public static final String EVENT_PLAY_ERROR = "EVENT_PLAY_ERROR";

    //授权Token无效
    public static final int RESULT_CODE_TOKEN_INVALID = 508;

    //动作不支持
    public static final int RESULT_CODE_ACTON_UNSUPPORT = 1510;

    //动作作用的目标不支持
    public static final int RESULT_CODE_ACTION_TARGET_UNSUPPORT = 1511;

    //没有播放历史
    public static final int RESULT_CODE_LIST_NULL = 512;

    //CMD Params
    public static final String KEY_CHANNEL = "channel";
    /**
     * These are the exact field names of a command's parameters; the params key holds the singular
     * string "param", not the plural of its constant name.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_CODE = "code";
    public static final String KEY_PARAMS = "param";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ACTION_TARGET = "actionTarget";
    public static final String KEY_URL = "url";
    public static final String KEY_DATA = "data";
    public static final String KEY_MSG = "msg";
    /**
     * Holds "id", the same string as EXTRA_MUSIC_ID, so a lookup with either key reads the same
     * field.
     */
    public static final String KEY_ID = "id";

    //Action
    public static final String ACTION_CHANGE_MODE = "changeMode";
    /**
     * Action values are the literal strings stored under the action key; the current-list action
     * below is the all-lower-case "currentlist", unlike the camel-case goToPlayMusicForCurrent.
     */
    public static final String ACTION_GO_TO_PLAY_MUSIC_FOR_CURRENT = "goToPlayMusicForCurrent";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_SEEK = "seek";
    public static final String ACTION_SUB = "subscribe";
    public static final String ACTION_UNSUB = "unsubscribe";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_CURRENT_LIST = "currentlist";

    //ActionTarget
    //播放切歌  参数为id 歌曲的id
    public static final String SONG_ID="songId";
    //进度 seek使用 参数为seekProgress毫秒数
    public static final String SEEK_PROGRESS = "seekProgress";
    //播放模式 changeMode使用 参数为playMode
    public static final String PLAY_STATUS_MODE = "playMode";

    //服务端返回码
    //成功
    public static final int RESULT_CODE_SUCCESS = 200;
    //失败
    public static final int RESULT_CODE_FAILED = 400;
    //未检测到云音乐
    public static final int RESULT_CODE_NOT_FOUND_CM = 2;
    //参数不合法
    public static final int RESULT_CODE_PARAMS_ERROR = 502;
    //通道错误
    public static final int RESULT_CODE_CHANNEL_ERROR = 600;
    //空指令
    public static final int RESULT_CODE_EMPTY_COMMAND = 507;

    //无指令
    public static final int RESULT_CODE_NO_COMMAND = 506;

    //授权Token过期
    public static final int RESULT_CODE_TOKEN_EXPIRED = 1501;
    //授权Token非法
    public static final int RESULT_CODE_TOKEN_ILLEGAL = 1502;

    //未登录
    public static final int RESULT_CODE_NOTLOGIN = 509;

    /**
     * 500 and 501 sit in the 50x group with the parameter, data, command, token-invalid and login
     * codes, apart from the 15xx token and action codes.
     */
    public static final int RESULT_CODE_SERVER_ERROR = 500;

    public static final int RESULT_CODE_UNKNOWN_ERROR = 501;

    //当前播歌列表获取失败
    public static final int RESULT_CODE_CURENT_LIST_FAILED = 701;

    //获取歌词失败
    public static final int RESULT_CODE_GET_LRC_FAILED = 801;

    //-1:播放失败
    public static final int RESULT_CODE_OPEN_FAILED = -1;

    //1:播放成功
    public static final int RESULT_CODE_OPEN_SUCCESS = 1;

    /**
     * 601 sits next to the channel error code 600 in the 60x group.
     */
    public static final int RESULT_CODE_PRIVACY_NOT_AGREE = 601;

    public static final int RESULT_CODE_DATA_ERROR = 504;

    /**
     * 802 differs from 801, so a failure to load lyrics and a failure to get lyrics can be told
     * apart by code.
     */
    public static final int RESULT_CODE_LOAD_LRC_FAILED = 802;
    //这个码表示没码...= =
    public static final int RESULT_CODE_NULL = -10000;

    //------------extras------
    public static final String EXTRA_PLAY_STATUS = "status";
    /**
     * Holds "playMode", the same string as PLAY_STATUS_MODE, so the play-mode extra and the
     * changeMode action target use one key.
     */
    public static final String EXTRA_PLAY_MODE = "playMode";
    public static final String EXTRA_SUBSCRIBE_STATUS = "subscribeStatus";


    public static final String EXTRA_MUSIC_ID = "id";
    public static final String EXTRA_MUSIC_NAME = "name";
    public static final String EXTRA_MUSIC_COVER = "cover";
    public static final String EXTRA_MUSIC_ARTIST = "artist";//歌手名字
    /**
     * These two keys use snake case, unlike the camel-case keys around them.
     */
    public static final String EXTRA_MUSIC_CURRENT_TIME = "current_time";
    public static final String EXTRA_MUSIC_TOTAL_TIME = "total_time";
    public static final String EXTRA_MUSIC_LYRIC = "lyric";//逐字歌词
    public static final String EXTRA_MUSIC_LRC_ERROR_CODE = "lrc_error_code";
    public static final String EXTRA_MUSIC_LRC_ERROR_MSG = "lrc_error_msg";
    public static final String EXTRA_MUSIC_TRANS_LYRIC = "translateLyric";//翻译歌词
    /**
     * Has no EXTRA_ prefix, yet it belongs with the lyric keys above it.
     */
    public static final String RAW_LYRIC = "rawLyric";//原始歌词

    // 网易定义的播放模式
    public static final int PLAY_MODE_UNKNOWN = -1;//未知
    /**
     * The defined modes are 0 to 3, and -1 lies outside that range, so a check for 0..3 separates
     * known modes from the unknown one.
     */
    public static final int PLAY_MODE_SWITCH = 0;//顺序播放（带切换按钮）
    public static final int PLAY_MODE_ORDER = 1;//顺序播放(不带切换按钮，下一首，上一首需要播放中的歌曲按钮)
    public static final int PLAY_MODE_RANDOM = 2;//随机
    public static final int PLAY_MODE_SINGLE = 3;//单曲



    // 自定义的播放状态
    public static final int CUSTOM_PLAY_STATUS_PAUSE = 0;
    /**
     * These custom states reuse 0 and 1, the same numbers as PLAY_MODE_SWITCH and PLAY_MODE_ORDER,
     * so an int alone does not tell a play state from a play mode.
     */
    public static final int CUSTOM_PLAY_STATUS_PLAY = 1;
}
