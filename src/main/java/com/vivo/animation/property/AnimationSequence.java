/*
 * Holds an ordered chain of PropertyAnimation steps for one property and drives them together.
 * addAnimation links each new step after the current tail, start arms every step, update evaluates
 * the unfinished ones at a given time, and applyLastValue writes the tail's value to its target.
 * Between frames, cleanupFinished repeats or removes ended steps and relinks the survivors.
 * isInThreshold compares the tail's current value with its end value. The first step added
 * supplies the snapshot of start value, end value, property and integer-type flag.
 */
package com.vivo.animation.property;

import android.animation.TimeInterpolator;
import android.util.Property;

import java.util.ArrayList;
import java.util.LinkedList;

import com.vivo.animation.util.AnimationLog;

public class AnimationSequence {
    protected LinkedList<PropertyAnimation> animations;
    public int repeatCount = 0;
    private Object startValue;
    private Object endValue;
    private Property property;
    private boolean intType;
    private boolean autoStart = true;
    private String propertyName = null;
    /**
     * Each threshold starts at -1, meaning not yet parsed; isInThreshold parses it once from its
     * argument and caches it per value type.
     */
    private Float floatThreshold = -1.0f;
    private Short shortThreshold = -1;
    private Integer intThreshold = -1;
    private Double doubleThreshold = -1.0d;
    private Byte byteThreshold = -1;
    private Long longThreshold = -1L;
    protected PropertyAnimation lastAdded;
    /**
     * Scratch list reused by cleanupFinished so that removal happens after the iteration, not
     * during it; it is emptied at the end of each call.
     */
    protected ArrayList<PropertyAnimation> finishedAnimations;
    /**
     * Most recent ended step removed by cleanupFinished that had nothing chained after it; reset
     * clears it.
     */
    protected PropertyAnimation lastFinished;

    public AnimationSequence() {
    }

    /**
     * Returns true only if every step's start returned true. A step that has already started
     * returns false, so a second call yields false, while a step with delay -1 reports true
     * without starting.
     */
    public boolean start() {
        if (isEmpty()) {
            return false;
        }
        boolean ret = true;
        for (PropertyAnimation propertyAnimation : animations) {
            ret &= propertyAnimation.start();
            AnimationLog.debug("CalculateAnimation", "start:" + propertyAnimation);
        }

        return ret;
    }

    public void update(long currentTimeMillis) {
        if (isEmpty()) {
            return;
        }

        // Ended steps are skipped so evaluateAt never runs resetIfFinished on them, which would
        // clear their target and property.
        for (PropertyAnimation propertyAnimation : animations) {
            if (propertyAnimation.isAnimationEnded()) {
                continue;
            }
            propertyAnimation.evaluateAt(currentTimeMillis);
        }
    }

    public void applyLastValue() {
        if (isEmpty()) {
            return;
        }
        // Only the tail's value is written to the target; earlier steps are never applied
        // directly.
        if (autoStart) {
            AnimationLog.debug("CalculateAnimation", getProperty().getName() + " : " + getCurrentValue());
            PropertyAnimation lastAnimation = animations.getLast();
            lastAnimation.applyValue();
        }
    }

    public Object getCurrentValue() {
        if (!isEmpty()) {
            PropertyAnimation lastAnimation = animations.getLast();
            return lastAnimation.getValue();
        }
        return null;
    }

    /**
     * Only the head step's start value changes; later steps keep their own start values.
     */
    public void setStartValue(Object startValue) {
        if (!isEmpty()) {
            PropertyAnimation firstAnimation = animations.get(0);
            firstAnimation.setStartObject(startValue);
        }
    }

    public Object getEndValue() {
        if (!isEmpty()) {
            PropertyAnimation lastAnimation = animations.getLast();
            return lastAnimation.getEndValue();
        }
        return null;
    }

    /**
     * The first call creates the list; later calls link the new step after the current tail via
     * chainAfter, which also marks the tail as having a follower. copyFirstAnimation runs before
     * the add, so the snapshot is taken only while the list is empty, and a sequence emptied by
     * cleanup takes a fresh snapshot on its next add.
     */
    public boolean addAnimation(PropertyAnimation anim) {
        boolean ret = false;
        if (animations == null) {
            animations = new LinkedList<PropertyAnimation>();
            copyFirstAnimation(anim);
            ret = !animations.add(anim);
        } else {
            int lastNodeIndex = animations.size() - 1;
            if (lastNodeIndex >= 0) {
                PropertyAnimation lastNode = animations.get(lastNodeIndex);
                anim.chainAfter(lastNode);
            }
            copyFirstAnimation(anim);
            ret = !animations.add(anim);
        }
        lastAdded = anim;
        return ret;
    }

    private void copyFirstAnimation(PropertyAnimation anim) {
        if (animations != null && animations.size() == 0) {
            startValue = anim.getStartValue();
            endValue = anim.getEndValue();
            property = anim.getProperty();
            intType = anim.isDefaultType();
        }
    }

    /**
     * After a middle step is removed, its successor is relinked to its predecessor. For [A, B, C],
     * removing B at index 1 leaves C at index 1, chained after A at index 0. Removing the head or
     * the tail changes no links, and a step not in the list returns false.
     */
    public boolean removeAnimation(PropertyAnimation anim) {
        if (isEmpty()) {
            return false;
        }

        int animIndex = animations.indexOf(anim);
        int preIndex = animIndex - 1;
        boolean ret = animations.remove(anim);
        if (ret && preIndex >= 0 && animations.size() > animIndex) {
            PropertyAnimation next = animations.get(animIndex);
            PropertyAnimation pre = animations.get(preIndex);
            if (next != null && pre != null) {
                next.chainAfter(pre);
            }
        }
        return ret;
    }

    /**
     * Returns true when no steps remain. Ended steps that should repeat are repeated by their mode
     * and kept. The rest are collected and removed after the loop, because removing from a
     * LinkedList while iterating it throws ConcurrentModificationException. lastFinished records
     * only ended steps with nothing chained after them.
     */
    public boolean cleanupFinished() {
        if (isEmpty()) {
            return true;
        }
        if (finishedAnimations == null) {
            finishedAnimations = new ArrayList<PropertyAnimation>();
        }
        for (PropertyAnimation anim : animations) {
            AnimationLog.debug("CalculateAnimation", "clear mLinkList=" + animations.size());
            if (anim.isAnimationEnded()) {
                AnimationLog.debug("CalculateAnimation", "Recycle=" + anim.isAnimationEnded());
                if (anim.shouldRepeat()) {
                    anim.repeatByMode();
                    continue;
                } else if (!anim.isChildAnimation()) {
                    lastFinished = anim;
                }
                finishedAnimations.add(anim);
                AnimationLog.error("CalculateAnimation", "remove:" + anim + " ?" + anim.isReversing());
            }
        }
        for (PropertyAnimation of : finishedAnimations) {
            removeAnimation(of);
        }
        finishedAnimations.clear();
        return isEmpty();
    }

    /**
     * Does nothing on an empty sequence, so repeatCount and lastFinished survive in that case;
     * cached thresholds are kept either way.
     */
    public void reset() {
        if (isEmpty()) {
            return;
        }
        repeatCount = 0;
        lastFinished = null;
        lastAdded = null;
        animations.clear();
    }

    /**
     * Only steps that have not started get the new duration and mode 1, and running steps keep
     * theirs. A duration of 0 is passed through unchanged and makes a step finish at its first
     * evaluation.
     */
    public void setDuration(long duration) {
        if (isEmpty()) {
            return;
        }
        for (PropertyAnimation anim : animations) {
            if (!anim.isStarted()) {
                AnimationLog.debug("CalculateAnimation", "Set duration for parents:" + anim);
                anim.setAnimDuration(duration);
                anim.setMode(1);
            } else {
                AnimationLog.debug("CalculateAnimation", "Running parents:" + anim);
            }
        }
    }

    /**
     * Like setDuration, this changes only unstarted steps, and it also flags them with
     * setSkipStart(true).
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        if (isEmpty()) {
            return;
        }
        for (PropertyAnimation anim : animations) {
            if (!anim.isStarted()) {
                anim.setAnimInterpolator(interpolator);
                anim.setSkipStart(true);
            }
        }
    }

    public boolean isEmpty() {
        return animations == null || animations.isEmpty();
    }


    public PropertyAnimation getAnimationAt(int i) {
        if (isEmpty()) {
            return null;
        }
        if (i >= 0 && i < animations.size()) {
            return animations.get(i);
        }
        return null;
    }

    public int size() {
        if (isEmpty()) {
            return 0;
        }
        return animations.size();
    }

    public PropertyAnimation getLastFinished() {
        return lastFinished;
    }

    @Override
    public String toString() {
        return animations.toString();
    }

    public Property getProperty() {
        if (!isEmpty()) {
            return animations.get(0).getProperty();
        }
        return null;
    }

    /**
     * The delay goes only to the tail step, the one most recently appended. A negative value is
     * clamped to -1 there, which keeps that step from starting.
     */
    public void setDelay(long delay) {
        if (!isEmpty()) {
            getAnimationAt(size() - 1).setStartDelay(delay);
        }
    }

    /**
     * Reflects isDefaultType of the step that supplied the snapshot.
     */
    public boolean hasIntegerType() {
        return intType;
    }

    /**
     * True when the list is empty or no step has its started flag set. update skips ended steps,
     * so their flag stays set until cleanupFinished removes them.
     */
    public boolean isFinished() {
        if (isEmpty()) {
            return true;
        }
        for (PropertyAnimation anim : animations) {
            if (anim.isStarted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the gap between the tail's end value and current value is within a threshold
     * parsed from the string. Float and Double use the whole string, while Short, Long, Byte and
     * Integer use the part before the first dot. For "2.5", a Float end gets 2.5 but an Integer
     * end gets 2, so current 8 and end 10 count as within it. The prefix and each parsed threshold
     * are cached on first use. Unparsable text throws NumberFormatException, and other value types
     * return false.
     */
    public boolean isInThreshold(String threshold) {
        Object current = getCurrentValue();
        Object end = getEndValue();
        if (current == null || end == null || threshold == null) {
            return false;
        }
        if (propertyName == null) {
            // split drops trailing empty parts, so a string made only of dots yields no elements
            // and the whole string is kept.
            String[] temps = threshold.split("\\.");
            if (temps.length > 0) {
                propertyName = temps[0];
            } else {
                propertyName = threshold;
            }
        }
        if (end instanceof Float) {
            if (floatThreshold == -1.0f) {
                floatThreshold = Float.valueOf(threshold);
            }
            if (Math.abs((Float) end - (Float) current) > floatThreshold) {
                return false;
            }
        } else if (end instanceof Double) {
            if (doubleThreshold == -1.0d) {
                doubleThreshold = Double.valueOf(threshold);
            }
            if (Math.abs((Double) end - (Double) current) > doubleThreshold) {
                return false;
            }
        } else if (end instanceof Short) {
            if (shortThreshold == -1) {
                shortThreshold = Short.valueOf(propertyName);
            }
            if (Math.abs((Short) end - (Short) current) > shortThreshold) {
                return false;
            }
        } else if (end instanceof Long) {
            if (longThreshold == -1) {
                longThreshold = Long.valueOf(propertyName);
            }
            if (Math.abs((Long) end - (Long) current) > longThreshold) {
                return false;
            }
        } else if (end instanceof Byte) {
            if (byteThreshold == -1) {
                byteThreshold = Byte.valueOf(propertyName);
            }
            if (Math.abs((Byte) end - (Byte) current) > byteThreshold) {
                return false;
            }
        } else if (end instanceof Integer) {
            if (intThreshold == -1) {
                intThreshold = Integer.valueOf(propertyName);
            }
            if (Math.abs((Integer) end - (Integer) current) > intThreshold) {
                return false;
            }
        } else {
            return false;
        }
        AnimationLog.debug("CalculateAnimation", "CalculateAnimation inThreshold.");
        return true;
    }
}
