/*
 * Chains animations so that one starts when the previous one completes. After each frame,
 * onFinished() checks whether the controller is done. If a next animation is linked, each shared
 * property's last finished value becomes the start value of the next sequence, and the next
 * animation is started. cancelChain() cancels this animation and every one linked after it.
 */
package com.vivo.animation.core;

import android.util.Property;

import com.vivo.animation.property.AnimationSequence;
import com.vivo.animation.property.PropertyAnimation;
import com.vivo.animation.util.AnimationLog;

public abstract class SequenceAnimation<T> extends BaseAnimation<T> {
    private static final String TAG = "SequenceAnimation";
    /**
     * Next link of the chain; while null, completion starts nothing.
     */
    private SequenceAnimation<T> next;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copySequence();
    }

    public SequenceAnimation(T target) {
        super(target);
    }

    @SuppressWarnings("unchecked")
    protected SequenceAnimation<T> copySequence() {
        return (SequenceAnimation<T>) super.copy();
    }

    @Override
    protected BaseAnimation copy() {
        return copySequence();
    }

    @Override
    protected void onFinished() {
        // Runs on every frame; isDone() is also true while the controller is IDLE.
        final boolean finish = controller.isDone();
        if (finish && next != null) {
            AnimationLog.debug(TAG, "Finish = " + finish);
            propagateValues();
            next.start();
        }
    }

    private void propagateValues() {
        if (next != null) {
            // Values carry over only for properties present in both animations, and only when this
            // sequence has a finished animator to read from.
            for (Property property : animatorsByProperty.keySet()) {
                final AnimationSequence sequence = animatorsByProperty.get(property);
                final AnimationSequence nextSequence = next.animatorsByProperty.get(property);
                if (nextSequence != null) {
                    final PropertyAnimation lastFinished = sequence.getLastFinished();
                    if (lastFinished != null) {
                        AnimationLog.debug(TAG, "setValue =" + lastFinished.getValue());
                        nextSequence.setStartValue(lastFinished.getValue());
                    }
                }
            }
        }
    }

    @Override
    public void cancelChain() {
        SequenceAnimation<T> tmp = this;
        // With do-while, this animation is always cancelled, even when no next link exists.
        do {
            tmp.cancel();
            tmp = tmp.next;
        } while (tmp != null);
    }
}
