/*
 * Shared, stateless Interpolator constants for view and property animations. Most are cubic Bézier
 * curves built with PathInterpolator, whose four arguments are the two control points (x1, y1, x2,
 * y2) of a curve running from (0,0) to (1,1). The rest use the platform's fixed-formula
 * interpolators or the custom bounce curve.
 */
package com.vivo.musicwidgetmix.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class AnimationInterpolators {
    public static final Interpolator STANDARD = new PathInterpolator(0.4f, 0.f, 0.2f, 1f);
    public static final Interpolator STANDARD_ACCELERATE = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public static final Interpolator DECELERATE = new PathInterpolator(0f, 0f, 0.2f, 1f);
    public static final Interpolator ACCELERATE = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public static final Interpolator STANDARD_DECELERATE_SHARP =
            new PathInterpolator(0f, 0f, 0.8f, 1f);
    public static final Interpolator LINEAR = new LinearInterpolator();
    /**
     * AccelerateInterpolator with its default factor returns t squared, so halfway through the
     * time (0.5) the value is 0.25.
     */
    public static final Interpolator ACCELERATE_LINEAR = new AccelerateInterpolator();
    public static final Interpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();
    /**
     * Factor 2.5 gives 1 - (1 - t)^5, so at t = 0.5 the value is already 0.96875 and almost all
     * motion happens early.
     */
    public static final Interpolator DECELERATE_STRONG = new DecelerateInterpolator(2.5f);
    public static final Interpolator EMPHASIZED = new PathInterpolator(0.4f, 0f, 0.6f, 1.f);
    public static final Interpolator BOUNCE = new BounceCurveInterpolator();
    /**
     * A second control point y of 1.4 lets the output rise above 1 before it settles back at 1.
     */
    public static final Interpolator OVERSHOOT  = new PathInterpolator(0.4f, 0f, 0.2f, 1.4f);

    public static final Interpolator ENTER = new PathInterpolator(0.3f, 0f, 0.5f, 1f);
    public static final Interpolator EXIT = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    public static final Interpolator EASE = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * MusicSwipeView: the alpha and scale fade of a dismissed card, and the accelerating slide-out
     * used when a dismiss has no fling to follow.
     */
    public static final Interpolator FADE_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final Interpolator DISMISS_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 1f, 1f);
}
