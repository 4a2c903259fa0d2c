package com.vivo.springkit.util.math;

/**
 * Converts between the physical stiffness/damping of a unit-mass spring and the tension/friction
 * scale designers use (the Origami scale: tension 30 is stiffness 194 and each tension step is 3.62;
 * friction 8 is damping 25 and each friction step is 3). 0 stays 0 on both scales.
 */
public final class SpringFormulas {
    private SpringFormulas() {
    }

    public static double toTension(double stiffness) {
        // For example, stiffness 230.2 gives (36.2 / 3.62) + 30 = 40. Zero is kept apart; the
        // formula would give -23.6.
        return stiffness == 0 ? 0 : (stiffness - 194.0) / 3.62 + 30.0;
    }

    /**
     * A spring without stiffness (stiffness 0 or less) has no friction on this scale, so it gives 0.
     */
    public static double toFriction(double damping, double stiffness) {
        return damping == 0 || stiffness <= 0 ? 0 : (damping - 25.0) / 3.0 + 8.0;
    }

    public static double toStiffness(double tension) {
        // Zero is kept apart; the formula would give 85.4.
        return tension == 0 ? 0 : (tension - 30.0) * 3.62 + 194.0;
    }

    public static double toDamping(double friction) {
        // Zero is kept apart; the formula would give 1.
        return friction == 0 ? 0 : (friction - 8.0) * 3.0 + 25.0;
    }
}
