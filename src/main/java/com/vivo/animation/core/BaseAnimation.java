/*
 * Builds and runs property animations on one target. animateTo(), animateWithEvaluator() and
 * animateFull() turn a target value into a PropertyAnimation, take its duration and interpolator
 * from the call, from the first animator already stored for the property, or from the holder
 * defaults, and store it with putAnimator(). start() hands control to the AnimationController,
 * which calls updateFrame() each frame. That advances every sequence, writes values, sends update
 * notices and lets checkCompletion() mark the controller ended. cancel() empties both maps, so
 * animators must be added again before another start() has anything to run.
 */
package com.vivo.animation.core;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.SystemClock;
import android.util.Property;

import com.vivo.animation.property.AnimationSequence;
import com.vivo.animation.property.PropertyAnimation;
import com.vivo.animation.property.PropertyState;
import com.vivo.animation.property.PropertyStateHolder;
import com.vivo.animation.util.AnimationLog;
import com.vivo.animation.util.AnimatorUtils;

import java.util.Map;

public abstract class BaseAnimation<T> extends AnimationHolder<T> {
    private static final String TAG = "BaseVAnimation";
    /**
     * End point of the last remainingTime() measurement; AnimationController.start() also writes
     * its start time here.
     */
    protected long startTime = 0;
    protected long startUptime = -1;
    /**
     * Created in the constructor with this as owner; it calls back into updateFrame(),
     * hasMatchingTag() and onEnd().
     */
    protected AnimationController controller;

    /**
     * The AnimationHolder setters are routed through the with* methods, which call the holder
     * versions and cast the result. Listener holders still reach the controller, because the
     * holder code calls the overridden addListenerSet().
     */
    @Override
    public AnimationHolder setInterpolator(TimeInterpolator timeInterpolator) {
        return withInterpolator(timeInterpolator);
    }

    @Override
    public AnimationHolder addEndListener(Property property, PropertyState.EndCallback cb) {
        return withEndListener(property, cb);
    }

    @Override
    public AnimationHolder addStartListener(Property property, PropertyState.ResetCallback cb) {
        return withStartListener(property, cb);
    }

    @Override
    public AnimationHolder addUpdateListener(Property property, PropertyState.UpdateCallback cb) {
        return withUpdateListener(property, cb);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Returns copy(), built from newInstance(), so only target, start delay, duration and
        // default interpolator carry over.
        return copy();
    }

    /**
     * Holder-wide time budget spent by remainingTime(); -1 means it has not yet been taken from
     * duration.
     */
    private long remainingDuration = -1;
    /**
     * Read only by hasMatchingTag(); while null, that check is always false.
     */
    private String tag = null;
    public BaseAnimation(T target) {
        super(target);
        // The controller starts IDLE, so start() does nothing until putAnimator() moves it to
        // RUNNING.
        controller = new AnimationController(target,this);
        controller.reset();
    }

    public final BaseAnimation<T> animateTo(Property property, Object targetValue, long duration) {
        // AnimatorUtils picks the evaluator from the type of targetValue.
        final TypeEvaluator<?> evaluator = AnimatorUtils.createEvaluator(targetValue);
        animateWithEvaluator(property, targetValue, duration, evaluator);
        return this;
    }

    @SuppressWarnings({"uncheck"})
    public final BaseAnimation<T> animateWithEvaluator(Property property, Object targetValue, long duration, TypeEvaluator<?> evaluator) {
        AnimationLog.debug("jdoe", "start=" + property.get(target));
        // The start value is read from the target now, while the animation is built, not when it
        // starts.
        return animateFull(property, property.get(target), targetValue, duration, evaluator, null);
    }

    @SuppressWarnings({"unchecked"})
    public final BaseAnimation<T> animateFull(Property property, Object startValue, Object targetValue, long duration,
                                              TypeEvaluator<?> evaluator, TimeInterpolator interpolator) {
        // Integer.MAX_VALUE asks for the time left of the current run as duration
        final boolean autoDuration = (Integer.MAX_VALUE == duration);
        // mode 0: default duration, 1: custom duration, 2: dynamic duration
        int mode = 0;
        // Example: holder duration 300 and remainingTime() returns 200, so this animator runs 200
        // ms in mode 2. A result of 0 adds nothing and returns this.
        if (autoDuration) {
            duration = remainingTime();
            if (0 == duration) {
                AnimationLog.info(TAG, "Dynamic duration is 0! Failed to add animation.");
                return this;
            }

            if (duration > 0) {
                mode = 2;
            }
        }

        boolean customInterpolator = true;
        // A duration of 0 or less uses the first stored animator's duration if that animator is in
        // reverse mode, else the holder duration. A positive duration is also passed to the
        // property's sequence through setDuration().
        if (duration <= 0) {
            long rev = getDuration(property);
            duration = rev > 0 ? rev : this.duration;
        } else {
            AnimationLog.debug(TAG, "Set custom duration:" + duration);
            setDuration(property, duration);
            // Mode 2 from the dynamic branch is kept; only a caller-given duration becomes mode 1.
            if (mode != 2) {
                mode = 1;
            }
        }

        // With no interpolator given, the first stored animator's interpolator is reused if it is
        // flagged skip-start, else the holder default. A given interpolator is also set on the
        // property's sequence.
        if (interpolator == null) {
            final TimeInterpolator adv = getInterpolator(property);
            interpolator = adv != null ? adv : defaultInterpolator;
            customInterpolator = false;
        } else {
            AnimationLog.debug(TAG, "Set custom interpolator:" + interpolator);
            setPropertyInterpolator(property, interpolator);
        }

        @SuppressWarnings({"raw"})
        PropertyAnimation animator = new PropertyAnimation(target, property, startValue, targetValue,
                duration, evaluator, interpolator);
        animator.setMode(mode);
        // The skip-start flag marks animators with a caller-given interpolator, which
        // getInterpolator() reuses and setInterpolator() leaves untouched.
        animator.setSkipStart(customInterpolator);
        putAnimator(property, animator);
        AnimationLog.debug(TAG, property.getName() + " : " + "startValue=" + startValue + " , targetValue=" + targetValue);
        return this;
    }

    @Override
    public PropertyAnimation putAnimator(Property property, PropertyAnimation animator) {
        // Adding an animator moves an idle or cancelled controller to RUNNING, the only state in
        // which AnimationController.start() proceeds.
        if (controller.isInactive()) {
            controller.setRunning();
        }
        return super.putAnimator(property, animator);
    }

    public BaseAnimation withInterpolator(TimeInterpolator interpolator) {
        return (BaseAnimation) super.setInterpolator(interpolator);
    }

    public BaseAnimation<T>setStartDelay(long delay) {
        // The delay goes to the sequence of the property animated last; if there is no such
        // sequence, only an error is logged.
        if (lastProperty == null || animatorsByProperty.get(lastProperty) == null) {
            AnimationLog.error(TAG, "Null for nearby property");
        } else {
            startDelay = Math.max(0, delay);
            animatorsByProperty.get(lastProperty).setDelay(delay);
        }
        return this;
    }

    public long getDuration(Property property) {
        final PropertyAnimation animator = getAnimation(property);
        // A duration is returned only when the first animator is in reverse mode; 0 makes
        // animateFull() fall back to the holder duration.
        if (animator != null && animator.isReverseMode()) {
            return animator.getAnimDuration();
        }
        return 0;
    }

    public TimeInterpolator getInterpolator(Property property) {
        final PropertyAnimation animator = getAnimation(property);
        if (animator != null && animator.isSkipStart()) {
            return animator.getAnimInterpolator();
        }
        return null;
    }

    public BaseAnimation<T>setDuration(Property property, long duration) {
        // Non-positive durations are ignored; otherwise the value is passed to the property's
        // sequence, and an error is logged if none exists.
        if (duration <= 0) {
            return this;
        }

        final PropertyAnimation animator = getAnimation(property);
        if (animator == null) {
            AnimationLog.error(TAG, "No animation right now!");
        } else {
            animatorsByProperty.get(property).setDuration(duration);
        }
        return this;
    }

    public BaseAnimation<T>setPropertyInterpolator(Property property, TimeInterpolator interpolator) {
        if (interpolator == null) {
            return this;
        }

        final PropertyAnimation animator = getAnimation(property);
        if (animator == null) {
            AnimationLog.error(TAG, "No animation right now!");
        } else if (animator.getAnimInterpolator() != interpolator) {
            animatorsByProperty.get(property).setInterpolator(interpolator);
        }
        return this;
    }

    public PropertyAnimation getAnimation(Property property) {
        final AnimationSequence sequence = animatorsByProperty.get(property);
        // Only the first animator of a sequence is consulted by the duration and interpolator
        // lookups.
        if (sequence == null || sequence.size() < 1) {
            return null;
        }

        return sequence.getAnimationAt(0);
    }

    @Override
    public void addListenerSet(Property property, PropertyState listenerSet) {
        super.addListenerSet(property, listenerSet);
        // The holder built by super joins the controller's children so it gets start, end and
        // reset notices.
        registerUpdater(updatersByProperty.get(property));
    }

    public BaseAnimation<T> withUpdateListener(Property property, PropertyState.UpdateCallback cb) {
        return (BaseAnimation) super.addUpdateListener(property, cb);
    }

    public BaseAnimation<T> withStartListener(Property property, PropertyState.ResetCallback cb) {
        return (BaseAnimation) super.addStartListener(property, cb);
    }

    public BaseAnimation<T> withEndListener(Property property, PropertyState.EndCallback cb) {
        return (BaseAnimation) super.addEndListener(property, cb);
    }

    @Override
    public void start() {
        AnimationLog.info(TAG, "BaseAnimation start");
        // The controller registers for frames and notifies listeners before any sequence starts. A
        // sequence whose start() returns false gets a cancel notice for its property.
        controller.start();
        startUptime = SystemClock.uptimeMillis();
        for (Map.Entry<Property, AnimationSequence> entry : animatorsByProperty.entrySet()) {
            AnimationSequence sequence = entry.getValue();
            if (!sequence.start()) {
                super.cancelProperty(entry.getKey());
            }
        }
    }

    /**
     * Time left of the holder-wide duration, consumed across calls. Example: duration 300, first
     * call 100 ms after start gives 200; another call 50 ms later gives 150. Results below
     * AnimatorUtils.MAX_DELTA_TIME_MS are returned as 0.
     */
    public long remainingTime() {
        if (remainingDuration == -1) {
            remainingDuration = duration;
        }

        final long now = SystemClock.uptimeMillis();
        // When the controller is not STARTING, the measurement begins at this call, so nothing is
        // subtracted. While STARTING, an older startTime is moved up to the controller's start
        // time.
        if (!controller.isStarting()) {
            startTime = now;
        } else {
            final long start = controller.getStartTime();
            if (startTime < start) {
                startTime = start;
            }
        }

        AnimationLog.debug(TAG, "start(" + startTime + ") - current(" + now + ") = " + (now - startTime));
        remainingDuration -= (now - startTime);
        startTime = now;
        return (remainingDuration >= AnimatorUtils.MAX_DELTA_TIME_MS? remainingDuration: 0);
    }

    public void updateFrame(long frameTime) {
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            sequence.update(frameTime);
        }
        // Order per frame: advance every sequence, write their values to the target, send updates
        // to listeners, then check for completion.
        resetAll();
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            finishProperty(sequence.getProperty());
        }

        /* check end */
        checkCompletion();
    }

    public void resetAll() {
        for (Property property : animatorsByProperty.keySet()) {
            animatorsByProperty.get(property).applyLastValue();
        }
    }

    public void onEnd() {
        AnimationLog.info(TAG, "BaseAnimation end");
    }

    public void cancel() {
        // The controller finishes first, sending end and reset notices. Then each holder gets
        // another reset notice and loses its update callback, and every sequence is reset before
        // both maps are cleared.
        controller.finish();
        for (PropertyStateHolder updater : updatersByProperty.values()) {
            if (updater != null) {
                updater.notifyReset();
                updater.getState().setUpdateCallback(null);
            }
        }
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            sequence.reset();
        }
        // With both maps empty, later frames and restarts find no animators until new ones are
        // added.
        animatorsByProperty.clear();
        updatersByProperty.clear();
        AnimationLog.debug(TAG, "BaseAnimation stopSelf:" + "Map:" + animatorsByProperty.size() + "|" + updatersByProperty.size());
    }

    private void registerUpdater(PropertyStateHolder stateHolder) {
        controller.addChild(stateHolder);
    }

    protected void checkCompletion() {
        // finish starts true, so an empty map counts as complete. &= does not short-circuit, so
        // cleanupFinished() runs on every sequence, and the controller is marked ENDED only when
        // all of them return true.
        boolean finish = true;
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            finish &= sequence.cleanupFinished();
        }
        if (finish) {
            controller.setEnded();
        }
        // onFinished() runs on every frame, whether complete or not, so subclasses check the
        // controller state themselves.
        onFinished();
    }

    protected BaseAnimation<T> copy() {
        // Animators, listeners and the tag are not copied; only the settings below carry over.
        BaseAnimation<T> copy = newInstance();
        copy.target = this.target;
        copy.startDelay = this.startDelay;
        copy.duration = this.duration;
        copy.defaultInterpolator = this.defaultInterpolator;
        return copy;
    }

    protected boolean hasMatchingTag() {
        // Example: with a tag set and two sequences, one finished and one integer-typed within the
        // tag's threshold, the result is true. AnimationController.checkEnd() then sends end
        // notices even while the controller is still running.
        if (tag == null) {
            return false;
        }
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            if (sequence.isFinished()) {
                continue;
            }
            if (!sequence.hasIntegerType()) {
                return false;
            }
            if (!sequence.isInThreshold(tag)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Called at the end of every frame from checkCompletion().
     */
    protected abstract void onFinished();
    public abstract void cancelChain();

    /**
     * Supplies the empty instance that copy() fills.
     */
    protected abstract BaseAnimation<T> newInstance();
}
