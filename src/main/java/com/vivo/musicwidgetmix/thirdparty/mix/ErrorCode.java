/*
 * Defines hexadecimal error codes whose top digit gives the category: 0x1000 values describe app
 * connection and authorization state, 0x2000 values playback failures, and 0x3000 values failed
 * actions. For example 0x3006 >> 12 is 3, an action error.
 */
package com.vivo.musicwidgetmix.thirdparty.mix;

public class ErrorCode {
    // app状态错误码
    public static final int APP_CONNECTED = 0x1000;
    public static final int APP_NOT_INIT = 0x1001;
    public static final int APP_NOT_AUTH = 0x1002;
    public static final int APP_SHOW_AUTH_VIEW = 0x1003;
    public static final int APP_AUTH_FAILED = 0x1004;
    public static final int APP_VERSION_NOT_SUPPORT = 0x1005;
    public static final int APP_STATEMENT_OR_PERMISSION_NOT_AGREE = 0x1006;
    public static final int APP_NOT_LOGIN = 0x1007;
    /**
     * Cancellation sits at 0x1099 and the other-play error at 0x2100, apart from the consecutive
     * codes, yet each keeps its group's top digit; 0x2100 >> 12 is 2.
     */
    public static final int APP_ERROR_CANCELED = 0x1099;


    // 播放音乐错误码
    public static final int PLAY_ERROR_PLAYLIST_EMPTY = 0x2001;
    public static final int PLAY_ERROR_NO_PERMISSION = 0x2002;
    public static final int PLAY_ERROR_OTHER = 0x2100;

    // 异常错误码
    public static final int ACTION_ERROR_SET_FAVORITE = 0x3001;    // 设置收藏异常
    public static final int ACTION_ERROR_SWITCH_LOOP_MODE = 0x3002;    // 切换循环模式异常
    public static final int ACTION_ERROR_GET_CURRENT_LIST = 0x3003;    // 获取播放列表异常
    public static final int ACTION_ERROR_GET_FAVORITE_LIST = 0x3004;    // 获取收藏列表异常
    public static final int ACTION_ERROR_GET_LOCAL_LIST = 0x3005;    // 获取本地列表异常
    public static final int ACTION_ERROR_NO_NET = 0x3006;    // 无网
    public static final int ACTION_ERROR_FORBID_HEALTH_USE = 0x3007;    // 健康使用设置不可使用
    public static final int ACTION_ERROR_START_AUTH_FROM_LOCK_PANEL = 0x3008;    // 锁屏时授权跳转出现异常
}
