/*
 * Android interpolator that maps an elapsed fraction to spring progress in one of three modes
 * chosen by setMode: mode 0 runs a SpringSolver over a simulated distance, mode 1 uses a fixed
 * closed-form curve, and any other mode returns the fraction unchanged. configure, reached from
 * every constructor and from reset or setDistance, loads tension and friction into the shared
 * config, sets up the solver and recomputes duration, which computeInterpolation uses to turn
 * fractions into solver time.
 */
package com.vivo.springkit.interpolator;

import android.view.animation.Interpolator;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.core.solver.SpringSolver;
import com.vivo.musicwidgetmix.utils.LogUtils;

public class SpringInterpolator
    implements Interpolator
{

    public SpringInterpolator()
    {
        this(1000F);
    }

    public SpringInterpolator(float distance)
    {
        this(distance, 0, 90D, 20D);
    }

    public SpringInterpolator(float distance, int velocity, double tension, double friction)
    {
        this(distance, velocity, tension, friction, defaultValueThreshold, defaultVelocityThreshold);
    }

    /**
     * config starts at 90 and 20, but configure overwrites both with the given tension and
     * friction; solver must be created first because configure calls setup on it.
     */
    public SpringInterpolator(float distance, int velocity, double tension, double friction, float valueThreshold, 
            float velocityThreshold)
    {
        config = new SpringConfig(90D, 20D);
        mode = 0;
        solver = new SpringSolver(null);
        configure(distance, velocity, tension, friction, valueThreshold, velocityThreshold);
    }

    /**
     * Piecewise curve of the input scaled by 8: it is 0 at input 0, and at input 0.125 both
     * branches give about 0.3679, so the curve is continuous where the branches switch.
     */
    private static float computeSpringCurve(float input)
    {
        float scaled = input * 8F;
        if (scaled < 1.0F)
            return scaled - (1.0F - (float)Math.exp(-scaled));
        else
            return 0.36787945F + 0.63212055F * (1.0F - (float)Math.exp(1.0F - scaled));
    }

    public void configure(float distance, int velocity, double tension, double friction, float valueThreshold, 
            float velocityThreshold)
    {
        config.tension = tension;
        config.friction = friction;
        LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("tension=").append(tension).append(" , friction=").append(friction).toString());
        solver.setup(0.0F, distance, velocity, config, valueThreshold, velocityThreshold);
        // duration is in milliseconds, including a fixed 20 ms margin, since computeInterpolation
        // divides by 1000 to get seconds.
        duration = 20F + solver.getDuration();
    }

    public float computeInterpolation(float fraction)
    {
        // Returning exactly 1 makes the animation end on its target even if the solver has not
        // settled.
        if (Float.compare(fraction, 1.0F) == 0)
            return 1.0F;
        float seconds = duration * fraction / 1000F;
        float position = solver.getPosition(seconds);
        if (solver.isAtEquilibrium(seconds))
            LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("equilibrium at").append(seconds).toString());
        float offset = Math.abs(solver.getOffset());
        float range = solver.getEndValue() - solver.getStartValue();
        float scale = offset + range;
        // Dividing by a near-zero range would blow up, so progress is measured against offset plus
        // range instead.
        if (Math.abs(range) < 1E-005F)
        {
            return (scale + position) / scale;
        } else
        {
            mValue = position / range;
            LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("getInterpolation mValue=").append(mValue).toString());
            return mValue;
        }
    }

    public float computeSimpleValue(float input)
    {
        // normalizeScale makes input 1 map to about 1; input 0 gives 0, which skips the offset.
        float value = normalizeScale * computeSpringCurve(input);
        if (value > 0.0F)
            value += normalizeOffset;
        return value;
    }

    /**
     * Only updates the stored values; they reach the solver on the next setDistance or reset.
     */
    public void setConfig(SpringConfig springconfig)
    {
        config.tension = springconfig.tension;
        config.friction = springconfig.friction;
    }

    public void setDistance(float distance, int velocity)
    {
        LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("setValue distance=").append(distance).append(" , tension=").append(config.tension).append(", friction=").append(config.friction).toString());
        reset(distance, velocity, config.tension, config.friction);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public float getVelocity()
    {
        if (mode == 0)
            return solver.getVelocity();
        else
            return 0.0F;
    }

    public float getDuration()
    {
        return duration;
    }

    public void reset(float distance, int velocity, double tension, double friction)
    {
        configure(distance, velocity, tension, friction, defaultValueThreshold, defaultVelocityThreshold);
    }

    public float getInterpolation(float fraction)
    {
        if (mode == 0)
            return computeInterpolation(fraction);
        if (mode == 1)
            return computeSimpleValue(fraction);
        else
            return fraction;
    }

    protected float duration;
    private final SpringConfig config;
    private int mode;
    private float mValue;
    private final SpringSolver solver;
    private static float defaultValueThreshold = 1.0F;
    private static float defaultVelocityThreshold = 10F;
    private static final float normalizeScale;
    private static final float normalizeOffset;

    static 
    {
        normalizeScale = 1.0F / computeSpringCurve(1.0F);
        normalizeOffset = 1.0F - normalizeScale * computeSpringCurve(1.0F);
    }

}
