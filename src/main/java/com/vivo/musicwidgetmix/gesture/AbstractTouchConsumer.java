/*
 * Base for touch consumers that pass events to a wrapped consumer and can take a gesture over from
 * the system; state is 0 until dispatchCancel sets it to 1.
 */
package com.vivo.musicwidgetmix.gesture;

import android.view.InputMonitor;
import android.view.MotionEvent;

/**
 * MusicPanel的基础手势消耗类，将事件消耗转发给上层
 */
public abstract class AbstractTouchConsumer implements ScreenReaderUtils {
    protected final ScreenReaderUtils consumer;
    protected int state;
    private InputMonitor inputMonitor;

    public AbstractTouchConsumer(ScreenReaderUtils consumer, InputMonitor inputMonitor) {
        this.consumer = consumer;
        this.inputMonitor = inputMonitor;
        state = 0;
    }

    /**
     * Pilfers the pointers first, then sends the wrapped consumer a cancelling copy, so the
     * caller's own event is left unchanged.
     */
    protected void dispatchCancel(MotionEvent cardMotionEvent) {
        state = 1;
        inputMonitor.pilferPointers();

        MotionEvent ev = MotionEvent.obtain(cardMotionEvent);
        ev.setAction(MotionEvent.ACTION_CANCEL);
        consumer.dispatchTouch(ev);
        ev.recycle();
    }
}
