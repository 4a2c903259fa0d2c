/*
 * Interpolates Double values linearly for Android property animation.
 */
package com.vivo.animation.evaluator;

import android.animation.TypeEvaluator;

public class DoubleEvaluator implements TypeEvaluator {
    public DoubleEvaluator() {
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return this.interpolate(fraction, (Double)startValue, (Double)endValue);
    }

    /**
     * Computes start + fraction * (end - start) in double with no rounding; for example, 1.0 to
     * 3.0 at 0.25 gives 1.5.
     */
    public Double interpolate(float fraction, Double startValue, Double endValue) {
        double startDouble = startValue.doubleValue();
        return Double.valueOf(startDouble + (double)fraction * (endValue.doubleValue() - startDouble));
    }
}
