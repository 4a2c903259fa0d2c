/*
 * Estimates how long a damped spring animation takes to settle, by solving the mass-spring-damper
 * equation in closed form. configure picks DELTA_TIME_SEC from the display refresh-rate category,
 * clamps stiffness and damping, fixes mass at 1, and uses the sign of damping² − 4·mass·stiffness
 * to build one of three SpringSolution subclasses. Each subclass holds an offset curve that starts
 * at target − start with the given initial velocity and decays toward 0. Its constructor computes
 * the duration at once for getDuration, reading this instance's thresholds, spring parameters and
 * DELTA_TIME_SEC, so those must be set first; -1 marks an estimate that did not converge. The
 * over- and critically damped cases begin at the curve's inflection point and refine by halving
 * and Newton steps, while the underdamped case aligns to a half period before sampling and
 * interpolating through solveDuration and findTimeForValue.
 */
package anim.spring;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.animation.util.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.springkit.core.SpringConfig;

import java.lang.ref.WeakReference;

/**
 * All state is public and mutable; each configure call overwrites the spring fields and replaces
 * mCurrentSolution along with its estimate.
 */
public class SpringEstimator {
    private static final String TAG = "SpringEstimateUtils";

    //位置误差阈值，默认 abs(mScale * 0.75f)
    public float mValueThreshold = Float.MIN_VALUE;
    //速度阈值
    public float mVelocityThreshold = Float.MIN_VALUE;
    //初始位置。
    public float mStartValue = 0;
    //目标位置。
    public float mTargetValue = 0;
    //初始位速度
    public float mInitialVelocity = 0;
    //阻尼系数
    public float mDamping = 15;
    //弹性系数
    public float mStiffness = 800;
    //质量
    public float mMass = 1;
    //按屏幕刷新率设定的采样步长分母。
    public float DELTA_TIME_SEC = 16.0f;
    /**
     * Held weakly so the estimator does not keep the Context alive; when it is null or cleared,
     * configure keeps the previous DELTA_TIME_SEC.
     */
    public WeakReference<Context> mContextWeakReference = null;

    /**
     * The thresholds set here are only defaults; configure replaces both.
     */
    public SpringEstimator(Context context) {
        mContextWeakReference = new WeakReference<>(context);
        // mScale is declared below, but field initializers run before this body, so mScale is
        // already 1 here. That gives mValueThreshold 0.75 and mVelocityThreshold 0.75 * 62.5 = 46.875.
        mValueThreshold = Math.abs(mScale * 0.75f);
        mVelocityThreshold = (float) (mValueThreshold * DELTA);
    }

    /**
     * Only read by the constructor, to scale the default value threshold.
     */
    public float mScale = 1f;

    /**
     * After this returns, the estimate is read through mCurrentSolution.getDuration(); the int
     * initialVelocity is widened to float.
     */
    public void configure(float targetValue, float startValue, int initialVelocity, SpringConfig springConfig, float adjustValueThreshold, float velocityThreshold) {
        LogUtils.d(TAG, "setMaxDeltaTimeSec");
        if (null == mContextWeakReference) {
            LogUtils.d(TAG, "null == mContextWeakReference");
        } else {
            Context context = mContextWeakReference.get();

            if (null == context) {
                LogUtils.d(TAG, "null == context");
            } else {
                // Unknown categories fall to default and keep the current value, which starts at
                // 16; higher rates get smaller values, e.g. 120 gives 8, and solveDuration divides
                // its search range by this to get its sampling step.
                switch (DisplayUtils.getRefreshRateCategory(context)) {
                    case 60:
                        DELTA_TIME_SEC = 16.0f;
                        break;
                    case 72:
                        DELTA_TIME_SEC = 14.0f;
                        break;
                    case 90:
                        DELTA_TIME_SEC = 11.0f;
                        break;
                    case 120:
                        DELTA_TIME_SEC = 8.0f;
                        break;
                    case 144:
                        DELTA_TIME_SEC = 7.0f;
                        break;
                    case 30:
                        DELTA_TIME_SEC = 33.0f;
                        break;
                    default:
                        break;
                }
                LogUtils.d(TAG, "DELTA_TIME_SEC=" + DELTA_TIME_SEC);
            }
        }


        // The solution constructors read mMass, mStiffness, mDamping and both thresholds from this
        // instance, so these assignments must come before mCurrentSolution is built.
        mMass = 1.0f;
        // Stiffness 2000 becomes 999 and damping 0 becomes 1; with mass 1 the decay rates of every
        // branch below are then negative.
        mStiffness = Math.min(Math.max(1f, (float) springConfig.stiffness), 999f);
        mDamping = Math.min(Math.max(1f, (float) springConfig.damping), 99f);
        mCurrentSolution = null;
        mTargetValue = targetValue;
        mStartValue = startValue;
        mInitialVelocity = initialVelocity;
        // Stored as a magnitude, since every band check compares |position| against it.
        this.mValueThreshold = Math.abs(adjustValueThreshold);
        // mVelocityThreshold acts as a velocity bound. The underdamped estimate stops stepping once
        // |velocity| falls to this value.
        mVelocityThreshold = velocityThreshold;

        // The curve is an offset that starts at target − start and decays to 0, so all thresholds
        // are measured around 0.
        float valueDelta = mTargetValue - mStartValue;
        float velocity = mInitialVelocity;

        final float damping = this.mDamping, stiffness = this.mStiffness, mass = this.mMass;
        float dampingSquare = damping * damping, massSquare4 = 4 * mass * stiffness;
        float discriminant = dampingSquare - massSquare4;
        // Float.compare chooses the branch, and the critical case needs exact equality: damping 40
        // with stiffness 400 gives 1600 vs 1600 and r = −20, while damping 15 with stiffness 800
        // gives 225 < 3200, underdamped.
        int comp = Float.compare(dampingSquare, massSquare4);

        LogUtils.d(TAG, "compare=" + comp);
        if (comp == 0) {
            // 临界阻尼
            float r = -damping / (2 * mass);
            // These constants make positionAt(0) = valueDelta and velocityAt(0) = c2 + c1·r =
            // velocity.
            float c1 = valueDelta;
            float c2 = velocity - c1 * r;
            mCurrentSolution = new CriticallyDampedSolution(c1, c2, r);
        } else if (comp > 0) {
            // 过阻尼
            float r1 = (float) ((-damping - Math.sqrt(discriminant)) / (2 * mass));
            float r2 = (float) ((-damping + Math.sqrt(discriminant)) / (2 * mass));
            float c2 = (velocity - r1 * valueDelta) / (r2 - r1);
            float c1 = valueDelta - c2;
            mCurrentSolution = new OverdampedSolution(c1, c2, r1, r2);
        } else {
            // 欠阻尼
            float w = (float) (Math.sqrt((double) massSquare4 - dampingSquare) / (2 * mass));
            float c1 = valueDelta;
            float c2 = (velocity - (-damping / (2 * mass)) * c1) / w;
            float r = -damping / (2 * mass);
            mCurrentSolution = new UnderdampedSolution(c1, c2, w, r);
        }
        SystemClock.elapsedRealtime();
    }

    /**
     * With threshold 0 this is a strict value < target; the constructors use it to keep halving
     * while the guess is inside the band.
     */
    public boolean isBelow(float value, float target, float threshold) {
        return (value < target - threshold);
    }

    /**
     * Subtracts the threshold the same way, so with threshold 0 it is a strict value > target; the
     * Newton loops run while |position| stays outside the band.
     */
    public boolean isAbove(float value, float target, float threshold) {
        return (value > target - threshold);
    }

    /**
     * 17 samples span 16 intervals: at 60 Hz DELTA_TIME_SEC is 16 and the samples cover exactly
     * the search range, while at 120 Hz (8) the step doubles and the samples reach twice as far
     * past start.
     */
    private static final int STEP_COUNT = 17;
    /**
     * Only used to derive the default velocity threshold in the constructor.
     */
    private static final double DELTA = 62.5;
    public SpringSolution mCurrentSolution;

    /**
     * Non-static, so subclasses read the outer thresholds, spring parameters and DELTA_TIME_SEC;
     * each subclass computes mDuration in its constructor.
     */
    public abstract class SpringSolution {
        public float mDuration = 0f;
        /**
         * Scratch buffer shared by solveDuration and findTimeForValue; findTimeForValue reads
         * whatever was sampled last, so it must be filled with the same start and step beforehand.
         */
        public float[] samples = new float[STEP_COUNT];
        /**
         * Overwritten by every positionAt or velocityAt call, so these hold only the latest
         * evaluation.
         */
        public float lastDerivative = 0f;
        public float lastPosition = 0f;

        public abstract float positionAt(float time);

        public abstract float velocityAt(float time);

        abstract public float getDuration();

        /**
         * Looks for where the curve enters the ±mValueThreshold band within [start, upperEnd]:
         * returns start when no neighbouring sample pair straddles +threshold or −threshold, and
         * -1 after 999 Newton steps without convergence.
         */
        public float solveDuration(float start, final float upperEnd) {
            float end = upperEnd;
            float offsetStep = (end - start) / DELTA_TIME_SEC;

            float rangeMin = start;
            double rangeDelta = offsetStep;

            boolean containsWrongValue = false;
            float target = mValueThreshold;
            for (int i = 0; i < STEP_COUNT; i++) {
                final float offsetValue = i * (float) rangeDelta + rangeMin;
                final float position = positionAt(offsetValue);
                samples[i] = position;
            }
            // A negative product means two consecutive samples lie on opposite sides of the level;
            // a crossing of −threshold flips target so the interpolation looks for the negative
            // side.
            for (int i = 1; i < STEP_COUNT; i++) {
                if ((samples[i] - target) * (samples[i - 1] - target) < 0) {
                    containsWrongValue = true;
                    break;
                }
                if ((samples[i] + target) * (samples[i - 1] + target) < 0) {
                    containsWrongValue = true;
                    target = -target;
                    break;
                }
            }

            if (!containsWrongValue) {
                return start;
            }
            // Interpolated from the samples just taken, which used this same start and end.
            float res = findTimeForValue(target, start, end);
            float last = upperEnd;
            // While res still lies inside the band, the range shrinks to [start, res] and is
            // resampled to find an earlier entry; it stops once res moves by less than 0.0625.
            while ((Math.abs(positionAt(res)) < mValueThreshold) && ((last - res) >= 0.0625f)) {
                last = res;
                offsetStep = (res - start) / DELTA_TIME_SEC;
                rangeDelta = offsetStep;
                for (int i = 0; i < STEP_COUNT; i++) {
                    final float offsetValue = i * (float) rangeDelta + rangeMin;
                    final float position = positionAt(offsetValue);
                    samples[i] = position;
                }
                res = findTimeForValue(target, start, res);
            }

            float pos = positionAt(res);
            float velocity = velocityAt(res);
            float duration = res;

            // Newton steps on positionAt toward 0, stopping once |pos| is within the threshold; if
            // it already is, res comes back unchanged.
            int max_loop = 0;
            while (Math.abs(pos) > mValueThreshold && (++max_loop < 1000)) {
                duration -= pos / velocity;
                pos = positionAt(duration);
                velocity = velocityAt(duration);
            }
            if (max_loop < 1000) {
                return duration;
            }
            return -1;
        }


        /**
         * Direction comes from the velocity at the midpoint: a rising curve takes the first sample
         * at or above target, a falling one the first at or below. Rising samples 0.5 then 1.0 at
         * i = 3 with target 0.75 give u = 2 + 0.25/0.5 = 2.5 and time start + 2.5·delta; equal
         * neighbours use i − 1, and with no match the result is end.
         */
        public final float findTimeForValue(float target, float start, float end) {
            float delta = (end - start) / DELTA_TIME_SEC;
            LogUtils.d(TAG, "delta=" + delta);
            float rangeDef = delta;
            float mid = velocityAt((end + start) / 2);
            boolean up = mid > 0.0f;
            float scale = target;

            for (int i = 1; i < STEP_COUNT; i++) {
                float temp = samples[i];
                float diff = temp - samples[i - 1];
                if (up && samples[i] >= scale) {
                    float u = diff == 0 ? i - 1 : (i - 1 + ((scale - samples[i - 1]) / diff));
                    return u * rangeDef + start;
                }
                if (!up && samples[i] <= scale) {
                    // Falling samples 1.0 then 0.5 with target 0.75 give diff = −0.5 and u = i −
                    // (−0.25/−0.5) = i − 0.5.
                    float u = diff == 0 ? i - 1 : (i - (samples[i] - scale) / diff);
                    return u * rangeDef + start;
                }
            }
            return end;
        }
    }

    /**
     * Offset curve coeffA·e^(rateA·t) + coeffB·e^(rateB·t), with both rates negative.
     */
    private class OverdampedSolution extends SpringSolution {
        public float coeffA, coeffB, rateA, rateB;

        /**
         * 初始化过阻尼
         *
         * @param c1 校正系数a
         * @param c2 校正系数b
         * @param r1 速率a
         * @param r2 速率b
         */
        public OverdampedSolution(float c1, float c2, float r1, float r2) {
            super();

            LogUtils.d(TAG, "Solution2 c1=" + c1 + " , c2=" + c2 + " , r1=" + r1 + " , r2=" + r2);
            coeffA = c1;
            coeffB = c2;
            rateA = r1;
            rateB = r2;
            LogUtils.d(TAG, "Solution2 doEstimateDuration");

            float duration;//当前运行时间
            // Starts at the inflection point, where coeffA·rateA²·e^(rateA·t) +
            // coeffB·rateB²·e^(rateB·t) = 0, which solves to this log ratio over (rateB − rateA).
            // A negative or non-finite result, e.g. the infinity produced when coeffB = 0, starts
            // from 0 instead.
            duration = ((float) Math.log(Math.abs(coeffA * rateA * rateA)) - (float) Math.log(Math.abs(-coeffB * rateB * rateB))) / (rateB - rateA);
            if (duration < 0.0f || Float.isInfinite(duration) || Float.isNaN(duration)) {
                duration = 0;
            } else {
                float pos = positionAt(duration);
                int max_loop = 0;
                // While the guess is inside the band it halves toward 0, moving earlier until
                // |pos| reaches the threshold; if 999 halvings stay inside, the near-zero time
                // becomes the duration.
                while (isBelow(Math.abs(pos), mValueThreshold, 0) && (++max_loop <= 999)) {
                    float b = (duration + 0) / 2;
                    duration = b;
                    pos = positionAt(b);
                }
                if (max_loop > 999) {
                    mDuration = duration;
                    return;
                }
            }

            float pos = positionAt(duration);
            float velocity = velocityAt(duration);
            int max_loop = 0;
            // Newton steps toward position 0 until |pos| is within the threshold; a step that
            // lands below 0 or is not finite clamps to 0 and stops, and using up 999 steps gives
            // -1.
            while (isAbove(Math.abs(pos), mValueThreshold, 0) && (++max_loop <= 999)) {
                duration -= pos / velocity;
                if ((duration < 0 || Float.isNaN(duration)) || Float.isInfinite(duration)) {
                    duration = 0;
                    break;
                }
                pos = positionAt(duration);
                velocity = velocityAt(duration);
            }
            if (max_loop > 999) {
                duration = -1;
            }
            mDuration = duration;
        }

        @Override
        public float positionAt(float time) {
            lastPosition = coeffA * (float) Math.pow(Math.E, rateA * time) + coeffB * (float) Math.pow(Math.E, rateB * time);
            return lastPosition;
        }

        @Override
        public float velocityAt(float time) {
            lastDerivative = coeffA * rateA * (float) Math.pow(Math.E, rateA * time) + coeffB * rateB * (float) Math.pow(Math.E, rateB * time);
            return lastDerivative;
        }

        public float getDuration() {
            return mDuration;
        }
    }

    /**
     * Offset curve (constantA + constantB·t)·e^(rate·t).
     */
    private class CriticallyDampedSolution extends SpringSolution {
        public float constantA, constantB, rate;

        public CriticallyDampedSolution(float c1, float c2, float r) {
            super();

            LogUtils.d(TAG, "Solution3 c1=" + c1 + " , c2=" + c2 + " , r=" + r);
            constantA = c1;
            constantB = c2;
            rate = r;
            float duration;//当前运行时间
            // Inflection point, where e^(rate·t)·(2·constantB·rate + (constantA +
            // constantB·t)·rate²) = 0. constantB = 0 divides by zero, and the resulting infinity
            // or NaN falls back to 0.
            duration = -(2f * constantB / rate + constantA) / constantB;
            if (duration < 0.0f || Float.isInfinite(duration) || Float.isNaN(duration)) {
                duration = 0;
            } else {
                float pos = positionAt(duration);
                int max_loop = 0;
                while (isBelow(Math.abs(pos), mValueThreshold, 0) && (++max_loop <= 999)) {
                    float b = (duration + 0) / 2;
                    duration = b;
                    pos = positionAt(b);
                }
                if (max_loop > 999) {
                    mDuration = duration;
                    return;
                }
            }

            // Same Newton refinement as the overdamped case: clamp to 0 on a bad step, -1 after
            // 999 steps.
            float velocity;
            float pos = positionAt(duration);
            velocity = velocityAt(duration);
            int max_loop = 0;
            while (isAbove(Math.abs(pos), mValueThreshold, 0) && (++max_loop <= 999)) {
                duration -= pos / velocity;
                if (duration < 0 || Float.isNaN(duration) || Float.isInfinite(duration)) {
                    duration = 0;
                    break;
                }
                pos = positionAt(duration);
                velocity = velocityAt(duration);

            }
            if (max_loop > 999) {
                duration = -1;
            }
            mDuration = duration;
        }

        @Override
        public float positionAt(float time) {
            lastPosition = (float) ((constantA + constantB * time) * Math.pow(Math.E, rate * time));
            return lastPosition;
        }

        @Override
        public float velocityAt(float time) {
            float temp = (float) Math.pow(Math.E, rate * time);
            lastDerivative = constantB * temp + (constantA + constantB * time) * rate * temp;
            return lastDerivative;
        }

        @Override
        public float getDuration() {
            return mDuration;
        }
    }

    /**
     * Offset curve (sinCoeff·sin(ωt) + cosCoeff·cos(ωt))·e^(decayRate·t).
     */
    private class UnderdampedSolution extends SpringSolution {
        public float cosCoeff, sinCoeff, angularFrequency, decayRate;

        /**
         * 初始化欠阻尼
         *
         * @param cosCoeff_        余弦项系数
         * @param sinCoeff_        正弦项系数
         * @param angularFrequency 角频率
         * @param decayRate        衰减速率
         */
        public UnderdampedSolution(float cosCoeff_, float sinCoeff_, float angularFrequency, float decayRate) {
            super();
            this.cosCoeff = cosCoeff_;
            this.sinCoeff = sinCoeff_;
            this.angularFrequency = angularFrequency;
            this.decayRate = decayRate;
            LogUtils.d(TAG, "Solution3 doEstimateDuration");

            // Recomputes ζ = damping/(2·sqrt(mass·stiffness)) and the damped frequency ω₁·sqrt(1 −
            // ζ²), which equals the angularFrequency passed in; timeFrequency is half a period,
            // the spacing between successive zero crossings.
            float dampingRatio = (float) Math.sqrt((mDamping * mDamping) / (4 * mMass * mStiffness));
            float angularFrequency1 = (float) Math.sqrt(mStiffness / mMass);
            float angularFrequency2 = (float) Math.sqrt(1 - dampingRatio * dampingRatio) * angularFrequency1;

            float timeFrequency = (float) Math.PI / angularFrequency2;

            // NaN only when the ratio is NaN, for instance when both coefficients are 0 (no offset
            // and no velocity), and the duration is then 0.
            float phase = (float) Math.atan(sinCoeff_ / cosCoeff_);
            if (Float.isNaN(phase)) {
                mDuration = 0.0f;
                return;
            }
            // Time of the first zero crossing of the oscillating factor: π/2 + phase normally lies
            // in (0, π), so % π leaves it as is before the division by ω.
            float tx0 = ((float) Math.acos(0) + phase) % (float) Math.PI / angularFrequency;

            float velocity = velocityAt(tx0);
            // ti is a time of zero velocity, a turning point of position: velocity vanishes where
            // the oscillation phase equals atan(decayRate/ω) modulo π, which π/2 + atan(ω/(ζ·ω₁))
            // reaches after the % π reduction.
            float ti = ((float) Math.acos(0) + (float) Math.atan(angularFrequency2 / (dampingRatio * angularFrequency1)) + phase) % (float) Math.PI / angularFrequency2;
            LogUtils.d(TAG, "tx0=" + tx0 + " , ti=" + ti);
            int max_loop = 0;
            // 累计向后平移的时间
            float elapsed = 0.0f;
            // Shifts by whole half periods until the velocity is within mVelocityThreshold, giving up
            // after 999 shifts with -1. Elapsed and ti move together with tx0.
            while (!(Math.abs(velocity) <= mVelocityThreshold) && (max_loop++ < 999)) {
                tx0 += timeFrequency;
                velocity = velocityAt(tx0);
                elapsed += timeFrequency;
                ti += timeFrequency;
            }
            // Picks a half-period window between turning points: if ti comes before the crossing
            // tx0, the search runs from ti to the next turning point; if the crossing comes first,
            // it runs from the previous turning point (not before 0) up to ti. Any other
            // arrangement, or the loop giving up, leaves -1.
            float res = -1;
            if (max_loop < 999) {
                if ((elapsed <= ti && ti < tx0) || (elapsed == tx0)) {
                    res = solveDuration(ti, ti + timeFrequency);
                    LogUtils.d(TAG, "res=" + res);
                } else if (elapsed < tx0 && tx0 < ti) {
                    res = solveDuration(Math.max(0, ti - timeFrequency), ti);
                }
            }
            mDuration = res;
        }


        @Override
        public float positionAt(float time) {
            lastPosition = (sinCoeff * (float) Math.sin(angularFrequency * time)
                    + cosCoeff * (float) Math.cos(angularFrequency * time)) * (float) Math.pow(Math.E, decayRate * time);
            return lastPosition;
        }

        @Override
        public float velocityAt(float time) {
            // Product rule on positionAt: the oscillation times decayRate·e^(decayRate·t), plus
            // the oscillation's derivative times e^(decayRate·t).
            float temp = (float) Math.pow(Math.E, decayRate * time);
            float cos = (float) Math.cos(angularFrequency * time);
            float sin = (float) Math.sin(angularFrequency * time);
            lastDerivative = (cosCoeff * cos + sinCoeff * sin) * (decayRate * temp)
                    + (sinCoeff * angularFrequency * cos
                    - angularFrequency * cosCoeff * sin) * temp;
            return lastDerivative;
        }

        @Override
        public float getDuration() {
            return mDuration;
        }
    }


}
