/*
 * Holds an integer state code and optional callbacks for the start, update, reset, end and cancel
 * events of an animated target, which PropertyStateHolder reads and invokes. Setters return this
 * so calls can be chained.
 */
package com.vivo.animation.property;

import com.vivo.animation.util.AnimationLog;

public class PropertyState {
    /**
     * Starts at 0, which PropertyStateHolder.isIdle treats as idle.
     */
    private int state = 0;
    StartCallback startCallback = null;
    UpdateCallback updateCallback = null;
    ResetCallback resetCallback = null;
    EndCallback endCallback = null;
    CancelCallback cancelCallback = null;
    StateListener stateListener = null;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Accepts -1 through 3 and -100. Any other code is logged as an error and the previous
        // state is kept, so setState(5) on a fresh object leaves 0 in place.
        if ((state >= -1 && state <= 3) || state == -100) {
            this.state = state;
        } else {
            AnimationLog.error("PropertyState", "Wrong state!");
        }
    }

    public PropertyState setStartCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
        return this;
    }

    public PropertyState setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
        return this;
    }

    public PropertyState setResetCallback(ResetCallback resetCallback) {
        this.resetCallback = resetCallback;
        return this;
    }

    public PropertyState setEndCallback(EndCallback endCallback) {
        this.endCallback = endCallback;
        return this;
    }

    public StartCallback getStartCallback() {
        return startCallback;
    }

    public UpdateCallback getUpdateCallback() {
        return updateCallback;
    }

    public ResetCallback getResetCallback() {
        return resetCallback;
    }

    public EndCallback getEndCallback() {
        return endCallback;
    }

    public CancelCallback getCancelCallback() {
        return cancelCallback;
    }

    /************************* Callback interface *************************/

    public interface StartCallback<T> {
        void onStart(T t);
    }

    public interface ResetCallback<T> {
        void onReset(T t);
    }

    /**
     * Also receives the sequence, so a listener can read its current or end value.
     */
    public interface UpdateCallback<T> {
        void onUpdate(T t, AnimationSequence sequence);
    }

    public interface EndCallback<T> {
        void onEnd(T t);
    }

    public interface CancelCallback<T> {
        void onCancel(T t);
    }

    public interface StateListener<T> {
    }
}
