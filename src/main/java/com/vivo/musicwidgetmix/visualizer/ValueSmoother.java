/*
 * Process-wide exponential smoother: each smooth call blends 65% of the new int with 35% of the
 * running value, so all callers share one history.
 */
package com.vivo.musicwidgetmix.visualizer;

public final class ValueSmoother {
    private static volatile ValueSmoother instance;

    private float smoothedValue = 0f;
    private final float factor = 0.65f;

    private ValueSmoother() {
    }

    public static ValueSmoother getInstance() {
        if (instance == null) {
            synchronized (ValueSmoother.class) {
                if (instance == null) {
                    instance = new ValueSmoother();
                }
            }
        }
        return instance;
    }

    public int smooth(int value) {
        smoothedValue = smoothedValue * (1 - factor) + value * factor;
        // The cast truncates. Starting from 0, feeding 100 twice returns 65, then 87 (from 87.75).
        return (int) smoothedValue;
    }
}
