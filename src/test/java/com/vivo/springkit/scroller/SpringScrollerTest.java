/*
 * Drives SpringScroller on Robolectric's shadow clock, stepping it by hand and checking the
 * scroller's positions against values worked out in closed form. A fling's end is known as soon as
 * it starts, it stops at a bound or by abort, and its last frame lands just after the friction end
 * time. Spring-back moves to its end without overshoot, and over-scroll reaches the peak that the
 * damped spring formula gives. Each test calls computeScrollOffset or isRunning once per frame
 * after advancing the clock.
 */
package com.vivo.springkit.scroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * A fling slows down under friction (speed decays by e^(-4.2·t)) until it is down to 62.5 px/s;
 * spring-back and over-scroll are springs (stiffness 300, damping 36; stiffness 200, damping 26).
 */
@RunWith(RobolectricTestRunner.class)
public class SpringScrollerTest {
    /**
     * The scroller needs only a context, so the application serves as one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void advance(long millis) {
        // Moves the shadow clock that SystemClock.uptimeMillis reads, which is the clock the
        // scroller measures elapsed time against.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void flingEndsWhereFrictionStopsIt() {
        SpringScroller scroller = new SpringScroller(context);
        // A y velocity of 3000 px/s from 0, with no x motion and with bounds that do not limit y.
        scroller.fling(0, 0, 0, 3000, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        // (3000 - 62.5) / 4.2 px, reached after ln(3000 / 62.5) / 4.2 s.
        assertEquals(699, scroller.getFinalY());
        // An x velocity of 0 leaves the final x at the start, 0.
        assertEquals(0, scroller.getFinalX());
        long start = SystemClock.uptimeMillis();
        long lastFrame = start;
        int last = 0;
        // 16 ms frames; y may not go backwards at any frame.
        while (scroller.computeScrollOffset()) {
            assertTrue(scroller.getCurrY() >= last);
            last = scroller.getCurrY();
            lastFrame = SystemClock.uptimeMillis();
            advance(16);
        }
        // The loop ends at the precomputed end, 2937.5 / 4.2 ≈ 699.4, truncated to 699.
        assertEquals(699, last);
        assertTrue(scroller.isFinished());
        // The last frame is the first one at or past the end time.
        long end = Math.round(Math.log(3000 / 62.5) / 4.2 * 1000);
        assertTrue(lastFrame - start >= end && lastFrame - start < end + 16);
    }

    @Test
    public void flingStopsAtItsBoundAndAbortKeepsTheRest() {
        SpringScroller scroller = new SpringScroller(context);
        // The same fling capped at 300, so the final y is the bound and not 699.
        scroller.fling(0, 0, 0, 3000, 0, 0, 0, 300);
        assertEquals(300, scroller.getFinalY());
        // 300 px are reached when 1 - e^(-4.2·t) = 300·4.2/3000.
        long reach = Math.round(-Math.log(1 - 300 * 4.2 / 3000) / 4.2 * 1000);
        // At 125 ms the fling is still short of the bound.
        advance(reach - 5);
        assertTrue(scroller.computeScrollOffset());
        assertTrue(scroller.getCurrY() < 300);
        // At 135 ms the fling is past the bound, so y is held at 300 and the next call reports
        // that it has finished.
        advance(10);
        scroller.computeScrollOffset();
        assertEquals(300, scroller.getCurrY());
        assertFalse(scroller.computeScrollOffset());

        // Aborting halts where the fling is and keeps where it was going.
        scroller.fling(0, 0, 0, -3000, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        advance(100);
        scroller.abortAnimation();
        int halted = scroller.getCurrY();
        // After 100 ms it is partway to its end: below 0 and not yet at -699.
        assertTrue(halted < 0 && halted > -699);
        assertEquals(-699, scroller.getFinalY());
        assertTrue(scroller.isFinished());
        // Once aborted, moving the clock on does not change the position.
        advance(100);
        assertEquals(halted, scroller.getCurrY());
    }

    @Test
    public void springBackComesToItsEndWithoutOvershoot() {
        SpringScroller scroller = new SpringScroller(context);
        // Without auto-finish, the scroller stays unfinished when the spring comes to rest.
        scroller.setAutoFinish(false);
        // A spring-back that starts at 120 with both bounds at 0, so it must come to rest at 0.
        scroller.springBackY(120, 0, 0);
        assertFalse(scroller.isFinished());
        while (scroller.isRunning()) {
            int y = scroller.getCurrY();
            // Each frame must lie between 0 and the start: no overshoot past 0.
            assertTrue("y " + y, y >= 0 && y <= 120);
            advance(16);
        }
        assertEquals(0, scroller.getCurrY());
        // The velocity is exactly zero at rest, not merely small.
        assertEquals(0f, scroller.getCurrVelocityY(), 0f);
        // Without auto-finish only finishAtCurrent(true) (or stop) finishes it.
        assertFalse(scroller.isFinished());
        scroller.finishAtCurrent(true);
        assertTrue(scroller.isFinished());
    }

    @Test
    public void overScrollGoesAsFarAsTheSpringSays() {
        SpringScroller scroller = new SpringScroller(context);
        // An over-scroll that starts at 0 with a velocity of -3000 px/s.
        scroller.overScrollY(0, 0, -3000);
        // x(t) = (v/ωd)·e^(-ζωt)·sin(ωd·t) peaks where tan(ωd·t) = ωd / (ζω).
        double omega = Math.sqrt(200);
        // ζω = 26 / 2 = 13 and ζ ≈ 0.919, so ωd ≈ 5.57 rad/s.
        double ratio = 26 / (2 * omega);
        double omegaD = omega * Math.sqrt(1 - ratio * ratio);
        double peakTime = Math.atan(omegaD / (ratio * omega)) / omegaD;
        // The peak comes at about 73 ms and lies near -82 px.
        double peak = -3000 / omegaD * Math.exp(-ratio * omega * peakTime) * Math.sin(omegaD * peakTime);
        int lowest = 0;
        while (scroller.computeScrollOffset()) {
            lowest = Math.min(lowest, scroller.getCurrY());
            // 1 ms steps sample the motion finely enough to catch the minimum within 1 px.
            advance(1);
        }
        assertEquals(peak, lowest, 1.0);
        assertEquals(0, scroller.getCurrY());
        assertTrue(scroller.isFinished());
    }
}
