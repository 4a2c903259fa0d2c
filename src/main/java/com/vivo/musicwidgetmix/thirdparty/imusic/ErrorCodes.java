/*
 * Defines the integer result codes for the music-control calls of this package: 0 means success,
 * -1 marks a privacy policy not yet agreed, 1 to 10 name separate failures, and -10000 stands in
 * when a reply carries no code at all.
 */
package com.vivo.musicwidgetmix.thirdparty.imusic;

/**
 * Success is 0 here but 1000 in the mediasession ErrorCodes, so codes from the two classes are not
 * interchangeable.
 */
public class ErrorCodes {

    /**
     * 隐私政策未同意
     */
    public static final int ERROR_PRIVACY_POLICY_NOT_AGREED = -1;
    /**
     * 成功
     */
    public static final int ERROR_OK = 0;
    /**
     * 未知错误
     */
    public static final int ERROR_API_UNKNOWN = 1;
    /**
     * 接口不支持
     */
    public static final int ERROR_API_NOT_SUPPORT = 2;
    /**
     * 同步执行指令出错
     */
    public static final int ERROR_EXECUTE_SYNC = 3;
    /**
     * 收藏失败
     */
    public static final int ERROR_FAVORITE = 4;
    /**
     * 参数错误
     */
    public static final int ERROR_PARAM_INVALID = 5;
    /**
     * 页面有误
     */
    public static final int ERROR_PAGE = 6;
    /**
     * 尚未登录
     */
    public static final int ERROR_INVALID_LOGIN = 7;
    /**
     * 无网
     */
    public static final int ERROR_NO_NET = 8;
    /**
     * 网络错误
     */
    public static final int ERROR_NETWORK = 9;
    /**
     * 服务错误
     */
    public static final int ERROR_SERVICE = 10;
    /**
     * 返回码为空时使用该错误码替代
     */
    public static final int ERROR_CODE_NULL = -10000;
}
