/*
 * Interpolates Byte values linearly for Android property animation.
 */
package com.vivo.animation.evaluator;

import android.animation.TypeEvaluator;

public class ByteEvaluator implements TypeEvaluator {
    public ByteEvaluator() {
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return this.interpolate(fraction, (Byte)startValue, (Byte)endValue);
    }

    /**
     * Computes start + fraction * (end - start) in float and truncates toward zero; for example,
     * 10 to 20 at 0.25 gives 12.5, which becomes 12.
     */
    public Byte interpolate(float fraction, Byte startValue, Byte endValue) {
        int startInt = startValue.byteValue();
        return Byte.valueOf((byte)((int)((float)startInt + fraction * (float)(endValue.byteValue() - startInt))));
    }
}
