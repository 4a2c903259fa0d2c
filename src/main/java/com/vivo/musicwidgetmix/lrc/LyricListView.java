/*
 * ListView for lyrics that, when built from code or XML, switches optional list features on or off
 * by reflection and sets up a vertical fading edge from its styled attributes. Only the bottom
 * edge fades, because the top strength is forced to zero. The fade length is 65dp for compact
 * edges and 125dp otherwise. Index-bounds errors while drawing children are logged instead of
 * thrown.
 */
package com.vivo.musicwidgetmix.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.vivo.musicwidgetmix.AppResources;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.lang.reflect.Method;

public class LyricListView extends BaseListView {
    /**
     * Read from attribute index 1 and selects the shorter 65dp fade.
     */
    private boolean compactEdge;

    private boolean noVerticalFadingEdge;

    public LyricListView(Context context) {
        this(context, null);
        applyAttributes(context, null);
    }

    public LyricListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Each setter is looked up on the runtime class and invoked in its own try, so a build
            // lacking one of them, or failing on one, still gets the others; exceptions are
            // ignored.
            Method method = getClass().getMethod("setSpringEffect", new Class[]{Boolean.TYPE});
            if (method != null) {
                method.invoke(this, new Object[]{Boolean.valueOf(true)});
            }
        } catch (Exception e) {
        }
        try {
            Method method = getClass().getMethod("setHoldingModeEnabled", new Class[]{Boolean.TYPE});
            method.invoke(this, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
        }
        try {
            Method method = getClass().getMethod("setDragScrollbarEnable", new Class[]{Boolean.TYPE});
            if (method != null) {
                method.invoke(this, new Object[]{Boolean.valueOf(true)});
            }
        } catch (Exception e) {
        }
        try {
            Method method = getClass().getMethod("setEdgeEffect", new Class[]{Boolean.TYPE});
            if (method != null) {
                method.invoke(this, new Object[]{Boolean.valueOf(false)});
            }
        } catch (Exception e) {
        }
        applyAttributes(context, attrs);
    }

    public LyricListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // An IndexOutOfBoundsException here is logged and that draw pass is dropped instead of
            // crashing the host.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error("LyricListView", "VivoListView#dispatchDraw() : " + e);
        }
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read only when an AttributeSet exists; with null, both flags keep
            // their false defaults, giving a 125dp fade with vertical fading on.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.LyricListView);
            compactEdge = typedArray.getBoolean(1, false);
            noVerticalFadingEdge = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        if (!compactEdge) {
            setFadingEdgeLength(DisplayUtils.dp2px(125.0F));
        } else {
            setFadingEdgeLength(DisplayUtils.dp2px(65.0F));
        }
        setVerticalFadingEdgeEnabled(!noVerticalFadingEdge);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return super.getBottomFadingEdgeStrength();
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength hides the top fade, so even with vertical fading enabled only the bottom
        // of the list fades.
        return 0.0F;
    }
}
