/*
 * Concrete chainable animation whose copies are new SimpleAnimation instances on the same target;
 * setStartDelay() and setDelay() share the base delay logic.
 */
package com.vivo.animation.core;

public class SimpleAnimation<T> extends SequenceAnimation<T> {
    @Override
    public BaseAnimation setStartDelay(long delay) {
        return setDelay(delay);
    }

    public SimpleAnimation(T target) {
        super(target);
    }

    @Override
    protected BaseAnimation<T> newInstance() {
        return new SimpleAnimation<T>(target);
    }

    public SimpleAnimation<T> setDelay(long delay) {
        super.setStartDelay(delay);
        return this;
    }
}
