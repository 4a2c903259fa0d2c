/*
 * Detects crash loops of the widget code across process restarts. When an uncaught exception is
 * traced to the widget package, a flag file is written before the previous default handler runs.
 * In the next process, init reads and deletes that flag. It then uses a last PID, a last attempt
 * time and a counter kept in Settings.Global to decide whether crashes repeat too quickly, and
 * stores the result. Creating the singleton through getInstance installs it as the default handler
 * and keeps the prior one for chaining.
 */
package com.vivo.musicwidgetmix.event.exception;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.vivo.musicwidgetmix.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public final class MusicWidgetUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Twelve hours in ms (43,200,000). Six times this, 72 hours, is the upper bound of the window
     * in which the counter decays by one.
     */
    public static final int INTERVAL_ALLOW_BIND = 1000 * 60 * 60 * 12;
    private static final int INTERVAL_BIND = 10 * 1000;
    /**
     * Counter ceiling: a quick restart seen when the counter already holds this value is reported
     * as a loop crash.
     */
    private static final int MAX_COUNT_FREQUENT_BIND = 8;
    private static final String KEY_LAST_TIME_TRY_TO_BIND = "last_bind_time";
    private static final String KEY_LAST_PID = "last_pid";
    private static final String KEY_FREQUENTLY_START_COUNT = "frequently_bind_count";
    private static final String TAG = "MusicWidgetUncaughtExceptionHandler";

    /**
     * Matched as a substring against the exception message, the thread name and the stack frames,
     * so any class under this package prefix counts.
     */
    private static final String MUSIC_WIDGET_TAG = "com.vivo.musicwidgetmix.";
    private Context mContext;
    private static final String MUSIC_WIDGET_HIDE_DIR =
            "/data/user_de/0/com.android.systemui/files" + File.separator;
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private volatile boolean mIsLoopCrashing = false;

    private static MusicWidgetUncaughtExceptionHandler sInstance;

    /**
     * Chains rather than replaces: the handler installed before this one is kept and is called
     * after the crash flag is recorded.
     */
    private MusicWidgetUncaughtExceptionHandler() {
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * get instance
     *
     * @return the instance
     */
    public static MusicWidgetUncaughtExceptionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MusicWidgetUncaughtExceptionHandler();
        }
        return sInstance;
    }

    /**
     * init
     *
     * @param context context
     */
    public void init(Context context) {
        mContext = context;
        mIsLoopCrashing = isLoopCrashing(mContext);
        LogUtils.i(TAG, "init loop crashing >>>" + mIsLoopCrashing);
    }

    /**
     * Returns true only when a flagged crash follows the previous attempt by at most 10 s and the
     * counter has already reached 8. In every other flagged case, the flag is consumed and the
     * attempt time is updated.
     */
    private boolean isLoopCrashing(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        int currentPid = Process.myPid();

        int lastPid = Settings.Global.getInt(resolver, KEY_LAST_PID, -1);
        LogUtils.d(TAG, "curPid = " + currentPid + ", lastPid = " + lastPid);

        //check if this is a loop crash
        //1、 if the last pid is equals to current pid, return false
        //2、 get the crash flag, if crash is happened, the flag will be saved into the flag file
        //3、 if the flag is exist, then we check the interval from the last recorded bind
        //    attempt to now
        //4、 calculate the frequent start count to check if the loop crash happened
        if (currentPid == lastPid) {
            // A repeated init in the same process must not consume the flag or count it again.
            return false;
        }
        Settings.Global.putInt(resolver, KEY_LAST_PID, currentPid);

        String crashFlagFile = MUSIC_WIDGET_HIDE_DIR + "music_widget_crash";
        boolean lastCrashFlag = new File(crashFlagFile).exists();
        LogUtils.d(TAG, "lastCrashFlag = " + lastCrashFlag);
        if (lastCrashFlag) {
            // The flag is deleted at once, so each crash is counted by only one restart.
            new File(crashFlagFile).delete();
            long current = System.currentTimeMillis();
            // With no stored time, the default -1 makes the interval roughly the current epoch
            // time, which lands in the reset case below.
            long interval = Math.abs(current - Settings.Global.getLong(resolver,
                    KEY_LAST_TIME_TRY_TO_BIND, -1));
            Settings.Global.putLong(resolver, KEY_LAST_TIME_TRY_TO_BIND, current);

            int lastStartFrequentlyCount =
                    Settings.Global.getInt(resolver, KEY_FREQUENTLY_START_COUNT, 0);

            LogUtils.d(TAG, "interval = " + interval + ", lastStartFrequentlyCount =" +
                    " " + lastStartFrequentlyCount);

            // Stays 0 when the interval exceeds 72 hours, so a long quiet period resets the
            // counter. Example: with the counter at 3, a restart 4 s after the last attempt gives
            // 4, while one an hour later gives 2.
            int nextStartFrequentlyCount = 0;
            if (interval <= INTERVAL_BIND) {
                boolean needStopBind =
                        lastStartFrequentlyCount >= MAX_COUNT_FREQUENT_BIND;
                if (needStopBind) {
                    return true;
                } else {
                    nextStartFrequentlyCount =
                            Math.min(MAX_COUNT_FREQUENT_BIND, lastStartFrequentlyCount + 1);
                }
            } else if (interval > INTERVAL_BIND && interval <= 6 * INTERVAL_ALLOW_BIND) {
                nextStartFrequentlyCount = Math.max(0, lastStartFrequentlyCount - 1);
            }

            // The setting is written only when the count actually changes.
            if (lastStartFrequentlyCount != nextStartFrequentlyCount) {
                Settings.Global.putInt(resolver, KEY_FREQUENTLY_START_COUNT,
                        nextStartFrequentlyCount);
            }
            LogUtils.d(TAG, "new count = " + nextStartFrequentlyCount);
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs first so the flag file exists before the chained handler ends the process.
        preHandleUncaughtException(t, e);

        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(t, e);
            LogUtils.d(TAG, "mDefaultExceptionHandler = " + mDefaultExceptionHandler);
        } else {
            // With no previous handler to chain to, the process ends itself.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    private void preHandleUncaughtException(Thread thread, Throwable ex) {
        boolean crashByMusicWidget = false;
        if (ex != null && ex.getMessage() != null
                && ex.getMessage().contains(MUSIC_WIDGET_TAG)) {
            LogUtils.d(TAG, "Throwable = " + ex.getMessage());
            crashByMusicWidget = true;
        }
        if (!crashByMusicWidget && thread != null && thread.getName() != null
                && thread.getName().contains(MUSIC_WIDGET_TAG)) {
            LogUtils.d(TAG, "Thread  = " + thread.getName());
            crashByMusicWidget = true;
        }
        if (!crashByMusicWidget) {
            // Last check, used when neither the message nor the thread name matched: frames are
            // logged one by one until the first match.
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                LogUtils.d(TAG, stackTraceElement.toString());
                if (stackTraceElement.toString().contains(MUSIC_WIDGET_TAG)) {
                    crashByMusicWidget = true;
                    break;
                }
            }
        }

        if (!crashByMusicWidget) {
            LogUtils.d(TAG, "crash not in VivoMusicWidgetMix");
            return;
        }

        File crashFile = new File(MUSIC_WIDGET_HIDE_DIR
                + "music_widget_crash");
        try {
            // An existing flag is replaced by a fresh file. A failure to create it is only logged,
            // and the crash still propagates.
            if (crashFile.exists()) {
                LogUtils.e(TAG, "music_widget_crash already exist");
                crashFile.delete();
            }
            crashFile.createNewFile();
        } catch (IOException e) {
            LogUtils.d(TAG, "crashFile.createNewFile", e);
        }
        LogUtils.d(TAG, "prHandleException crashByMusicWidget end >>" + crashByMusicWidget);
    }

}
