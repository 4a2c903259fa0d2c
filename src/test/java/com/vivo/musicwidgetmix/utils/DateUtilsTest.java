/*
 * Checks DateUtils.formatDuration, which turns a length in seconds into the text the card shows.
 * Under an hour it gives two-digit minutes and seconds; from 3600 on it adds an hour part that is
 * not padded.
 */
package com.vivo.musicwidgetmix.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application Context that formatDuration takes.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** The lock screen card shows position and length in seconds through formatDuration. */
    @Test
    public void durationShowsTwoDigitMinutesUnderAnHourAndHoursAbove() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("00:00", DateUtils.formatDuration(context, 0));
        assertEquals("01:05", DateUtils.formatDuration(context, 65));
        assertEquals("10:00", DateUtils.formatDuration(context, 600));
        assertEquals("59:59", DateUtils.formatDuration(context, 3599));
        // For 3725 seconds: 3725 / 3600 = 1 hour, 125 s left gives 2 minutes and 5 seconds, so
        // "1:02:05" with the minutes padded and the hour not.
        assertEquals("1:00:00", DateUtils.formatDuration(context, 3600));
        assertEquals("1:02:05", DateUtils.formatDuration(context, 3725));
    }
}
