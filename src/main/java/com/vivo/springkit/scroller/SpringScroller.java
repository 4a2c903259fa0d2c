package com.vivo.springkit.scroller;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.vivo.springkit.core.SpringConfig;
import com.vivo.springkit.core.solver.SpringSolver;

/**
 * A scroller in the manner of OverScroller whose spring-back and over-scroll moves are springs. A
 * fling slows down under constant friction (its speed decays by e^(-4.2·t)) until it is down to one
 * pixel a frame, or reaches a bound. Positions follow the clock
 * (AnimationUtils.currentAnimationTimeMillis), so getCurrX/Y and isRunning are current without a
 * computeScrollOffset call. Velocities are in pixels per second.
 */
public class SpringScroller {
    /**
     * Speed is v0·e^(-4.2·t) and distance v0/4.2·(1 - e^(-4.2·t)); at 4200 px/s the whole decay
     * would cover 1000 px.
     */
    private static final float FLING_FRICTION = 4.2f;
    /**
     * A fling ends when its speed is down to this: one pixel per 16 ms frame.
     */
    private static final float FLING_END_VELOCITY = 62.5f;
    /**
     * A spring ends once it stays within half a pixel of its end value.
     */
    private static final float SPRING_VALUE_THRESHOLD = 0.5f;
    /**
     * Same as the fling end speed: one pixel per 16 ms frame.
     */
    private static final float SPRING_VELOCITY_THRESHOLD = 62.5f;
    /**
     * Spring back: damping ratio 1.04, so it comes back without overshooting.
     */
    private static final SpringConfig SPRING_BACK = SpringConfig.fromStiffnessDamping(36, 300);
    /**
     * Over-scroll: damping ratio 0.92; the start velocity carries it out, then it comes back.
     */
    private static final SpringConfig OVER_SCROLL = SpringConfig.fromStiffnessDamping(26, 200);

    private final Axis axisX;
    private final Axis axisY;
    /**
     * When set, a fling follows this curve over the same distance and time instead of the friction
     * curve.
     */
    private final Interpolator flingInterpolator;
    /**
     * Starts finished, so computeScrollOffset returns false before any motion is started.
     */
    private boolean finished = true;
    /**
     * Whether computeScrollOffset marks the scroller finished once the motion is over. Without it,
     * only stop, abortAnimation and finishAtCurrent(true) finish it, and isRunning tells the end.
     */
    private boolean autoFinish = true;

    public SpringScroller(Context context) {
        this(context, null);
    }

    public SpringScroller(Context context, Interpolator interpolator) {
        flingInterpolator = interpolator;
        axisX = new Axis(context);
        axisY = new Axis(context);
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Whether either axis is still moving.
     */
    public boolean isRunning() {
        // Brings positions up to now as a side effect, so a motion past its duration reads as
        // stopped.
        update();
        return axisX.isMoving() || axisY.isMoving();
    }

    /**
     * Brings the positions to the current time. Returns false once finished, or when nothing was
     * moving; true on every frame of a motion including its last.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // Non-short-circuit or, so the Y axis still updates on frames where X moved.
        final boolean moved = axisX.update(now) | axisY.update(now);
        // With autoFinish off the scroller stays unfinished after the motion, and
        // computeScrollOffset keeps returning false from the idle axes.
        if (autoFinish && !axisX.isMoving() && !axisY.isMoving()) {
            finished = true;
        }
        return moved;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        axisX.fling(startX, velocityX, minX, maxX, now, flingInterpolator);
        axisY.fling(startY, velocityY, minY, maxY, now, flingInterpolator);
        finished = false;
    }

    public void springBackX(int start, int end, int velocity) {
        axisX.spring(start, end, velocity, SPRING_BACK, AnimationUtils.currentAnimationTimeMillis());
        finished = false;
    }

    public void springBackY(int start, int end, int velocity) {
        axisY.spring(start, end, velocity, SPRING_BACK, AnimationUtils.currentAnimationTimeMillis());
        finished = false;
    }

    public void overScrollX(int start, int end, int velocity) {
        axisX.spring(start, end, velocity, OVER_SCROLL, AnimationUtils.currentAnimationTimeMillis());
        finished = false;
    }

    public void overScrollY(int start, int end, int velocity) {
        axisY.spring(start, end, velocity, OVER_SCROLL, AnimationUtils.currentAnimationTimeMillis());
        finished = false;
    }

    /**
     * Stops where the motion is now; getFinalX/Y still tell where it was going.
     */
    public void abortAnimation() {
        // Updates first so the halt keeps the position at this moment, not at the last computed
        // frame.
        update();
        axisX.halt();
        axisY.halt();
        finished = true;
    }

    public void stop() {
        abortAnimation();
    }

    /**
     * Stops where the motion is now and makes that the final position; finishes the scroller when
     * {@code finish} is true.
     */
    public void finishAtCurrent(boolean finish) {
        update();
        axisX.halt();
        axisY.halt();
        // After this getFinalX/Y equal getCurrX/Y.
        axisX.end = axisX.current;
        axisY.end = axisY.current;
        if (finish) {
            finished = true;
        }
    }

    public int getCurrX() {
        update();
        return Math.round(axisX.current);
    }

    public int getCurrY() {
        update();
        return Math.round(axisY.current);
    }

    public int getFinalX() {
        // Does not update; end is fixed when the motion starts, so it is known from the first
        // frame.
        return Math.round(axisX.end);
    }

    public int getFinalY() {
        return Math.round(axisY.end);
    }

    public float getCurrVelocityX() {
        update();
        return axisX.velocity;
    }

    public float getCurrVelocityY() {
        update();
        return axisY.velocity;
    }

    private void update() {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        axisX.update(now);
        axisY.update(now);
    }

    private static final class Axis {
        private static final int IDLE = 0;
        private static final int FLING = 1;
        private static final int SPRING = 2;

        private final SpringSolver solver;
        private int mode = IDLE;
        private long startTime;
        /**
         * Milliseconds.
         */
        private float duration;
        private float start;
        private float end;
        private float current;
        private float velocity;
        private float flingVelocity;
        private Interpolator interpolator;

        Axis(Context context) {
            // One solver per axis, since the solver caches offset and velocity between calls.
            solver = new SpringSolver(context);
        }

        boolean isMoving() {
            return mode != IDLE;
        }

        void fling(int start, int velocity, int min, int max, long now, Interpolator interpolator) {
            // Starting beyond a bound springs back to it, as OverScroller does.
            if (start > max || start < min) {
                // The fling velocity becomes the spring's start velocity.
                spring(start, start > max ? max : min, velocity, SPRING_BACK, now);
                return;
            }
            // Start, current and end coincide so a fling too slow to move stays put.
            this.start = current = end = start;
            this.interpolator = interpolator;
            startTime = now;
            // At or below one pixel a frame there is nothing to fling.
            if (Math.abs(velocity) <= FLING_END_VELOCITY) {
                halt();
                return;
            }
            flingVelocity = this.velocity = velocity;
            // Time for the speed to fall to 62.5: 4200 px/s gives ln(67.2) / 4.2, about 1.0 s.
            float seconds = (float) Math.log(Math.abs(velocity) / FLING_END_VELOCITY) / FLING_FRICTION;
            // Distance covered by then: 4200 px/s gives (4200 - 62.5) / 4.2, about 985 px.
            end = start + (velocity - Math.signum(velocity) * FLING_END_VELOCITY) / FLING_FRICTION;
            // A bound on the way ends the fling there, at the time the fling reaches it.
            final float bound = Math.max(min, Math.min(max, end));
            if (bound != end) {
                // Solves the distance formula for the bound; start 0, 4200 px/s, bound 500 gives
                // -ln(0.5) / 4.2, about 0.165 s.
                seconds = (float) -Math.log(1 - (bound - start) * FLING_FRICTION / velocity) / FLING_FRICTION;
                end = bound;
            }
            duration = seconds * 1000f;
            mode = FLING;
        }

        void spring(int start, int end, int velocity, SpringConfig config, long now) {
            solver.setup(start, end, velocity, config, SPRING_VALUE_THRESHOLD, SPRING_VELOCITY_THRESHOLD);
            this.start = current = start;
            this.end = end;
            this.velocity = velocity;
            startTime = now;
            // The solver gives milliseconds, the unit startTime and t use.
            duration = solver.getDuration();
            mode = SPRING;
        }

        void halt() {
            mode = IDLE;
            velocity = 0;
        }

        /**
         * Returns whether the axis was moving, that is whether this call gave it a new position.
         */
        boolean update(long now) {
            if (mode == IDLE) {
                return false;
            }
            // Milliseconds since the start.
            final float t = now - startTime;
            // Past the duration the axis lands exactly on end and goes idle, even though the
            // friction curve stops one pixel a frame short of rest.
            if (t >= duration) {
                current = end;
                halt();
            } else if (mode == SPRING) {
                // The solver takes seconds.
                current = solver.getPosition(t / 1000f);
                velocity = solver.getVelocity();
            } else if (interpolator != null) {
                final float u = t / duration;
                final float h = 0.001f;
                final float value = interpolator.getInterpolation(u);
                current = start + (end - start) * value;
                // Forward difference over 0.001 of the curve, scaled by the distance and divided
                // by the duration in seconds to give px/s.
                velocity = (end - start) * (interpolator.getInterpolation(u + h) - value) / h / (duration / 1000f);
            } else {
                // For example, at 500 ms the decay is e^(-2.1), about 0.12 of the start speed.
                final float decay = (float) Math.exp(-FLING_FRICTION * t / 1000f);
                current = start + flingVelocity / FLING_FRICTION * (1 - decay);
                velocity = flingVelocity * decay;
            }
            return true;
        }
    }
}
