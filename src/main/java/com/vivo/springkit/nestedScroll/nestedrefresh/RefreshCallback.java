package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * What a header or footer view is told as it is pulled out and let go: onPrepare when the pull
 * starts, onMove with the offset on every step, onRelease when let go past the trigger, onComplete
 * when it is back in place after a refresh or load, onReset when the pull ends without one.
 */
public interface RefreshCallback {
    void onPrepare();

    /**
     * Called on every step of the move, so work done here repeats many times per pull.
     */
    void onMove(int distance, boolean reachMax, boolean fromOverScroll, boolean isAnimating);

    void onRelease();

    void onComplete();

    void onReset();
}
