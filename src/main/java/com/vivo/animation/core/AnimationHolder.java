/*
 * Holds the per-property data of an animation on one target. For each Property it keeps an
 * AnimationSequence of animators and a PropertyStateHolder that carries that property's listener
 * callbacks. putAnimator() fills the sequence map and records lastProperty. The add*Listener
 * methods create or reuse the state holder, which is given the sequence present at the moment it
 * is made. Shared settings such as duration, interpolator, delay and clearListeners are protected
 * fields that subclasses read and change, and the chained setters return this.
 */
package com.vivo.animation.core;

import android.animation.TimeInterpolator;
import android.util.Property;

import com.vivo.animation.property.PropertyAnimation;
import com.vivo.animation.property.PropertyState;
import com.vivo.animation.property.PropertyStateHolder;
import com.vivo.animation.property.AnimationSequence;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AnimationHolder<T> implements Startable {
    protected T target;
    protected TimeInterpolator defaultInterpolator;
    /**
     * One sequence per property, so repeated animators for the same property are added to the same
     * sequence.
     */
    protected ConcurrentHashMap<Property, AnimationSequence> animatorsByProperty = new ConcurrentHashMap();
    protected ConcurrentHashMap<Property, PropertyStateHolder> updatersByProperty = new ConcurrentHashMap();
    protected long startDelay = 0;
    protected long duration = 0;
    protected int repeatCount = 0;
    protected long timeScale = 1;
    protected boolean clearListeners = false;
    protected boolean autoStart = true;
    /**
     * Set by putAnimator(); BaseAnimation.setStartDelay() applies its delay to this property's
     * sequence.
     */
    protected Property lastProperty = null;

    public PropertyAnimation putAnimator(Property property, PropertyAnimation animator) {
        AnimationSequence sequence = animatorsByProperty.get(property);
        if (sequence == null) {
            sequence = new AnimationSequence();
            animatorsByProperty.put(property, sequence);
        }
        sequence.addAnimation(animator);
        lastProperty = property;
        return animator;
    }

    public void addListenerSet(Property property, PropertyState listenerSet) {
        PropertyStateHolder updater = updatersByProperty.get(property);
        if (updater == null) {
            // The holder is built with the sequence in the map right now. Adding listeners before
            // the first putAnimator() for a property therefore passes a null sequence.
            final AnimationSequence sequence = animatorsByProperty.get(property);
            updater = new PropertyStateHolder(target, property, sequence);
            updatersByProperty.put(property, updater);
        }
        updater.setState(listenerSet);
    }

    public AnimationHolder<T> addEndListener(Property property, PropertyState.EndCallback cb) {
        PropertyStateHolder updater = updatersByProperty.get(property);
        // A new PropertyState is made when there is no holder or the holder has no state.
        // Otherwise only the end callback of the existing state is replaced, and its other
        // callbacks are kept.
        if (updater == null || !updater.hasState()) {
            PropertyState listenerSet = new PropertyState();
            listenerSet.setEndCallback(cb);
            addListenerSet(property, listenerSet);
        } else {
            updater.getState().setEndCallback(cb);
        }
        return this;
    }

    /**
     * Start listeners are stored as the reset callback of the PropertyState, with the same
     * create-or-replace rule as addEndListener().
     */
    public AnimationHolder<T> addStartListener(Property property, PropertyState.ResetCallback cb) {
        PropertyStateHolder updater = updatersByProperty.get(property);
        if (updater == null || !updater.hasState()) {
            PropertyState listenerSet = new PropertyState();
            listenerSet.setResetCallback(cb);
            addListenerSet(property, listenerSet);
        } else {
            updater.getState().setResetCallback(cb);
        }
        return this;
    }

    /**
     * Same create-or-replace rule as addEndListener(), applied to the update callback.
     */
    public AnimationHolder<T> addUpdateListener(Property property, PropertyState.UpdateCallback cb) {
        PropertyStateHolder updater = updatersByProperty.get(property);
        if (updater == null || !updater.hasState()) {
            PropertyState listenerSet = new PropertyState();
            listenerSet.setUpdateCallback(cb);
            addListenerSet(property, listenerSet);
        } else {
            updater.getState().setUpdateCallback(cb);
        }
        return this;
    }

    public AnimationHolder setInterpolator(TimeInterpolator interpolator) {
        defaultInterpolator = interpolator;
        // Animators flagged skip-start are left alone. BaseAnimation.animateFull() sets that flag
        // on animators given their own interpolator, so those keep it.
        for (AnimationSequence sequence : animatorsByProperty.values()) {
            for (int i = 0; i < sequence.size(); i++) {
                final PropertyAnimation animator = sequence.getAnimationAt(i);
                if (animator != null && !animator.isSkipStart()) {
                    animator.setAnimInterpolator(interpolator);
                }
            }
        }

        return this;
    }

    public AnimationHolder(T target) {
        this.target = target;
    }

    protected void cancelProperty(Property property) {
        // A cancel notice is sent only if a state holder exists for the property; with no
        // listeners nothing happens.
        PropertyStateHolder stateHolder = updatersByProperty.get(property);
        if (stateHolder != null) {
            stateHolder.notifyCancel();
        }
    }

    protected void finishProperty(Property property) {
        // BaseAnimation.updateFrame() calls this for each sequence on every frame. A null property
        // is skipped; otherwise the holder's update notice goes out.
        if (property == null) {
            return;
        }

        PropertyStateHolder stateHolder = updatersByProperty.get(property);
        if (stateHolder != null) {
            stateHolder.notifyUpdate();
        }
    }

    /**
     * When true, AnimationController clears each start or end callback after it fires.
     */
    public AnimationHolder withClearListeners(boolean value) {
        clearListeners = value;
        return this;
    }
}
