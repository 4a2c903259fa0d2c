/*
 * Defines result codes grouped by operation in hundreds: 100s for play, 200s for favorites, 300s
 * for seeking, 400s for switching repeat mode, 500s for lists, and 1000s for initialization and
 * privacy state. Within each group the base value means success and the following numbers are
 * failures, so dividing by 100 gives the group, as in 205 / 100 = 2 for a favorite service
 * failure.
 */
package com.vivo.musicwidgetmix.thirdparty.mediasession;

/**
 * Success is 1000 rather than 0, and the failure set differs per group: play has no parameter
 * error, while seek has no login or server error.
 */
public class ErrorCodes {
    //成功
    public static final int ERROR_OK = 1000;
    /**
     * 隐私政策或权限授权未同意
     */
    public static final int ERROR_PRIVACY_POLICY_NOT_AGREED = 1001;

    /**
     * 隐私政策已经授权同意，但权限未授权
     */
    public static final int ERROR_PRIVACY_NOT_AUTH = 1002;
    /**
     * 其他错误
     */
    public static final int ERROR_INIT_UNKNOWN = 1003;

    /**
     * 播放
     */
    //获取成功
    public static final int ERROR_PLAY_OK = 100;

    //不支持
    public static final int ERROR_PLAY_NOT_SUPPORT = 101;

    //网络错误
    public static final int ERROR_PLAY_NETWORK = 102;

    //未登录
    public static final int ERROR_PLAY_NOT_LOGIN = 103;

    //后台服务异常
    public static final int ERROR_PLAY_SERVER_FAILED = 104;

    //播放列表空
    public static final int ERROR_PLAY_LIST_EMPTY = 105;

    //其他错误
    public static final int ERROR_PLAY_UNKNOWN = 106;


    /**
     * 我的喜爱
     */
    //获取成功
    public static final int ERROR_FAVORITE_OK = 200;

    //不支持
    public static final int ERROR_FAVORITE_NOT_SUPPORT = 201;

    //网络错误
    public static final int ERROR_FAVORITE_NETWORK = 202;

    //参数错误
    public static final int ERROR_FAVORITE_BAD_PARAMS = 203;

    //未登录
    public static final int ERROR_FAVORITE_NOT_LOGIN = 204;

    //后台服务异常
    public static final int ERROR_FAVORITE_SERVER_FAILED = 205;

    //其他错误
    public static final int ERROR_FAVORITE_UNKNOWN = 206;


    /**
     * seek
     */
    public static final int ERROR_SEEK_OK = 300;

    //不支持
    public static final int ERROR_SEEK_NOT_SUPPORT = 301;

    //网络错误
    public static final int ERROR_SEEK_NETWORK = 302;

    //参数错误
    public static final int ERROR_SEEK_BAD_PARAMS = 303;

    //其他错误
    public static final int ERROR_SEEK_UNKNOWN = 304;


    /**
     * 音乐列表
     */
    //获取成功
    public static final int ERROR_GET_LIST_OK = 500;

    //不支持
    public static final int ERROR_GET_LIST_NOT_SUPPORT = 501;

    //网络错误
    public static final int ERROR_GET_LIST_NETWORK = 502;

    //参数错误
    public static final int ERROR_GET_LIST_BAD_PARAMS = 503;

    //后台服务异常
    public static final int ERROR_GET_LIST_SERVER_FAILED = 504;

    //未登录
    public static final int ERROR_GET_LIST_NOT_LOGIN = 505;

    //其他错误
    public static final int ERROR_GET_LIST_UNKNOWN = 506;

    /**
     * 循环模式错误码定义
     */
    public static final int ERROR_SWITCH_REPEATMODE_OK = 400;
    /**
     * The repeat-mode group holds only success, not-supported and unknown, with 401 and 402
     * following 400 directly.
     */
    public static final int ERROR_SWITCH_REPEATMODE_NOT_SUPPORT = 401;
    public static final int ERROR_SWITCH_REPEATMODE_UNKNOWN = 402;
}
