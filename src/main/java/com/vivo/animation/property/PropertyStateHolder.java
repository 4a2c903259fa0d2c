/*
 * Binds a target, its property and its AnimationSequence to an optional PropertyState, and passes
 * lifecycle events to whichever callbacks that state holds. Every method tolerates a missing
 * state: queries fall back and notifications do nothing. This means the state can be attached
 * later with setState.
 */
package com.vivo.animation.property;

import android.util.Property;

public class PropertyStateHolder<T> {
    private PropertyState state;
    private Property property;
    private T target;
    private AnimationSequence sequence;

    public PropertyStateHolder(T target, Property property, AnimationSequence sequence) {
        this.target = target;
        this.property = property;
        this.sequence = sequence;
    }

    public void setState(PropertyState state) {
        this.state = state;
    }

    public PropertyState getState() {
        return state;
    }

    public void setStateValue(int value) {
        if (state != null) {
            state.setState(value);
        }
    }

    /**
     * Returns -1 when no state is attached, the same value as a real -1 state, so use hasState to
     * tell the two apart.
     */
    public int getStateValue() {
        if (state != null) {
            return state.getState();
        }
        return -1;
    }

    public boolean hasState() {
        return state != null;
    }

    /**
     * Idle means a state is attached and its code is 0; a holder without a state is never idle.
     */
    public boolean isIdle() {
        return getStateValue() == 0;
    }

    public void notifyStart() {
        PropertyState.StartCallback start = null;
        if (state != null) {
            start = state.getStartCallback();
            if (start != null) {
                start.onStart(target);
            }
        }
    }

    /**
     * Skips the callback when the sequence given to the constructor is null, since onUpdate
     * receives it.
     */
    public void notifyUpdate() {
        PropertyState state = getState();
        if (state != null) {
            PropertyState.UpdateCallback update = state.getUpdateCallback();
            if (update != null && sequence != null) {
                update.onUpdate(target, sequence);
            }
        }
    }

    public void notifyEnd() {
        PropertyState state = getState();
        if (state != null) {
            PropertyState.EndCallback end = state.getEndCallback();
            if (end != null) {
                end.onEnd(target);
            }
        }
    }

    public void notifyReset() {
        PropertyState state = getState();
        if (state != null) {
            PropertyState.ResetCallback reset = state.getResetCallback();
            if (reset != null) {
                reset.onReset(target);
            }
        }
    }

    public void notifyCancel() {
        PropertyState state = getState();
        if (state != null) {
            PropertyState.CancelCallback cancel = state.getCancelCallback();
            if (cancel != null) {
                cancel.onCancel(target);
            }
        }
    }
}
