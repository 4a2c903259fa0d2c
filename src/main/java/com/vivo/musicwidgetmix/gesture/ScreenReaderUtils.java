package com.vivo.musicwidgetmix.gesture;

import android.view.MotionEvent;

/**
 * A consumer of the edge-swipe gesture's touch events: the input monitor hands each event of an
 * accepted gesture to it, and the card can tell it to ignore gestures while the card is up.
 */
public interface ScreenReaderUtils {
    /**
     * The consumer that takes events and does nothing with them; the end of a chain of consumers.
     */
    ScreenReaderUtils DEFAULT_CONSUMER = new ScreenReaderUtils() {
        // Drops every event, so a chain of consumers can end here without a null check.
        @Override
        public void dispatchTouch(MotionEvent event) {
        }

        // There is nothing to ignore, since this consumer handles no events.
        @Override
        public void setIgnoreEvents(boolean ignoreEvents) {
        }
    };

    void dispatchTouch(MotionEvent event);

    void setIgnoreEvents(boolean ignoreEvents);
}
