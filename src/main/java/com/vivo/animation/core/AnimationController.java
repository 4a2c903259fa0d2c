/*
 * Tracks the run state of one animation and drives it from frame callbacks. start() registers with
 * the FrameScheduler, each doFrame() hands the frame time to the owning BaseAnimation through
 * update(), and checkEnd() unregisters once the state counts as done. It also keeps a list of
 * PropertyStateHolder children and sends them start, end and reset notices as the state changes.
 * When the owner's clearListeners flag is set, each start or end callback is cleared after it
 * fires. The owner also changes the state, through setRunning(), setEnded() and reset().
 */
package com.vivo.animation.core;

import android.os.SystemClock;

import com.vivo.animation.property.PropertyStateHolder;
import com.vivo.animation.frame.FrameScheduler;
import com.vivo.animation.util.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimationController<T> implements FrameScheduler.FrameCallback {
    /**
     * isDone() counts IDLE, ENDED and CANCELLED as done, so only RUNNING and STARTING keep the
     * frame callback registered.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STARTING = 2;
    private static final int STATE_ENDED = 3;
    private static final int STATE_CANCELLED = 4;

    private T target;
    private BaseAnimation owner = null;
    private long startTime = 0;
    private int state = STATE_IDLE;
    /**
     * Created lazily by addChild(); null and empty both mean there are no children to notify.
     */
    private List<PropertyStateHolder> children;

    @Override
    public void doFrame(long frameTime) {
        update(frameTime);
    }

    public AnimationController(T target, BaseAnimation owner) {
        this.target = target;
        this.owner = owner;
    }

    public void start() {
        // Only a RUNNING controller gets past this guard: STARTING returns here, and IDLE, ENDED
        // and CANCELLED are covered by isInactive() or isDone(). A start() before any animator has
        // been put, with the state still IDLE, therefore does nothing.
        if (isStarting() || isInactive() || isDone()) {
            return;
        }

        AnimatorUtils.getMaxDeltaTimeMs();
        setState(STATE_STARTING);
        // The same uptime is written to the owner and kept here; BaseAnimation.remainingTime()
        // reads it through getStartTime() to measure elapsed time.
        owner.startTime = startTime = SystemClock.uptimeMillis();
        // Registration comes before the children are notified, so the next frame reaches update()
        // even when there are no children.
        FrameScheduler.getInstance().addCallback(this);
        if (hasNoChildren()) {
            return;
        }
        // Each child moves to the starting state and gets a start notice; its start callback is
        // then dropped if clearListeners is set.
        for (PropertyStateHolder updater : children) {
            updater.setStateValue(STATE_STARTING);
            updater.notifyStart();
            if (owner.clearListeners) {
                updater.getState().setStartCallback(null);
            }
        }
    }

    /**
     * Called once per frame: the owner advances and applies its sequences, then checkEnd() looks
     * at the state the owner may have just set.
     */
    public void update(long timeMillis) {
        owner.updateFrame(timeMillis);
        checkEnd();
    }

    private void checkEnd() {
        // End notices go out when the controller is done, or when the owner reports a tag match
        // even while still running. Children already idle are skipped, so later frames do not
        // repeat the notice.
        if ((isDone() || owner.hasMatchingTag()) && !hasNoChildren()) {
            for (PropertyStateHolder updater : children) {
                if (!updater.isIdle()) {
                    updater.setStateValue(STATE_IDLE);
                    updater.notifyEnd();
                    if (owner.clearListeners) {
                        updater.getState().setEndCallback(null);
                    }
                }
            }
        }

        // While running, frames keep coming; once done, the state becomes CANCELLED, the owner's
        // onEnd() runs and the callback is removed so no further frames arrive.
        if (!isDone()) {
            return;
        }

        setState(STATE_CANCELLED);
        owner.onEnd();
        FrameScheduler.getInstance().removeCallback(this);
    }

    /**
     * Stops without waiting for completion. It unregisters from frames first, then ends every
     * non-idle child the same way checkEnd() does.
     */
    public void cancel() {
        setState(STATE_CANCELLED);
        owner.onEnd();
        FrameScheduler.getInstance().removeCallback(this);
        if (hasNoChildren()) {
            return;
        }
        for (PropertyStateHolder updater : children) {
            if (!updater.isIdle()) {
                updater.setStateValue(STATE_IDLE);
                updater.notifyEnd();
                if (owner.clearListeners) {
                    updater.getState().setEndCallback(null);
                }
            }
        }
    }

    /**
     * cancel() sends end notices and sets every child to idle, so the children that are not idle
     * are recorded before it and reset by the loop below.
     */
    public void finish() {
        List<PropertyStateHolder> active = new ArrayList<PropertyStateHolder>();
        if (!hasNoChildren()) {
            for (PropertyStateHolder updater : children) {
                if (!updater.isIdle()) {
                    active.add(updater);
                }
            }
        }
        cancel();
        setState(STATE_CANCELLED);
        if (hasNoChildren()) {
            return;
        }

        for (PropertyStateHolder updater : active) {
            updater.setStateValue(STATE_IDLE);
            // Reset notices go only to the recorded children, and their reset callback is cleared
            // here whatever clearListeners says.
            updater.notifyReset();
            updater.getState().setResetCallback(null);
        }
    }

    public void addChild(PropertyStateHolder child) {
        if (children == null) {
            children = new ArrayList<PropertyStateHolder>();
        }
        children.add(child);
    }

    public boolean hasNoChildren() {
        return (children == null || children.size() <= 0);
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isStarting() {
        return state == STATE_STARTING;
    }

    public void setState(int state) {
        // Values outside 0..100 are ignored and the current state is kept.
        if (state < 0 || state > 100) {
            return;
        }
        this.state = state;
    }

    public void reset() {
        setState(STATE_IDLE);
    }

    public void setRunning() {
        setState(STATE_RUNNING);
    }

    public void setEnded() {
        setState(STATE_ENDED);
    }

    public boolean isCancelled() {
        return state == STATE_CANCELLED;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isEnded() {
        return state == STATE_ENDED;
    }

    public boolean isDone() {
        // IDLE counts as done, so a controller that never had an animator put is treated as
        // finished by checkEnd() and by SequenceAnimation.onFinished().
        return isEnded()|| isCancelled() || isIdle();
    }

    public boolean isInactive() {
        // start() uses this to refuse, and BaseAnimation.putAnimator() uses it to decide whether
        // to switch to RUNNING.
        return isIdle() || isCancelled();
    }

}
