/*
 * Holds spring parameters in one of two forms, tension and friction (mode 0) or stiffness and
 * damping (mode 1. A factory fills in both forms and adds the derived damping ratio and settle
 * time.
 */
package com.vivo.springkit.core;

import com.vivo.springkit.util.math.SpringFormulas;
import com.vivo.springkit.util.math.SpringMath;

public class SpringConfig {
    public static SpringConfig DEFAULT_CONFIG = new SpringConfig(176, 26);

    /**
     * 弹性系数
     */
    public double tension;

    /**
     * 摩擦系数
     */
    public double friction;

    public double stiffness;
    public double damping;


    public double dampingRatio;
    public double settleTime;
    public int mode = 0;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
        mode = 0;
    }

    /**
     * Sets mode to 1 whatever the third argument is, and leaves tension and friction at zero until
     * fromStiffnessDamping fills them in.
     */
    public SpringConfig(double tension, double friction, int mode) {
        this.stiffness = tension;
        this.damping = friction;
        this.mode = 1;
    }

    @Override
    public String toString() {
        return "tension,friction=[" + tension + "," + friction + "]" + "stiffness,damping=[" + stiffness + "," + damping + "]";
    }

    /**
     * Takes damping first, then stiffness; settleTime is computed after dampingRatio because it
     * reads that field.
     */
    public static SpringConfig fromStiffnessDamping(double damping, double stiffness) {
        SpringConfig ret = new SpringConfig(stiffness, damping, 1);
        ret.dampingRatio = SpringMath.computeDampingRatio(ret.stiffness, ret.damping);
        ret.settleTime = SpringMath.computeSettleTime(ret.stiffness, ret.dampingRatio);
        ret.tension = SpringFormulas.toTension(ret.stiffness);
        ret.friction = SpringFormulas.toFriction(ret.damping, ret.stiffness);
        return ret;
    }

}
