package com.vivo.musicwidgetmix.utils;

import android.animation.Animator;
import android.util.DisplayMetrics;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Sets the duration and interpolator of an animator that continues a fling, so the animated value
 * leaves with the finger's velocity and the animation never runs longer than the time given for
 * the full distance.
 */
public class FlingAnimationHelper {

    /** Below this speed (dp per second) a fling counts as a release without velocity. */
    private static final float MIN_VELOCITY_DP_PER_SECOND = 250f;
    /** Initial slope of the curves below (y1 / x1); the value starts at twice its mean speed. */
    private static final float START_GRADIENT = 2f;
    /** Snap: leaves at the fling speed and settles slowly at the end. */
    private static final Interpolator SNAP_INTERPOLATOR = new PathInterpolator(0.15f, 0.3f, 0.2f, 1f);
    /** Dismiss: leaves at the fling speed and keeps going to the end. */
    private static final Interpolator DISMISS_INTERPOLATOR = new PathInterpolator(0.3f, 0.6f, 0.9f, 1f);
    /** Dismiss without a fling: speeds up from rest. */
    private static final Interpolator ACCELERATE_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 1f, 1f);

    private final float maxLengthSeconds;
    private final float minVelocityPxPerSecond;

    /**
     * @param maxLengthSeconds the longest animation, taken for a full-distance move without fling
     */
    public FlingAnimationHelper(DisplayMetrics displayMetrics, float maxLengthSeconds) {
        this.maxLengthSeconds = maxLengthSeconds;
        // The threshold becomes pixels for this screen. At density 3 it is 750 px per second.
        this.minVelocityPxPerSecond = MIN_VELOCITY_DP_PER_SECOND * displayMetrics.density;
    }

    /**
     * Animates from {@code currValue} to {@code endValue} so the value starts at {@code velocity}
     * (px per second) and settles; {@code maxDistance} is the full distance of the gesture.
     */
    public void startSnapAnimation(Animator animator, float currValue, float endValue, float velocity,
                                   float maxDistance) {
        animator.setDuration(getDurationMs(currValue, endValue, velocity, maxDistance));
        animator.setInterpolator(SNAP_INTERPOLATOR);
    }

    /**
     * Like startSnapAnimation, but the value keeps its speed to the end; a release without fling
     * accelerates from rest instead.
     */
    public void startDismissAnimation(Animator animator, float currValue, float endValue, float velocity,
                                      float maxDistance) {
        animator.setDuration(getDurationMs(currValue, endValue, velocity, maxDistance));
        // Only the size of the velocity counts; direction is ignored.
        animator.setInterpolator(Math.abs(velocity) < minVelocityPxPerSecond
                ? ACCELERATE_INTERPOLATOR : DISMISS_INTERPOLATOR);
    }

    /**
     * The time at which the curve's start speed equals the fling speed (slow flings count as the
     * minimum speed), capped by the time for the distance without fling: maxLengthSeconds scaled
     * by the square root of the share of maxDistance left.
     */
    long getDurationMs(float currValue, float endValue, float velocity, float maxDistance) {
        float distance = Math.abs(endValue - currValue);
        // Zero distance or no full distance gives a duration of 0, so the value jumps to its end.
        // This also avoids dividing by zero below.
        if (distance == 0f || maxDistance <= 0f) {
            return 0;
        }
        // For a max length of 0.4 s with half the distance left, the cap is 0.4 x sqrt(0.5), about
        // 0.28 s. Distances beyond maxDistance cap at maxLengthSeconds.
        float capSeconds = (float) (maxLengthSeconds * Math.sqrt(Math.min(1f, distance / maxDistance)));
        float speed = Math.max(Math.abs(velocity), minVelocityPxPerSecond);
        // With a start slope of 2, the start speed is 2 x distance / duration. For 300 px at 1500
        // px/s, that gives 0.4 s.
        float flingSeconds = START_GRADIENT * distance / speed;
        // The shorter time wins, so a fast fling shortens the animation and a slow one never
        // exceeds the cap.
        return (long) (Math.min(capSeconds, flingSeconds) * 1000f);
    }
}
