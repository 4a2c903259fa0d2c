/*
 * Turns on platform spring scrolling through reflection, because the setSpringEffect-style methods
 * are looked up by name at run time. enableSpringEffect routes list, scroll and horizontal scroll
 * views through initScrollViewMethods, then switches spring on and edge glow off. A RecyclerView
 * goes through enableRecyclerSpring, which reaches its internal OverScroller and hands it to
 * enableScrollerSpring. The three Method fields are static and shared by both paths, so each
 * lookup overwrites what the previous one stored. enableScrollerSpring uses whichever
 * springEffectMethod was stored last, which matches its (Context, boolean) call only after
 * initOverScrollerMethods has run.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list.nested.spring;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SpringEffectHelper {

    /**
     * Holds a one-boolean view method after initScrollViewMethods, or the (Context, boolean)
     * OverScroller method after initOverScrollerMethods.
     */
    private static Method springEffectMethod = null;
    private static Method edgeEffectMethod = null;
    /**
     * Set only by initOverScrollerMethods; takes a Context and six doubles.
     */
    private static Method springParamMethod = null;

    /**
     * @param context The context.
     * @param view Views such as ScrollView
     * @param enable Whether to enable spring effects.
     * @return true if succeed in enabling spring effects.
     */
    public static boolean enableSpringEffect(Context context, View view, boolean enable) {
        // A request to disable is not applied: the view is left untouched and false is returned.
        if (!enable) {
            return false;
        }

        // 通过反射调用AbsListView、ScrollView、HorizontalScrollView的方法，类似android.widget.AbsListView
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView) {
            // result starts as the lookup outcome. A failed spring call turns it false but the
            // edge call is still tried, while a failed edge call returns false at once.
            boolean result = initScrollViewMethods(view);
            if (springEffectMethod != null) {
                try {
                    springEffectMethod.invoke(view, true);
                } catch (Exception e) {
                    result = false;
                }
            }
            if (edgeEffectMethod != null) {
                try {
                    edgeEffectMethod.invoke(view, false);
                } catch (Exception e) {
                    return false;
                }
            }
            return result;
        } else if (view instanceof RecyclerView) {
            return enableRecyclerSpring(context, (RecyclerView) view);
        }
        // Any other view type reports true although nothing was changed.
        return true;
    }

    private static boolean initScrollViewMethods(View view) {
        Class<?> cls;
        boolean result = false;
        try {
            if (view instanceof AbsListView) {
                cls = Class.forName("android.widget.AbsListView");
                springEffectMethod = cls.getMethod("setSpringEffect", boolean.class);
                edgeEffectMethod = cls.getMethod("setEdgeEffect", boolean.class);
                result = true;
            } else if (view instanceof ScrollView) {
                cls = Class.forName("android.widget.ScrollView");
                springEffectMethod = cls.getMethod("setSpringEffect", boolean.class);
                edgeEffectMethod = cls.getMethod("setEdgeEffect", boolean.class);
                result = true;
            } else if (view instanceof HorizontalScrollView) {
                cls = Class.forName("android.widget.HorizontalScrollView");
                // HorizontalScrollView is looked up under a different spring method name than the
                // other two views.
                springEffectMethod = cls.getMethod("setMaterialSpringEffect", boolean.class);
                edgeEffectMethod = cls.getMethod("setEdgeEffect", boolean.class);
                result = true;
            }
        } catch (Exception e) {
            // A missing class or method lands here with result false. Fields assigned before the
            // failure keep their new values, so a found spring method with a missing edge method
            // leaves edgeEffectMethod from the earlier lookup.
            LogUtils.e("SpringEffectHelper", "initMethod error:", e);
        }
        return result;
    }

    private static boolean enableRecyclerSpring(Context context, RecyclerView recycler) {
        if (recycler == null) {
            return false;
        }
        // The lookup result is kept only when the internal scroller turns out not to be an
        // OverScroller. Otherwise enableScrollerSpring decides the result.
        boolean result = initOverScrollerMethods();
        try {
            // getDeclaredField searches only the runtime class itself, so for a RecyclerView
            // subclass the lookup throws and the method returns false.
            Field mViewFlinger = recycler.getClass().getDeclaredField("mViewFlinger");
            mViewFlinger.setAccessible(true);
            Object viewFlinger = mViewFlinger.get(recycler);
            Field mScroller = viewFlinger.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Object scroller = mScroller.get(viewFlinger);
            if (scroller instanceof OverScroller) {
                result = enableScrollerSpring(context, (OverScroller) scroller);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * @return true if succeed in enabling spring effects.
     */
    public static boolean enableScrollerSpring(Context context, OverScroller scroller) {
        if (scroller == null) {
            return false;
        }
        // With no spring method found, nothing is invoked and the scroller still counts as
        // enabled.
        boolean result = true;
        if (springEffectMethod != null) {
            result = false;
            try {
                springEffectMethod.invoke(scroller, context, true);
                result = true;
            } catch (Exception e) {
                // Keep applying ability.
            }
        }
        if (springParamMethod != null) {
            try {
                // A failure in the parameter call returns false even when the spring switch above
                // succeeded.
                springParamMethod.invoke(scroller, context, 2.5, 0.8, 17D, 100D, 22D, 100D);
            } catch (Exception e) {
                return false;
            }
        }
        return result;
    }

    private static boolean initOverScrollerMethods() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName("android.widget.OverScroller");
            springEffectMethod = cls.getMethod("setSpringEffect", Context.class, boolean.class);
            springParamMethod = cls.getMethod("setSpringEffectParam", Context.class, double.class, double.class, double.class, double.class, double.class, double.class);
            result = true;
        } catch (Exception e) {
            LogUtils.e("SpringEffectHelper", "initOverScrollerMethod error:", e);
        }
        return result;
    }

}
