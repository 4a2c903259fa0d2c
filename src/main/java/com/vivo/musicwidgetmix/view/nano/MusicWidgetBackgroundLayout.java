package com.vivo.musicwidgetmix.view.nano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The popup's root: it paints the panel background and shows its children only inside the clip
 * path the spread and retract animation hands it, so the panel grows out of the widget's outline.
 */
public class MusicWidgetBackgroundLayout extends RelativeLayout {
    private static final int COLOR_DARK = Color.parseColor("#FF262626");
    private static final int COLOR_LIGHT = Color.parseColor("#FFF2F2F2");
    private static final int COLOR_BLUR_DARK = Color.parseColor("#CC262626");
    /**
     * The CC alpha is 204 of 255, about 80 % opaque.
     */
    private static final int COLOR_BLUR_LIGHT = Color.parseColor("#CCF2F2F2");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath;
    private float backgroundAlpha = 1.0f;
    private int backgroundColor = COLOR_LIGHT;

    public MusicWidgetBackgroundLayout(Context context) {
        this(context, null);
    }

    public MusicWidgetBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void initView(boolean isNightMode, boolean isDarkMode, boolean isBlur) {
        updateViewColor(isNightMode, isDarkMode, isBlur);
    }

    /**
     * Night mode or a dark widget gives the dark panel; a blurred host shows it half see-through.
     */
    public void updateViewColor(boolean isNightMode, boolean isDarkMode, boolean isBlur) {
        boolean dark = isNightMode || isDarkMode;
        // The blurred colours differ from the plain ones only in their CC alpha.
        backgroundColor = isBlur ? (dark ? COLOR_BLUR_DARK : COLOR_BLUR_LIGHT) : (dark ? COLOR_DARK : COLOR_LIGHT);
        invalidate();
    }

    /**
     * The panel is drawn only inside clipPath; alpha (0..1) fades its background in.
     */
    public void setClipPath(Path clipPath, float alpha) {
        this.clipPath = clipPath;
        // Alpha is clamped to 0..1, so animator overshoot cannot wrap the paint alpha.
        this.backgroundAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a path no panel colour is painted and the children are drawn unclipped.
        if (clipPath == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Save and restore keep the clip from reaching whatever is drawn after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        paint.setColor(backgroundColor);
        // setAlpha replaces the colour's alpha, so the two are multiplied here. CC (204) at 0.5
        // gives 102.
        paint.setAlpha(Math.round(Color.alpha(backgroundColor) * backgroundAlpha));
        // The panel is painted before the children, so they appear on top of it.
        canvas.drawPath(clipPath, paint);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
