package com.vivo.vcodeimpl.date;

/**
 * Told when the calendar day changes; date is the new day as yyyyMMdd.
 */
public interface AnotherDayListener {
    /**
     * Runs on whichever thread calls checkDate. For the clock broadcasts, that is the thread the
     * receiver is called on.
     */
    void onAnotherDay(String date);
}
