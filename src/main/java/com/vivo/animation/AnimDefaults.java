/*
 * Shared animation defaults: a cubic path interpolator, a float evaluator and a one-second
 * duration, all public statics that can be reassigned.
 */
package com.vivo.animation;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.view.animation.PathInterpolator;

public class AnimDefaults {
    public static TimeInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.26f, 1.02f, 0.35f, 0.97f);
    public static TypeEvaluator DEFAULT_EVALUATOR = new FloatEvaluator();
    public static long DEFAULT_DURATION = 1000L;
}
