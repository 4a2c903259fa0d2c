/*
 * Interpolates Long values linearly for Android property animation.
 */
package com.vivo.animation.evaluator;

import android.animation.TypeEvaluator;

public class LongEvaluator implements TypeEvaluator {
    public LongEvaluator() {
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return this.interpolate(fraction, (Long)startValue, (Long)endValue);
    }

    /**
     * Computes start + fraction * (end - start) in float, then truncates toward zero; for example,
     * 100 to 200 at 0.333 gives 133.3, which becomes 133.
     */
    public Long interpolate(float fraction, Long startValue, Long endValue) {
        long startLong = startValue.longValue();
        return Long.valueOf((long)((float)startLong + fraction * (float)(endValue.longValue() - startLong)));
    }
}
