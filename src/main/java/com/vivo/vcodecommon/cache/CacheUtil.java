package com.vivo.vcodecommon.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.SystemUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and finds the per-day cache files. A file is named
 * "[process pattern_]&lt;name&gt;_&lt;yyyyMMdd&gt;" in the "vcode_cache" directory of the app's files,
 * e.g. "comvivomusicwidgetmix_A520_quality_20240501"; the process part is left out while the
 * process uses the original database names.
 */
public final class CacheUtil {
    private static final String DIR = "vcode_cache";

    private CacheUtil() {
    }

    public static String getFormatDate() {
        // Locale.CHINA keeps the digits and calendar fixed whatever the device language. The date
        // follows the device's time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), DIR);
    }

    public static File getCurrentFile(Context context, String name, String date) {
        // A null or empty date means today.
        String day = TextUtils.isEmpty(date) ? getFormatDate() : date;
        return new File(dir(context), SystemUtil.getProcessQualityName(context, name + "_" + day));
    }

    /**
     * This process's files of the given kind ("quality" or "discard") from days before today;
     * null when the directory does not exist.
     */
    public static File[] getPreviousFile(Context context, final String kind, final String patternName) {
        File dir = dir(context);
        if (!dir.isDirectory()) {
            return null;
        }
        final String today = getFormatDate();
        final boolean original = SystemUtil.isUseOriginal();
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The last part is the date and the one before it the kind, e.g.
                // "A520_quality_20240501" gives [A520, quality, 20240501].
                String[] parts = file.getName().split("_");
                if (!file.isFile() || parts.length < 3) {
                    return false;
                }
                String date = parts[parts.length - 1];
                // Today's file is left out, and the date part must be exactly 8 digits.
                if (!kind.equals(parts[parts.length - 2]) || date.equals(today) || !date.matches("\\d{8}")) {
                    return false;
                }
                // Four parts means a process prefix. Such a file counts only when this process
                // does not use the original names and the prefix is its own.
                if (parts.length == 4) {
                    return !original && parts[0].equals(patternName);
                }
                // Three parts means no process prefix, and those files count only while the
                // process uses the original names.
                return parts.length == 3 && original;
            }
        });
    }
}
