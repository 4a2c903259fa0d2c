/*
 * Holds shared animation helpers as static state: type checks and evaluator creation for six boxed
 * numeric types, a weakly held Context, and a cached per-frame time budget derived from the
 * display refresh rate. setContextFrom or setContext must run before getMaxDeltaTimeMs can return
 * more than its current cached value, initially the 60 Hz default of 16.6 ms. Once the context is
 * collected, the cached budget is returned unchanged until a new context is set.
 */
package com.vivo.animation.util;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.vivo.animation.evaluator.ByteEvaluator;
import com.vivo.animation.evaluator.DoubleEvaluator;
import com.vivo.animation.evaluator.LongEvaluator;
import com.vivo.animation.evaluator.ShortEvaluator;

import java.lang.ref.WeakReference;

public class AnimatorUtils {
    /**
     * Weak so that this static field does not keep a View's Context alive; readers must check
     * get() for null.
     */
    public static WeakReference<Context> contextRef;
    /**
     * The values are frame durations in milliseconds, e.g. 1000 / 60 ≈
     * 16.6.
     */
    public static double MAX_DELTA_TIME_MS = 16.6;  // default for 60 Hz
    /**
     * Uptime in ms of the last refresh-rate lookup; it starts at 0.
     */
    public static long lastUpdateTime;

    /**
     * Accepts Float, Integer, Short, Double, Long and Byte; anything else, including null, logs an
     * error and returns false.
     */
    public static boolean isSupportedType(Object value) {
        if (value instanceof Float) {
            return true;
        } else if (value instanceof Integer) {
            return true;
        } else if (value instanceof Short) {
            return true;
        } else if (value instanceof Double) {
            return true;
        } else if (value instanceof Long) {
            return true;
        } else if (value instanceof Byte) {
            return true;
        }
        AnimationLog.error("AnimatorUtils", "None type");
        return false;
    }

    /**
     * Picks an evaluator by the runtime type of a sample value, matching isSupportedType case for
     * case; unsupported or null input logs an error and returns null.
     */
    public static <V> TypeEvaluator createEvaluator(V object) {
        TypeEvaluator evaluator = null;
        if (object instanceof Float) {
            evaluator = new FloatEvaluator();
        } else if (object instanceof Integer) {
            evaluator = new IntEvaluator();
        } else if (object instanceof Short) {
            evaluator = new ShortEvaluator();
        } else if (object instanceof Double) {
            evaluator = new DoubleEvaluator();
        } else if (object instanceof Long) {
            evaluator = new LongEvaluator();
        } else if (object instanceof Byte) {
            evaluator = new ByteEvaluator();
        } else {
            AnimationLog.error("AnimatorUtils", "None evaluator");
        }
        return evaluator;
    }

    /**
     * Remembers the context of the given View or Window unless a context
     * is already set.
     *
     * @param target a View or Window
     */
    public static void setContextFrom(Object target) {
        if (target == null) {
            return;
        }
        // A context that is still alive is kept, so the first live View or Window wins; a new one
        // is taken only after the old referent is collected.
        if (AnimatorUtils.contextRef != null && AnimatorUtils.contextRef.get() != null) {
            return;
        }
        Context context = null;
        // A target that is neither a View nor a Window leaves context null and changes nothing.
        if (target instanceof View) {
            context = ((View) target).getContext();
        } else if (target instanceof Window) {
            context = ((Window) target).getContext();
        }
        if (null != context) {
            AnimatorUtils.setContext(context);
        }
    }

    public static void setContext(Context context) {
        AnimationLog.debug("AnimatorUtils", "setContext");
        contextRef = new WeakReference<>(context);
    }

    /**
     * get maxDeltaTime
     *
     * @return max delta time
     */
    public static double getMaxDeltaTimeMs() {
        AnimationLog.debug("AnimatorUtils", "getMaxDeltaTimeSec");
        if (null == contextRef) {
            AnimationLog.debug("AnimatorUtils", "null == mContextWeakReference");
            return MAX_DELTA_TIME_MS;
        }
        Context context = contextRef.get();
        if (null == context) {
            AnimationLog.debug("AnimatorUtils", "null == context");
            return MAX_DELTA_TIME_MS;
        }
        // update once in 10 seconds
        long currentTime = SystemClock.uptimeMillis();
        // Calls within 10 000 ms of the last lookup return the cached value, so a change in the
        // display rate can take up to 10 s to show up.
        if ((currentTime - lastUpdateTime) < 10 * 1000) {
            return MAX_DELTA_TIME_MS;
        }
        lastUpdateTime = currentTime;

        int refreshRate = DisplayUtils.getRefreshRateCategory(context);
        // Maps each category to its frame period, about 1000 / rate: 120 Hz gives 8.3 ms, while a
        // raw rate outside the categories, such as 165, falls to the default and yields 16.6.
        switch (refreshRate) {
            case 30:
                MAX_DELTA_TIME_MS = 33.3;
                break;

            case 60:
                MAX_DELTA_TIME_MS = 16.6;
                break;

            case 72:
                MAX_DELTA_TIME_MS = 13.8;
                break;

            case 90:
                MAX_DELTA_TIME_MS = 11.1;
                break;

            case 120:
                MAX_DELTA_TIME_MS = 8.3;
                break;

            case 144:
                MAX_DELTA_TIME_MS = 6.9;
                break;

            default:
                MAX_DELTA_TIME_MS = 16.6;
                break;
        }
        AnimationLog.debug("AnimatorUtils", "MAX_DELTA_TIME_MS=" + MAX_DELTA_TIME_MS);
        return MAX_DELTA_TIME_MS;
    }

}
