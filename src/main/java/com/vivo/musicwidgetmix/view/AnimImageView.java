/*
 * An image view that shrinks while pressed and scales back on release, and also has a
 * scale-and-fade entrance and a drag animation. The constructor reads end scales, interpolators
 * and durations from the AnimButton style into static fields, so all instances share whatever
 * values the last-built one loaded. Each layout pass rebuilds the press-down animator from those
 * values. Its update listeners record the live scale in xScale and yScale, which the release
 * animation starts from and uses to scale its duration. Touches start the down animation on
 * ACTION_DOWN and the up animation on ACTION_UP or ACTION_CANCEL, but only while the view is
 * enabled and allowAnim is set.
 */
package com.vivo.musicwidgetmix.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.AppResources;

/**
 * 长按缩小
 * 快速松开, 固定时间 r(当前缩小值/缩小状态值)   流畅
 * 慢速松开, 固定时间  不卡顿
 *
 */
public class AnimImageView extends AppCompatImageView {
    /**
     * Shrink target for the press animation; static, so shared by every instance and overwritten
     * by each constructor and by any narrow instance's layout.
     */
    private static float endXScale;
    private static float endYScale;
    private static PathInterpolator upPathInterpolator;
    private static PathInterpolator downPathInterpolator;
    private static int upDuration;
    private static int downDuration;

    /**
     * Scale last reached by the down animation, written by its update listeners; doUpAnim starts
     * from here so a release mid-shrink continues from the current size instead of jumping.
     */
    private float xScale;
    private float yScale;
    private AnimatorSet upAnimatorSet;
    private AnimatorSet downAnimatorSet;
    private AnimatorSet scaleAnimatorSet;
    private AnimatorSet dragAnimatorSet;
    private int displayWidth;
    private int displayHeight;
    /**
     * Fraction of the screen width below which the view counts as small and gets the deeper 0.85
     * shrink.
     */
    private float ratio = 0.67F;

    /**
     * When false, touches still reach the superclass but no press animation runs.
     */
    private boolean allowAnim = true;

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimStyle(context, attrs);
    }

    private void initAnimStyle(Context context, AttributeSet attrs) {
        // Attributes the layout does not set fall back to the R.style.AnimButton defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.AnimButton, 0, R.style.AnimButton);
        // attribute indices within the AnimButton styleable
        endXScale = ta.getFloat(5, 0.95F);
        endYScale = ta.getFloat(6, 0.95F);
        // The cast needs the referenced resource to inflate to a PathInterpolator, otherwise
        // construction throws ClassCastException.
        upPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(4, R.anim.vigour_button_touch_up_interpolator));
        downPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(1, R.anim.vigour_button_touch_down_interpolator));
        upDuration = ta.getInteger(3, 250);
        downDuration = ta.getInteger(0, 300);
        ta.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        // One 0-to-1 value drives scale and alpha together, so the view grows from nothing while
        // fading in over 350 ms.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(350);
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.25f, 1f);
        fadeAnimator.setInterpolator(pathInterpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
                setAlpha(value);
            }
        });

        scaleAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_widget_btn_click);
        scaleAnimatorSet.setTarget(this);
        // Bound to this view here so doDragAnim can replay it without setting a target again.
        dragAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_widget_launcher_drag);
        dragAnimatorSet.setTarget(this);
    }

    private ValueAnimator fadeAnimator;

    public void show() {
        // Resets to zero size and full transparency before becoming visible, so the first frame
        // does not flash at full size before the fade animator takes over.
        setScaleX(0);
        setScaleY(0);
        setAlpha(0f);
        setVisibility(VISIBLE);
        fadeAnimator.start();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: on a 1080-px-wide display the cutoff is 723.6 px, so a 600-px view sets both
        // end scales to 0.85; nothing here sets them back to the styled value.
        if (getWidth() < displayWidth * ratio) {
            endYScale = 0.85f;
            endXScale = 0.85f;
        }

        // Rebuilt on every layout so it uses the current end scales; before the first layout it is
        // null and presses do nothing.
        initDownAnimatorSet();
    }

    public void setAllowAnim(boolean allow) {
        allowAnim = allow;
    }

    private void initDownAnimatorSet() {
        // Always starts from scale 1, not from the view's current scale.
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(this, "scaleX", 1, endXScale);
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(this, "scaleY", 1, endYScale);
        downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(downDuration);
        downAnimatorSet.setInterpolator(downPathInterpolator);
        downAnimatorSet.playTogether(animatorX1, animatorY1);
        // Only these listener writes keep xScale and yScale current; the ObjectAnimators by
        // themselves only set the view properties.
        animatorX1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                xScale = value;
            }
        });
        animatorY1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                yScale = value;
            }
        });
    }

    public void doUpAnim() {
        if (downAnimatorSet != null) {
            // Cancelling stops the shrink so it does not compete with the release, and leaves
            // xScale at the value it had reached.
            downAnimatorSet.cancel();
        }
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(this, "scaleX", xScale, 1);
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(this, "scaleY", yScale, 1);
        upAnimatorSet = new AnimatorSet();
        // Duration is proportional to the scale reached: with upDuration 250 and endXScale 0.85, a
        // release at xScale 0.9 gives 250*0.9/0.85 = 264 ms after int truncation, and at exactly
        // 0.85 it gives 250 ms.
        int duration = (int) (upDuration * xScale / endXScale);
        upAnimatorSet.setDuration(duration);
        upAnimatorSet.setInterpolator(upPathInterpolator);
        upAnimatorSet.playTogether(animatorX1, animatorY1);
        upAnimatorSet.start();
    }

    public void doDownAnim() {
        if (downAnimatorSet != null) {
            // Cancel then start restarts the shrink from scale 1, even if a previous shrink is
            // still running.
            downAnimatorSet.cancel();
            downAnimatorSet.start();
        }
    }

    public void doDragAnim() {
        if (dragAnimatorSet != null) {
            dragAnimatorSet.cancel();
            dragAnimatorSet.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && allowAnim) {
                    doDownAnim();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && allowAnim) {
                    doUpAnim();
                }
                break;
            default:
                break;
        }
        // The animation is only a side effect; the event still goes to the superclass, so clicks
        // and long presses keep working.
        return super.onTouchEvent(event);
    }
}
