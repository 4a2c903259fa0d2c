package com.vivo.springkit.interpolator;

import android.view.animation.Interpolator;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.core.solver.SpringSolver;
import com.vivo.musicwidgetmix.utils.LogUtils;

/**
 * Interpolator that maps animation fraction to a spring position, or to a fixed curve in mode 1,
 * or returns the input unchanged otherwise.
 */
public class SpringInterpolator
    implements Interpolator
{

    public SpringInterpolator()
    {
        this(1000F);
    }

    public SpringInterpolator(float f)
    {
        this(f, 0, 90D, 20D);
    }

    public SpringInterpolator(float f, int i, double d, double d1)
    {
        this(f, i, d, d1, defaultValueThreshold, defaultVelocityThreshold);
    }

    /**
     * Config starts at tension 90 and friction 20, but configure overwrites both with the passed
     * values before solving.
     */
    public SpringInterpolator(float f, int i, double d, double d1, float f1, 
            float f2)
    {
        config = new SpringConfig(90D, 20D);
        mode = 0;
        solver = new SpringSolver(null);
        configure(f, i, d, d1, f1, f2);
    }

    /**
     * Time is scaled by 8; below 1 the curve is linear minus an exponential lag, above it an
     * exponential approach continuing from the value at 1.
     */
    private static float computeSpringCurve(float f)
    {
        float f1 = f * 8F;
        if (f1 < 1.0F)
            return f1 - (1.0F - (float)Math.exp(-f1));
        else
            return 0.36787945F + 0.63212055F * (1.0F - (float)Math.exp(1.0F - f1));
    }

    public void configure(float f, int i, double d, double d1, float f1, 
            float f2)
    {
        config.tension = d;
        config.friction = d1;
        LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("tension=").append(d).append(" , friction=").append(d1).toString());
        solver.setup(0.0F, f, i, config, f1, f2);
        // Adds 20 to the solver's duration, giving a little tail past the reported settling time.
        duration = 20F + solver.getDuration();
    }

    public float computeInterpolation(float f)
    {
        // Forces exactly 1 at the end so the animation lands on its target despite solver error.
        if (Float.compare(f, 1.0F) == 0)
            return 1.0F;
        // Fraction times duration divided by 1000 converts to seconds, e.g. 0.5 of a 520 duration
        // gives 0.26.
        float f1 = duration * f / 1000F;
        float f2 = solver.getPosition(f1);
        if (solver.isAtEquilibrium(f1))
            LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("equilibrium at").append(f1).toString());
        float offset = Math.abs(solver.getOffset());
        float range = solver.getEndValue() - solver.getStartValue();
        float f3 = offset + range;
        // With a near-zero range, dividing by range would blow up, so the offset is used as the
        // scale instead.
        if (Math.abs(range) < 1E-005F)
        {
            return (f3 + f2) / f3;
        } else
        {
            mValue = f2 / range;
            LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("getInterpolation mValue=").append(mValue).toString());
            return mValue;
        }
    }

    public float computeSimpleValue(float f)
    {
        // Scaled so the curve gives 1 at input 1; the offset is applied only to positive values so
        // 0 stays 0.
        float f1 = normalizeScale * computeSpringCurve(f);
        if (f1 > 0.0F)
            f1 += normalizeOffset;
        return f1;
    }

    /**
     * Copies only tension and friction; other fields of the given config are ignored.
     */
    public void setConfig(SpringConfig springconfig)
    {
        config.tension = springconfig.tension;
        config.friction = springconfig.friction;
    }

    public void setDistance(float f, int i)
    {
        LogUtils.debug("VPInterpolator2", (new StringBuilder()).append("setValue distance=").append(f).append(" , tension=").append(config.tension).append(", friction=").append(config.friction).toString());
        reset(f, i, config.tension, config.friction);
    }

    public void setMode(int i)
    {
        mode = i;
    }

    /**
     * Velocity is only meaningful for the solver-driven mode 0.
     */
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

    public void reset(float f, int i, double d, double d1)
    {
        configure(f, i, d, d1, defaultValueThreshold, defaultVelocityThreshold);
    }

    public float getInterpolation(float f)
    {
        if (mode == 0)
            return computeInterpolation(f);
        if (mode == 1)
            return computeSimpleValue(f);
        else
            return f;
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

    /**
     * Computed once from the curve value at 1, making computeSimpleValue(1) equal 1.
     */
    static 
    {
        normalizeScale = 1.0F / computeSpringCurve(1.0F);
        normalizeOffset = 1.0F - normalizeScale * computeSpringCurve(1.0F);
    }

}
