/*
 * Before the children are drawn, invalidates the drawable of each direct LottieAnimationView child
 * so it is redrawn in this pass. Other children, and Lottie views nested deeper in the tree, are
 * left alone.
 */
package com.vivo.musicwidgetmix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

public class DemoLottiLayout extends RelativeLayout {
    public DemoLottiLayout(Context context) {
        super(context);
    }

    public DemoLottiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoLottiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof LottieAnimationView) {
                Drawable d = ((LottieAnimationView) v).getDrawable();
                // A Lottie child whose drawable is still null is skipped.
                if (d != null) {
                    d.invalidateSelf();
                }
            }
        }
        // The invalidation runs before the superclass draws the children, so the drawables are
        // marked dirty for this same pass.
        super.dispatchDraw(canvas);
    }

}
