/*
 * Collects access parameters and the integer status codes of a music service interface. Codes fall
 * in bands: 0 is success, 1 to 15 cover argument, network, permission, authorization, login and
 * playback problems, 30 to 32 internal and network-type limits, -1 with 101 to 103 and 201 are
 * listed as broadcast codes, and 1000 to 1003 cover version, permission, storage and empty-list
 * conditions.
 */
package com.vivo.musicwidgetmix.thirdparty.kugou;

public class KugouConstants {
    /*
     * 接入参数
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /*
     * 酷狗状态码
     */
    public static final int ERROR_CODE_OK = 0;

    /*
     * 入参错误
     */
    public static final int ERROR_CODE_DATA_ARGUMENT = 1;
    /**
     * 没有网络
     */
    public static final int ERROR_CODE_NO_NETWORK = 2;
    /**
     * 内部不支持
     */
    public static final int ERROR_CODE_NO_SUPPORT = 3;
    /**
     * 没有权限
     */
    public static final int ERROR_CODE_NO_PERMISSION = 4;
    /**
     * 需要授权
     */
    public static final int ERROR_CODE_NEED_AUTH = 5;
    /**
     * 没有同意隐私政策
     */
    public static final int ERROR_CODE_PRIVACY_NOT_AGREE = 6;
    /**
     * 鉴权错误
     */
    public static final int ERROR_CODE_VALIDATE_ERROR = 7;

    /**
     * Values 8 to 10 are unused, so this code follows ERROR_CODE_VALIDATE_ERROR at 7 with 11.
     */
    public static final int ERROR_CODE_COMMAND_EXECUTE_ERROR = 11;
    /**
     * 登录酷狗
     */
    public static final int ERROR_CODE_NEED_LOGIN_IN = 12;
    /**
     * 无法播放
     */
    public static final int ERROR_CODE_CANNOT_PLAY = 13;

    public static final int ERROR_CODE_ON_PHONE = 14;
    /**
     * 没有歌曲
     */
    public static final int ERROR_CODE_NO_SONG = 15;

    /**
     * 内部错误
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 30;

    /**
     * 流量不可用
     * 仅wi-fi联网状态可用
     */
    public static final int ERROR_CODE_ONLY_WIFI = 31;
    /**
     * 漫游数据网络下不可用
     */
    public static final int ERROR_CODE_ROAMING_DATA = 32;
    /*
     * 广播错误码
     */
    /**
     * 失败
     */
    public static final int ERROR_CODE_FAIL = -1;
    /**
     * 授权失败错误
     */
    public static final int ERROR_CODE_AUTH_FAIL = 201;
    /**
     * 无法找到该应用的歌词封面
     */
    public final static int ERROR_CODE_NO_COVER = 101;
    /**
     * 手机没有安装应用
     */
    public final static int ERROR_CODE_NO_INSTALL = 102;
    /**
     * 列表中没有歌曲
     */
    public final static int ERROR_CODE_NO_SONG_IN_LIST = 103;

    /**
     * 权限未开启
     */
    public static final int ERROR_CODE_PERMISSION = 1001;

    /**
     * 存储空间不足
     */
    public static final int ERROR_CODE_STORAGE = 1002;

    /**
     * A separate value from ERROR_CODE_NO_SONG_IN_LIST (103) and ERROR_CODE_NO_SONG (15), so a
     * check against one of the three does not catch the others.
     */
    public static final int ERROR_CODE_LIST_EMPTY = 1003;

    /**
     * 应用版本过低
     */
    public static final int ERROR_CODE_APP_VERSION_LOW = 1000;
}
