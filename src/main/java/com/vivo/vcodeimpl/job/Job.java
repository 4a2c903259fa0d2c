package com.vivo.vcodeimpl.job;

import android.os.Handler;
import android.os.Message;

import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.ThreadScheduler;
import com.vivo.vcodeimpl.job.callback.JobCallback;

/**
 * Work run every interval on the scheduler thread, first one interval after start; a dead
 * scheduler thread is replaced before the next run is posted.
 */
public class Job {
    private static final String TAG = RuleUtil.genTag(Job.class);
    private static final int WHAT_RUN = 1;
    private final String name;
    private final long intervalMs;
    private final JobCallback callback;
    private Handler handler;
    private boolean running;

    /**
     * Each run posts the next even when the callback throws, so an error never stops the job.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            try {
                // shouldSkip skips only this run; the next one is still posted.
                if (!callback.shouldSkip(Job.this)) {
                    callback.onJobScheduled(TrackerConfigImpl.getInstance().getContext(), Job.this);
                }
            } catch (Throwable t) {
                LogUtil.e(TAG, name + " job error", t);
                ExceptionHandlerUtil.handle(Thread.currentThread(), t);
            }
            post();
        }
    };

    public Job(String name, long intervalMs, JobCallback callback) {
        this.name = name;
        this.intervalMs = intervalMs;
        this.callback = callback;
    }

    /**
     * Starts the job; on a started job it only posts the next run again if it was lost (a
     * replaced scheduler thread drops what was queued on the old one).
     */
    public synchronized void start() {
        if (running) {
            // handler is set here, because start sets it together with running.
            if (!handler.hasMessages(WHAT_RUN)) {
                post();
            }
            return;
        }
        running = true;
        // Bound to the scheduler's current looper; post replaces it if that thread has died.
        handler = new Handler(ThreadScheduler.getInstance().getLooper());
        post();
    }

    public synchronized void cancel() {
        // A run already executing still calls post, which returns because running is false.
        running = false;
        if (handler != null) {
            handler.removeMessages(WHAT_RUN);
        }
    }

    private synchronized void post() {
        // Checked under the lock, so a cancel between runs stops the next post.
        if (!running) {
            return;
        }
        ThreadScheduler scheduler = ThreadScheduler.getInstance();
        if (scheduler.isThreadDead(handler)) {
            handler = scheduler.recreateHandler(handler);
        }
        Message message = Message.obtain(handler, tick);
        // Tagged WHAT_RUN so cancel and start can find and remove it.
        message.what = WHAT_RUN;
        // Each run starts one interval after the previous run ended, so the schedule drifts by
        // each run's duration.
        handler.sendMessageDelayed(message, intervalMs);
    }
}
