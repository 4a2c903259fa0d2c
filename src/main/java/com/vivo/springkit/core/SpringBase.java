package com.vivo.springkit.core;

import android.view.animation.Interpolator;

import com.vivo.springkit.core.solver.SpringSolver;

/**
 * Interpolator that follows a spring with SpringConfig.DEFAULT_CONFIG from 0 to 1 at rest, over the
 * time the spring takes to settle within 0.001 of 1.
 */
public class SpringBase implements Interpolator {
    private final SpringSolver solver = new SpringSolver(null);
    /**
     * Seconds.
     */
    private final float duration;

    public SpringBase() {
        // Start velocity 0; the 0.001 value threshold decides where the curve is cut off, and so
        // the duration.
        solver.setup(0f, 1f, 0, SpringConfig.DEFAULT_CONFIG, 0.001f, 0.01f);
        duration = solver.getDuration() / 1000f;
    }

    @Override
    public float getInterpolation(float input) {
        // At the duration the spring is only within 0.001 of 1, so input 1 and beyond returns
        // exactly 1.
        return input >= 1f ? 1f : solver.getPosition(input * duration);
    }
}
