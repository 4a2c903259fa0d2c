package com.vivo.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.core.solver.SpringSolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spring physics the scroll effects rest on: a unit-mass spring x'' = -k·x - c·x'.
 */
@RunWith(RobolectricTestRunner.class)
public class SpringPhysicsTest {

    @Test
    public void dampingRatioAndSettleTimeFollowStiffnessAndDamping() {
        // stiffness 400 gives ω = 20 rad/s; settle = ln(50) / decay rate of the slowest mode.
        SpringConfig under = SpringConfig.fromStiffnessDamping(20, 400);
        assertEquals(0.5, under.dampingRatio, 1e-9);
        assertEquals(Math.log(50) / 10, under.settleTime, 1e-9);

        // Damping 40: ratio 40 / 40 = 1, decay rate 20 /s.
        SpringConfig critical = SpringConfig.fromStiffnessDamping(40, 400);
        assertEquals(1.0, critical.dampingRatio, 1e-9);
        assertEquals(Math.log(50) / 20, critical.settleTime, 1e-9);

        SpringConfig over = SpringConfig.fromStiffnessDamping(100, 400);
        assertEquals(2.5, over.dampingRatio, 1e-9);
        // Overdamped: the slow mode decays at 20·(2.5 − sqrt(5.25)) ≈ 4.17 /s, so it sets the
        // settle time.
        assertEquals(Math.log(50) / (20 * (2.5 - Math.sqrt(2.5 * 2.5 - 1))), over.settleTime, 1e-9);

        // No damping never settles.
        assertTrue(Double.isInfinite(SpringConfig.fromStiffnessDamping(0, 400).settleTime));

        // At the settle time the swing is within 2% of the envelope, x0 / sqrt(1 - ratio²) here.
        SpringSolver solver = new SpringSolver(null);
        solver.setup(0f, 100f, 0, under, 0.01f, 0.01f);
        float left = 100f - solver.getPosition((float) under.settleTime);
        // Envelope 100 / sqrt(0.75) ≈ 115.5, 2% of it ≈ 2.31; the 1e-3 allows for float error.
        assertTrue("left " + left, Math.abs(left) <= 0.02 * 100 / Math.sqrt(1 - 0.25) + 1e-3);
    }

    @Test
    public void solverSettlesAtItsEndValue() {
        SpringConfig[] configs = {
                SpringConfig.fromStiffnessDamping(15, 800),   // ratio 0.27, rings
                SpringConfig.fromStiffnessDamping(80, 800),   // ratio 1.41, creeps
                new SpringConfig(90, 20),                     // tension/friction
        };
        for (SpringConfig config : configs) {
            SpringSolver solver = new SpringSolver(null);
            solver.setup(0f, 1000f, 0, config, 1f, 10f);
            assertEquals(0f, solver.getPosition(0f), 1e-3f);
            assertFalse(solver.isAtEquilibrium(0f));

            float duration = solver.getDuration();
            assertTrue(config + " duration " + duration, duration > 0);
            // From the duration on, the spring stays within the value threshold of the end.
            for (float t = duration / 1000f; t < duration / 1000f + 3f; t += 0.001f) {
                assertEquals(config + " at " + t, 1000f, solver.getPosition(t), 1f);
            }
            assertTrue(solver.isAtEquilibrium(duration / 1000f));
            assertEquals(1000f - solver.getPosition(duration / 1000f), solver.getOffset(), 1e-3f);
        }
    }
}
