package com.vivo.springkit.core;

/**
 * Where a spring is and how fast it moves (units per second), as SpringListener callbacks get it.
 */
public class SpringState {
    /**
     * Fields are public and mutable; the constructor checks nothing.
     */
    public float value;
    public float velocity;

    public SpringState(float value, float velocity) {
        this.value = value;
        this.velocity = velocity;
    }
}
