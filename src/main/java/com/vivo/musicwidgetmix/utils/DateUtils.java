/*
 * Turns a duration in seconds into a clock-style string using one of two localized format
 * resources. The resource is filled from a shared argument array through a Formatter that writes
 * into a shared builder, and parseIntSafely supports the leading-zero check, returning -1 instead
 * of throwing.
 */
package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.musicwidgetmix.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * 工具类
 */

public class DateUtils {
    /**
     * formatArgs: 存放时、分、秒的格式参数
     */
    private static final Object[] formatArgs = new Object[5];
    /**
     * formatBuilder: 格式化输出字符串
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    /**
     * formatter: 格式化输出字符串
     */
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * formatDuration: 格式化时长
     *
     * @param context  上下文环境
     * @param duration 时长（秒），比如音乐时长
     */
    public static String formatDuration(Context context, long duration) {
        String durationformat = context.getString(
            duration < 3600L
                ? R.string.duration_format_short
                : R.string.duration_format_long);
        // The Formatter appends to formatBuilder, so it is cleared first; without this, each
        // call's output would carry the earlier ones.
        formatBuilder.setLength(0);
        final Object[] timeArgs = formatArgs;
        // Arguments are positional: hours, total minutes, minutes within the hour, total seconds,
        // seconds within the minute. For 125 s that is 0, 2, 2, 125, 5, and the chosen resource
        // decides which it uses.
        timeArgs[0] = duration / 3600L;
        timeArgs[1] = duration / 60;
        timeArgs[2] = duration / 60 % 60;
        timeArgs[3] = duration;
        timeArgs[4] = duration % 60;
        String formatOutput = formatter.format(durationformat, timeArgs).toString();
        String[] timeStrings = formatOutput.split(":");
        // Only a result with a single colon is padded: "2:05" has a first part of 2, so "0" is
        // prepended. An unparseable part gives -1, which also counts as under 10.
        if (timeStrings != null && timeStrings.length == 2) {
            boolean needsLeadingZero = parseIntSafely(timeStrings[0]) < 10;
            if (needsLeadingZero) {
                formatOutput = "0" + formatOutput;
            }
        }
        return formatOutput;
    }

    /**
     * parseIntSafely: 支持转换的字符串转换为 int
     *
     * @param str 字符串
     * @return 转换结果，失败时为 -1
     */
    public static int parseIntSafely(String str) {
        int safeInt = -1;
        if (TextUtils.isEmpty(str)) {
            return safeInt;
        }
        try {
            safeInt = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            LogUtils.error("DateUtils", "getIntByString exception = " + e);
        }
        return safeInt;
    }
}
