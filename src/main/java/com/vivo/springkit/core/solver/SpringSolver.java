package com.vivo.springkit.core.solver;

import android.content.Context;

import anim.spring.SpringEstimator;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.util.math.SpringFormulas;

/**
 * A spring from a start value to an end value, solved in closed form by SpringEstimator, which also
 * estimates how long it runs. Time is in seconds, the duration in milliseconds.
 */
public class SpringSolver extends SpringEstimator {
    private float startValue;
    private float endValue;
    /**
     * end value minus the value, and the value's velocity, at the time last asked for.
     */
    private float offset;
    private float velocity;

    /**
     * With a context the duration search steps by the display's refresh rate; null keeps 60 Hz.
     */
    public SpringSolver(Context context) {
        super(context);
    }

    /**
     * @param velocity          start velocity in units per second, positive toward larger values
     * @param config            stiffness/damping, or tension/friction when its mode is 0
     * @param valueThreshold    how near the end value counts as there
     * @param velocityThreshold how slow counts as at rest
     */
    public void setup(float startValue, float endValue, int velocity, SpringConfig config,
                      float valueThreshold, float velocityThreshold) {
        this.startValue = startValue;
        this.endValue = endValue;
        SpringConfig physical = config;
        // Mode 0 values are converted to physical ones, for example tension 30 and friction 8
        // become stiffness 194 and damping 25.
        if (config.mode == 0) {
            physical = new SpringConfig(SpringFormulas.toStiffness(config.tension), SpringFormulas.toDamping(config.friction), 1);
        }
        // The estimator's offset is end - value, which moves against the value, so the velocity
        // goes in negated.
        configure(endValue, startValue, -velocity, physical, valueThreshold, velocityThreshold);
        // Set here so getOffset and getVelocity are valid before the first getPosition call.
        offset = endValue - startValue;
        this.velocity = velocity;
    }

    /**
     * Milliseconds until the value stays within the value threshold of the end value.
     */
    public float getDuration() {
        // The estimator works in seconds; 0.5 s comes back as 500.
        return mCurrentSolution.getDuration() * 1000f;
    }

    /**
     * The value at {@code time} seconds after the start.
     */
    public float getPosition(float time) {
        // Updates the cached offset and velocity as a side effect, so the getters reflect the
        // latest time asked for.
        offset = mCurrentSolution.positionAt(time);
        // Negated back, since the solution moves end - value, against the value.
        velocity = -mCurrentSolution.velocityAt(time);
        return endValue - offset;
    }

    public boolean isAtEquilibrium(float time) {
        // Reads the solution without touching the cached offset and velocity.
        return Math.abs(mCurrentSolution.positionAt(time)) <= mValueThreshold
                && Math.abs(mCurrentSolution.velocityAt(time)) <= mVelocityThreshold;
    }

    /**
     * How far the value still is from the end value at the time last asked for.
     */
    public float getOffset() {
        return offset;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    /**
     * Units per second at the time last asked for.
     */
    public float getVelocity() {
        return velocity;
    }
}
