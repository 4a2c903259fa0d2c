/*
 * Keeps the day last seen and tells the registered AnotherDayListener objects when
 * CacheUtil.getFormatDate() returns another one. start hooks a receiver for date, time and
 * time-zone broadcasts, each of which runs checkDate, and checkDate can also be called directly.
 * The compare-and-set of currentDate runs under the instance lock, so each change is announced
 * once, while listeners run outside it on the caller's thread.
 */
package com.vivo.vcodeimpl.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the day changes: at midnight, or when the clock or time zone is set to
 * another day.
 */
public final class DateChangeManager {
    private static final String TAG = RuleUtil.genTag(DateChangeManager.class);
    /**
     * Copy-on-write, so checkDate can loop over it while other threads register or unregister.
     */
    private final CopyOnWriteArrayList<AnotherDayListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set when the singleton is built, so the first checkDate only notifies if the day changed
     * since then.
     */
    private volatile String currentDate = CacheUtil.getFormatDate();
    private boolean started;

    private static class Holder {
        private static final DateChangeManager INSTANCE = new DateChangeManager();
    }

    private DateChangeManager() {
    }

    public static DateChangeManager getInstance() {
        return Holder.INSTANCE;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A time change within the same day reaches here too; checkDate decides whether anyone
            // is told.
            checkDate();
        }
    };

    /**
     * Starts listening to the clock broadcasts; later calls do nothing.
     */
    public synchronized void start(Context context) {
        // A null context leaves started false, so a later call with a context still registers.
        if (started || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
        started = true;
    }

    public void register(AnotherDayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(AnotherDayListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners if the day is no longer the one seen last.
     */
    public void checkDate() {
        String today = CacheUtil.getFormatDate();
        // Check and update together under the lock, so two concurrent callers cannot both announce
        // the same new day.
        synchronized (this) {
            if (today.equals(currentDate)) {
                return;
            }
            currentDate = today;
        }
        LogUtil.i(TAG, "another day " + today);
        for (AnotherDayListener listener : listeners) {
            listener.onAnotherDay(today);
        }
    }
}
