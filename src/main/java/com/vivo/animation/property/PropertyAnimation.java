/*
 * Interpolates one property of one target from a start value to an end value over a duration
 * measured with SystemClock.uptimeMillis. Callers start it, then call evaluateAt each frame, which
 * turns elapsed time into a fraction, shapes it with the interpolator and feeds it to the
 * evaluator; applyValue writes the result back through the Property. When steps are chained, one
 * with a non-linear interpolator takes its start from its predecessor's latest value each frame.
 * An ended step can be restarted or reversed according to its repeat settings.
 */
package com.vivo.animation.property;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import com.vivo.animation.AnimDefaults;
import com.vivo.animation.util.AnimationLog;
import com.vivo.animation.util.AnimatorUtils;

public class PropertyAnimation<T> {
    /**
     * Last evaluated result, which a chained successor also reads as its start value.
     */
    private Object value;
    private long startTime = 0;
    private long duration = 0;
    private float fraction = 0;
    private boolean hasParent = false;
    private boolean isChild = false;
    private PropertyAnimation parent = null;
    private boolean finished = false;
    private boolean started = false;
    private long startDelay = 0;
    private T target;
    private Property property;
    private Object startValue;
    /**
     * Kept apart from startValue and endValue so that a start overwritten by a predecessor does
     * not change what repeatReverse swaps.
     */
    private Object originalStartValue;
    private Object endValue;
    private Object originalEndValue;
    private TimeInterpolator interpolator;
    private TypeEvaluator evaluator;
    /**
     * Values above zero count down on each repeat, -1 repeats without a limit, and 0 means no
     * repeat.
     */
    private int repeatLimit = 0;
    // 1 restarts on repeat, 2 swaps start and end values
    private int repeatMode = 1;
    /**
     * -1 means no override; a non-negative value runs alongside the real fraction and can end the
     * animation early.
     */
    private float overrideFraction = -1;
    private boolean reversing = false;
    private int mode = 0;
    private boolean skipStart = false;
    private boolean defaultType = false;

    public PropertyAnimation() {
    }

    /**
     * A duration of zero or below becomes AnimDefaults.DEFAULT_DURATION, though the log shows the
     * value passed in. Without an evaluator, one is derived from the start value's type, and
     * construction fails with IllegalArgumentException if none fits. property must be non-null
     * because its name is logged. startTime is set here so that evaluation works even if start is
     * never called.
     */
    public PropertyAnimation(T target, Property property, Object startObj, Object endObj, long duration, TypeEvaluator evaluator, TimeInterpolator interpolator) {
        this.target = target;
        this.property = property;
        this.startValue = startObj;
        this.originalStartValue = startObj;
        this.endValue = endObj;
        this.originalEndValue = endObj;
        this.duration = duration <= 0 ? AnimDefaults.DEFAULT_DURATION : duration;
        AnimationLog.debug("PropertyAnimation", property.getName() + " new duration:" + duration);
        this.interpolator = interpolator == null ? AnimDefaults.DEFAULT_INTERPOLATOR : interpolator;
        this.evaluator = evaluator != null ? evaluator : AnimatorUtils.createEvaluator(startObj);
        this.defaultType = AnimatorUtils.isSupportedType(startObj);
        if (this.evaluator == null) {
            throw new IllegalArgumentException("Unknown value type,need a evaluator!");
        }
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * A delay of -1, the lowest value setStartDelay allows, leaves the step unstarted and reports
     * true. The first real call stamps startTime as now plus the delay, so evaluateAt evaluates
     * fraction 0 until the delay elapses; later calls return false.
     */
    public boolean start() {
        if (startDelay < 0) {
            return true;
        }

        if (!started) {
            finished = false;
            started = true;
            startTime = SystemClock.uptimeMillis();
            startTime += startDelay;
            return true;
        }
        return false;
    }

    public Object evaluateAt(long currentTimeMillis) {
        if (currentTimeMillis < startTime) {
            return evaluateFraction(0);
        }
        // Runs before the fraction is computed. A step that finished without repeats has its
        // duration zeroed and its target and property cleared here, so this and every later
        // evaluation yields fraction 1.
        resetIfFinished();
        float fraction = computeFraction(currentTimeMillis);
        return evaluateFraction(fraction);
    }

    public float computeFraction(long currentTimeMillis) {
        // Zero duration jumps straight to the end and finishes the animation.
        if (duration == 0) {
            finished = true;
            return 1.0f;
        }
        float lastFraction = fraction;
        // For example, startTime 1000, now 1250 and duration 1000 give 0.25. Once the ratio
        // reaches 1 it is clamped and the step is marked finished.
        fraction = (currentTimeMillis - startTime) / (float) duration;
        if (overrideFraction >= 0) {
            overrideFraction += (fraction - lastFraction);
        }
        if (fraction >= 1 || overrideFraction >= 1) {
            finished = true;
            fraction = 1.0f;
            overrideFraction = -1;
        }
        return overrideFraction >= 0 ? overrideFraction : fraction;
    }

    public Object evaluateFraction(float fraction) {
        float interpolation = 0;
        if (interpolator != null) {
            interpolation = interpolator.getInterpolation(fraction);
        }

        if (evaluator == null) {
            new IllegalAccessException("Null of evaluator,please set first!");
            return null;
        }

        // With a non-linear interpolator, a chained step takes its start from its predecessor's
        // current value each frame, so it follows a predecessor that is still moving; a linear one
        // keeps its own start value.
        if (this.parent != null) {
            if (!(interpolator instanceof LinearInterpolator)) {
                startValue = parent.value;
            }
        }

        // A ClassCastException from mismatched value types is caught, leaving value at its
        // previous result.
        try {
            value = evaluator.evaluate(interpolation, startValue, endValue);
        } catch (ClassCastException e) {
            new IllegalArgumentException(property.getName() + ":" + e.getMessage());
        }

        return value;
    }

    public void resetIfFinished() {
        if (finished && !shouldRepeat()) {
            duration = 0;
            target = null;
            property = null;
            started = false;
        }
    }

    public boolean isAnimationEnded() {
        return finished;
    }

    public void applyValue() {
        property.set(target, value);
    }

    public PropertyAnimation setStartDelay(long startDelay) {
        // For example, -500 becomes -1, the value that start treats as do not start.
        this.startDelay = Math.max(-1, startDelay);
        return this;
    }

    public boolean isReversing() {
        return reversing;
    }

    public PropertyAnimation setAnimDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Flags the predecessor via setChild, so isChildAnimation is true on a step that has another
     * step chained after it.
     */
    public PropertyAnimation chainAfter(PropertyAnimation parent) {
        this.hasParent = true;
        this.parent = parent;
        this.parent.setChild(true);
        return this;
    }

    public void setChild(boolean isChild) {
        this.isChild = isChild;
    }

    public boolean isChildAnimation() {
        return isChild;
    }

    public PropertyAnimation setStartObject(Object startObject) {
        this.startValue = startObject;
        return this;
    }

    public PropertyAnimation setAnimInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Property getProperty() {
        return property;
    }

    public long getAnimDuration() {
        return duration;
    }

    public TimeInterpolator getAnimInterpolator() {
        return interpolator;
    }

    public Object getValue() {
        return value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSkipStart(boolean skipStart) {
        this.skipStart = skipStart;
    }

    public boolean isReverseMode() {
        return mode == 1;
    }

    public boolean isSkipStart() {
        return skipStart;
    }

    public boolean shouldRepeat() {
        return repeatLimit > 0 || repeatLimit == -1;
    }

    public void repeatByMode() {
        switch (repeatMode) {
            case 1:
                repeatRestart();
                break;
            case 2:
                repeatReverse();
                break;
        }
    }

    public void repeatRestart() {
        // The count goes down before the decision. With repeatLimit 2, the first end drops it to 1
        // and restarts, and the second drops it to 0 and stops, giving one extra run.
        repeatLimit = repeatLimit > 0 ? repeatLimit - 1 : repeatLimit;
        if (repeatLimit > 0 || repeatLimit == -1) {
            finished = false;
            started = false;
            start();
        }
    }

    public void repeatReverse() {
        repeatLimit = repeatLimit > 0 ? repeatLimit - 1 : repeatLimit;
        if (repeatLimit > 0 || repeatLimit == -1) {
            // Swapping the original endpoints on each repeat makes successive runs alternate
            // direction; reversing stays true afterwards.
            Object temp = originalStartValue;
            originalStartValue = originalEndValue;
            originalEndValue = temp;
            startValue = originalStartValue;
            endValue = originalEndValue;
            reversing = true;
            finished = false;
            started = false;
            start();
        }
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getEndValue() {
        return endValue;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    @Override
    public String toString() {
        return property.getName() + " " + String.valueOf(startValue) + " -> " + String.valueOf(endValue)
                + " d:" + duration + " mode:" + mode + " i:" + interpolator;
    }
}
