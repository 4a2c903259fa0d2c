/*
 * Interpolates Short values linearly for Android property animation.
 */
package com.vivo.animation.evaluator;

import android.animation.TypeEvaluator;

public class ShortEvaluator implements TypeEvaluator {
    public ShortEvaluator() {
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return this.interpolate(fraction, (Short)startValue, (Short)endValue);
    }

    /**
     * Computes in float and truncates toward zero; for example, -10 to 0 at 0.25 gives -7.5, which
     * becomes -7.
     */
    public Short interpolate(float fraction, Short startValue, Short endValue) {
        int startInt = startValue.shortValue();
        return Short.valueOf((short)((int)((float)startInt + fraction * (float)(endValue.shortValue() - startInt))));
    }
}
