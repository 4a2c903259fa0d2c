package com.vivo.vcodeimpl.event.quality;

import android.os.Handler;
import android.os.Message;

/**
 * Reports the earlier days' quality files a minute after start and at each day change, on the
 * quality handler (message 1, its reason as obj).
 */
public class NormalQualityStrategy implements QualityManager.QualityStrategy {
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final long START_DELAY_MS = 60 * 1000;
    private final Handler handler;

    public NormalQualityStrategy(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        handler.sendMessageDelayed(Message.obtain(handler, 1, "launch"), START_DELAY_MS);
    }

    @Override
    public void onAnotherDay2(String date) {
        handler.sendMessage(Message.obtain(handler, 1, "another_day"));
    }

    @Override
    public void stop() {
        // Both the launch and day-change messages use what 1, so this drops whichever are still
        // queued.
        handler.removeMessages(1);
    }
}
