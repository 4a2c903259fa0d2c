/*
 * Holds one segment of an animated value: start and end values, the frames where the segment
 * begins and ends, and either one interpolator, separate x and y interpolators, or none. Start and
 * end progress are derived on first use from the composition's start frame and duration and then
 * cached, and containsProgress uses them to test whether an overall progress falls in this
 * segment. The single-value constructor builds a static keyframe with no composition that covers
 * progress 0 up to 1. The numeric getters unbox and cache the values for keyframes whose type is
 * Float or Integer.
 */
package com.airbnb.lottie.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    private final LottieComposition composition;
    public final float startFrame;
    /**
     * A null end frame means the segment runs to the end of the composition, so getEndProgress
     * returns 1.
     */
    public Float endFrame;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final T startValue;
    public T endValue;
    /**
     * Float.MIN_VALUE marks a progress bound as not yet computed; the getters fill it in on first
     * call.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;
    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Used when the x and y parts of a value ease separately; the single interpolator stays null.
     */
    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * With no composition the progress bounds fall back to 0 and 1, and with no interpolators
     * isHold returns true.
     */
    public Keyframe(T value) {
        this.composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * True only when no interpolator of any kind was supplied, as with the single-value
     * constructor.
     */
    public boolean isHold() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: composition start 10, duration 100 frames and startFrame 35 give (35 - 10)
            // / 100 = 0.25.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                // Null end frame, so the segment reaches the end of the composition.
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float progressDuration = (endFrame - startFrame) / composition.getDurationFrames();
                // Continuing the example, endFrame 60 gives 0.25 + (60 - 35) / 100 = 0.5.
                endProgress = startProgress + progressDuration;
            }
        }
        return endProgress;
    }

    public boolean containsProgress(float progress) {
        // The range is half-open: with bounds 0.25 and 0.5, progress 0.5 is not contained.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Sentinel meaning not yet cached; the first call unboxes the value, which throws
     * ClassCastException unless T is Float and NullPointerException if the value is null.
     */
    private float cachedStartValue = -3987645.8f;
    private float cachedEndValue = -3987645.8f;

    public float getStartValueFloat() {
        if (cachedStartValue == -3987645.8f) {
            cachedStartValue = (Float) startValue;
        }
        return cachedStartValue;
    }

    public float getEndValueFloat() {
        if (cachedEndValue == -3987645.8f) {
            cachedEndValue = (Float) endValue;
        }
        return cachedEndValue;
    }

    /**
     * Same caching scheme for Integer keyframes, with its own sentinel.
     */
    private int cachedStartValueInt = 784923401;
    private int cachedEndValueInt = 784923401;

    public int getStartValueInt() {
        if (cachedStartValueInt == 784923401) {
            cachedStartValueInt = (Integer) startValue;
        }
        return cachedStartValueInt;
    }

    public int getEndValueInt() {
        if (cachedEndValueInt == 784923401) {
            cachedEndValueInt = (Integer) endValue;
        }
        return cachedEndValueInt;
    }

    @Override
    public String toString() {
        // The x and y interpolators are not included in this text.
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
