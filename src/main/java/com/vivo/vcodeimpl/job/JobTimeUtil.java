package com.vivo.vcodeimpl.job;

import java.util.Calendar;

/**
 * Time helpers of the jobs.
 */
public final class JobTimeUtil {
    /**
     * Not meant to be instantiated; only static helpers.
     */
    private JobTimeUtil() {
    }

    /**
     * The hour (0 to 23) of the moment in the default time zone.
     */
    public static int getHourOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
