package com.vivo.springkit.util.math;

/**
 * Closed-form quantities of a unit-mass damped spring, x'' = -stiffness·x - damping·x'.
 */
public final class SpringMath {
    /**
     * Share of the start amplitude the envelope has left at the settle time (2%).
     */
    private static final double SETTLE_FRACTION = 0.02;

    private SpringMath() {
    }

    /**
     * damping / (2·sqrt(stiffness)): below 1 the spring oscillates, 1 is critical, above 1 it
     * creeps to rest.
     */
    public static double computeDampingRatio(double stiffness, double damping) {
        // For example, stiffness 100 and damping 10 give 0.5. Stiffness 0 gives infinity, or NaN
        // when damping is 0 too.
        return damping / (2 * Math.sqrt(stiffness));
    }

    /**
     * Seconds until the envelope of the slowest mode falls to 2% of its start: ln(50) / decay,
     * where the decay rate is ratio·ω below critical damping and ω·(ratio - sqrt(ratio² - 1)) from
     * it on (ω = sqrt(stiffness)). Without damping the spring never settles (infinity).
     */
    public static double computeSettleTime(double stiffness, double dampingRatio) {
        double omega = Math.sqrt(stiffness);
        // For example, stiffness 100 and ratio 0.5 give decay 5 and ln(50) / 5, about 0.78 s.
        double decay = dampingRatio < 1
                ? dampingRatio * omega
                : omega * (dampingRatio - Math.sqrt(dampingRatio * dampingRatio - 1));
        return -Math.log(SETTLE_FRACTION) / decay;
    }
}
