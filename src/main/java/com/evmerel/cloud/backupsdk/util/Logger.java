/*
 * Writes log lines through VLog with a shared tag prefix, so a tag of "FileUtil" is logged as
 * "BackupSdk.FileUtil". Each level is gated by a static flag; by default debug output is off while
 * info and error output are on.
 */
package com.evmerel.cloud.backupsdk.util;

import vivo.util.VLog;

/**
 * 进行日志输出，
 * 通过静态开关控制是否输出各级别的日志
 */
public class Logger {
    static String tagPrefix = "BackupSdk.";
    //debug,info,warn,error
    static boolean traceEnabled = false;
    /**
     * Off by default, so debug and debugWithThrowable print nothing unless this flag is changed.
     */
    static boolean debugEnabled = false;
    static boolean infoEnabled = true;
    static boolean warnEnabled = true;
    static boolean errorEnabled = true;

    /**
     * debug级别日志，一般是检测定位问题
     */
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            VLog.d(tagPrefix + tag, msg);
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (debugEnabled) {
            VLog.d(tagPrefix + tag, msg, throwable);
        }
    }

    /**
     * info级别日志
     */
    public static void info(String tag, String msg) {
        if (infoEnabled) {
            VLog.i(tagPrefix + tag, msg);
        }
    }

    /**
     * error 级别日志
     */
    public static void error(String tag, String msg) {
        if (errorEnabled) {
            VLog.e(tagPrefix + tag, msg);
        }
    }
}
