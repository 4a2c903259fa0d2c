/*
 * A RelativeLayout that shrinks around a settable pivot while pressed and scales back on release,
 * and also has a separate inflated click animation. The constructor loads style values into static
 * fields shared by all instances. Each layout rebuilds the down animator, whose listeners track
 * the current scale. The release animator starts from that tracked scale, with a duration
 * proportional to how far the shrink got. Every touch event is logged with the current allowAnim
 * flag before the down or up animation is chosen.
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
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.AppResources;

/**
 * 长按缩小
 * 快速松开, 固定时间 r(当前缩小值/缩小状态值)   流畅
 * 慢速松开, 固定时间  不卡顿
 *
 */
public class AnimRelativeLayout extends RelativeLayout {
    /**
     * Resting scale, which the down animation starts from and the up animation returns to.
     */
    private static final float BEGIN_SCALE = 1.0f;
    /**
     * Static and separate from the image view's field; shared by all layouts of this class and
     * rewritten by each constructor and by each narrow layout.
     */
    private static float endXScale;
    private static float endYScale;
    private static PathInterpolator upPathInterpolator;
    private static PathInterpolator downPathInterpolator;
    private static int upDuration;
    private static int downDuration;

    /**
     * Latest value from the down animator's listener, used as the starting scale by doUpAnim.
     */
    private float xScale;
    private float yScale;
    private AnimatorSet upAnimatorSet;
    private AnimatorSet downAnimatorSet;
    private int displayWidth;
    private int displayHeight;
    private AnimatorSet scaleAnimatorSet;

    /**
     * Layouts narrower than 67% of the screen width get the 0.85 shrink.
     */
    private float ratio = 0.67f;
    private boolean allowAnim = true;

    public AnimRelativeLayout(Context context) {
        this(context,null);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimStyle(context, attrs);
    }

    private void initAnimStyle(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.AnimButton, 0, R.style.AnimButton);
        // attribute indices within the AnimButton styleable
        endXScale = ta.getFloat(5, 0.95F);
        endYScale = ta.getFloat(6, 0.95F);
        upPathInterpolator = (PathInterpolator)AnimationUtils.loadInterpolator(context,ta.getResourceId(4,R.anim.vigour_button_touch_up_interpolator));
        downPathInterpolator = (PathInterpolator)AnimationUtils.loadInterpolator(context,ta.getResourceId(1,R.anim.vigour_button_touch_down_interpolator));
        upDuration = ta.getInteger(3, 250);
        downDuration = ta.getInteger(0, 300);
        ta.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // Bound to this layout here so doClickAnim can replay it without setting a target again.
        scaleAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_widget_btn_click);
        scaleAnimatorSet.setTarget(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: on a 1440-px-wide screen the cutoff is 964.8 px, so a 900-px layout shrinks to
        // 0.85 instead of the styled value.
        if (getWidth() < displayWidth * ratio) {
            endYScale = 0.85f;
            endXScale = 0.85f;
        }

        // Recreated on each layout to use the latest end scales; null before the first layout,
        // which makes doDownAnim do nothing.
        initDownAnimatorSet();
    }

    public void setScaleCenter(float x, float y) {
        // Pivot coordinates are in this view's own pixels; the down and up animators scale around
        // this point.
        setPivotX(x);
        setPivotY(y);
    }

    public void setAllowAnim(boolean allow) {
        allowAnim = allow;
    }

    private void initDownAnimatorSet() {
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(this, "scaleX", BEGIN_SCALE, endXScale);
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(this, "scaleY", BEGIN_SCALE, endYScale);
        downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(downDuration);
        downAnimatorSet.setInterpolator(downPathInterpolator);
        downAnimatorSet.playTogether(animatorX1, animatorY1);
        // These listeners keep xScale and yScale in step with the running shrink.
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
            // Stops the shrink and leaves xScale at the value it had reached.
            downAnimatorSet.cancel();
        }
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(this, "scaleX", xScale, BEGIN_SCALE);
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(this, "scaleY", yScale, BEGIN_SCALE);
        upAnimatorSet = new AnimatorSet();
        // Release time is upDuration times the reached scale over the target: upDuration 250,
        // endXScale 0.95 and xScale 0.98 give 257 ms.
        int duration = (int) (upDuration * xScale / endXScale);
        upAnimatorSet.setDuration(duration);
        upAnimatorSet.setInterpolator(upPathInterpolator);
        upAnimatorSet.playTogether(animatorX1, animatorY1);
        upAnimatorSet.start();
    }

    public void doClickAnim() {
        if (scaleAnimatorSet != null) {
            // Cancel followed by start replays the click animation from its beginning.
            scaleAnimatorSet.cancel();
            scaleAnimatorSet.start();
        }
    }

    /**
     * 按下时缩放(手动控制)
     */
    public void doDownAnim() {
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
            downAnimatorSet.start();
        }
    }

    public boolean isAllowAnim() {
        return allowAnim;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every touch event, including each move.
        LogUtils.log("AnimView", "allowAnim:" + allowAnim);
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
        // The superclass still receives the event, so click listeners fire whatever allowAnim is
        // set to.
        return super.onTouchEvent(event);
    }
}
