/*
 * A LinearLayout that acts as a nested-scrolling parent for its first child. It turns scroll
 * distance the child leaves unconsumed into a translation of that child along the layout's
 * orientation, then springs it back to zero. Touches pass through dispatchTouchEvent, which stops
 * running motion on the first move and tells ancestors whether to intercept. onNestedPreScroll
 * first shrinks any existing offset, onNestedScroll adds half of the leftover delta, and release
 * starts animateReleaseOffset. A fling starts the SpringScroller. computeScroll watches its
 * per-frame change and, once the child cannot scroll further, begins an overscroll whose animator
 * ends in the same bounce. onFinishInflate must run first, because it sets childView, the scroller
 * and the pull limits.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list.nested.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.AppResources;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.interpolator.OverScrollInterpolator;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.spring.SpringEffectHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.util.ScrollChecker;
import com.vivo.springkit.scroller.SpringScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供嵌套滑动能力：滑动到顶部或者底部的时候出现回弹效果，顶部和底部嵌套滑动，父布局实现了嵌套滑动
 *
 */
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * The only child positioned by onLayout and moved by setOverScrollOffset.
     */
    private View childView;//子View
    /**
     * Positive values move the child down or right, negative values move it up or left. It changes
     * only inside setOverScrollOffset.
     */
    private float overscrollOffset;//当前已经滚动的距离

    private ValueAnimator bounceAnimator = null;
    private ValueAnimator scrollAnimator = null;

    /**
     * Used only when the child is a RecyclerView, as the SpringScroller's interpolator.
     */
    private static final Interpolator overshootInterpolator = input -> overshootCurve(input);

    /**
     * Last Y read from springScroller; reset to 0 at each fling so computeScroll can take
     * per-frame differences.
     */
    private int lastVerticalScroll;// 上一次滚动距离
    private int lastHorizontalScroll;// 上一次水平滚动距离

    /**
     * Set by beginOverScroll and cleared when the scroll animator ends. While it is set,
     * computeScroll starts no second overscroll.
     */
    private boolean isOverScrolling = false;//是否在过度滚动，上拉或者下拉过程
    private boolean topOverScrollEnabled = true; // 是否在顶部过度滚动
    private boolean bottomOverScrollEnabled = true; // 是否在底部过度滚动
    private boolean leftOverScrollEnabled = true; // 是否在左侧过度滚动
    private boolean rightOverScrollEnabled = true; // 是否在右侧过度滚动

    private SpringScroller springScroller;

    private float downX = 0;//按下的位置
    private float downY = 0;//按下的位置
    private boolean isDirectionLocked = false;//手指滑动方向是否锁住

    private int moveCount = 0; //记录手指Move的次数
    private boolean touchEnabled = true;
    //父布局是否消费事件，在子View消费事件时可以改为true，这样可以禁止父控件消费事件，否则子View消费事件时父控件会消费掉嵌套滑动事件
    private boolean disallowInterceptEnabled = false;
    private final List<ViewParent> parentsToNotify = new ArrayList<>();
    /**
     * True from ACTION_DOWN until the first move, so endTouch runs once per gesture.
     */
    private boolean isTracking = false;
    private final NestedScrollingParentHelper nestedHelper;
    private OffsetListener offsetListener;
    private int maxPullDownDistance; // 最大可以下拉距离
    private int maxPullUpDistance; // 最大可以上拉距离
    private int maxPullHorizontalDistance; // 最大可以左右滚动距离

    /**
     * Receives each accepted offset, but only in a vertical layout.
     */
    public interface OffsetListener {
        void onOffsetChanged(float offset);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.nestedHelper = new NestedScrollingParentHelper(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
        // getIndex yields positions within AppResources.Styleable.NestedScrollLayout. Position 0
        // sets disallow-intercept (default false) and position 1 sets touch enable (default true).
        // Only attributes present in the XML are visited.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NestedScrollLayout, defStyle, 0);
        try {
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == 0) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == 1) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChild();
        initScroller();
        // Vertical limits use a third of the window width and the horizontal limit a third of the
        // screen height. For example, a width of 1080 caps up and down pulls at 360.
        maxPullDownDistance = maxPullUpDistance = ScrollChecker.getScreenWidth(getContext()) / 3;
        maxPullHorizontalDistance = ScrollChecker.getScreenHeight(getContext()) / 3;
    }

    /**
     * Sets the down and up limits together; the setters below change them one at a time.
     */
    public void setMaxPullVerticalDistance(int maxPullVerticalDistance) {
        this.maxPullDownDistance = maxPullVerticalDistance;
        this.maxPullUpDistance = maxPullVerticalDistance;
    }

    /**
     * 最大下拉距离（正向偏移）
     */
    public void setUserMaxPullDownDistance(int maxPullDownDistance) {
        this.maxPullDownDistance = maxPullDownDistance;
    }

    /**
     * 最大上拉距离（负向偏移）
     */
    public void setUserMaxPullUpDistance(int maxPullUpDistance) {
        this.maxPullUpDistance = maxPullUpDistance;
    }

    /**
     * Called only in a vertical layout, on every accepted offset, including each bounce frame.
     */
    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setMaxPullHorizontalDistance(int maxPullHorizontalDistance) {
        this.maxPullHorizontalDistance = maxPullHorizontalDistance;
    }

    /**
     * 获得子View
     */
    private void initChild() {
        // Runs from onFinishInflate, so the layout has to be inflated with at least one child.
        childView = getChildAt(0);
        if (childView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        // Only a RecyclerView child gets the platform spring effect; the helper's result is
        // ignored.
        if (childView instanceof RecyclerView) {
            SpringEffectHelper.enableSpringEffect(getContext(), childView, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children are measured again with margins after LinearLayout's pass; this needs
        // MarginLayoutParams, which onLayout also casts to.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places only the first child at the padded, margin-shifted top-left corner, whatever the
        // orientation. This override lays out no other child.
        final MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
        childView.layout(
                getPaddingLeft() + lp.leftMargin,
                getPaddingTop() + lp.topMargin,
                getPaddingLeft() + lp.leftMargin + childView.getMeasuredWidth(),
                getPaddingTop() + lp.topMargin + childView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both animators and the scroller so their callbacks no longer move a detached
        // child.
        cancelAnimations();
        abortScroller();
    }

    /**
     * 设置disallowInterceptEnabled
     */
    public void setDisallowInterceptEnable(boolean disallowInterceptEnable) {
        this.disallowInterceptEnabled = disallowInterceptEnable;
    }

    /**
     * 设置touchEnable
     */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnabled = touchEnable;
    }

    /**
     * 分发Touch事件，禁止父布局拦截子布局的Touch事件，因为父布局实现了嵌套滑动，会影响子View的手势；如果是非嵌套子View，disallowInterceptEnabled设置为false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch disabled the event is reported handled and never reaches the children.
        if (!touchEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isTracking = true;
                moveCount = 0;
                isDirectionLocked = false;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isTracking) {
                    // The first move of a gesture stops any fling, overscroll or bounce still
                    // running, so the finger takes over.
                    endTouch();
                }
                final float newDeltaX = event.getRawX() - downX;
                final float newDeltaY = event.getRawY() - downY;
                // Offsets are measured in raw screen coordinates from the down point. Because the
                // count is checked after this decision, the first three moves each decide and the
                // fourth onward do not.
                if (!isDirectionLocked && disallowInterceptEnabled) { // 标记不能被拦截
                    ViewParent viewParent = getParent();
                    if (getOrientation() == HORIZONTAL) { // 左右滚动
                        // A tie goes to the layout's axis only in the horizontal branch; in the
                        // vertical branch a tie lets ancestors intercept.
                        if (Math.abs(newDeltaX) >= Math.abs(newDeltaY)) {
                            // 不拦截左右滑动事件
                            viewParent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowIntercept(true);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowIntercept(false);
                        }
                    } else { // 上下滚动
                        if (Math.abs(newDeltaX) < Math.abs(newDeltaY)) {
                            // 不拦截滑动事件
                            viewParent.requestDisallowInterceptTouchEvent(true);
                            requestDisallowIntercept(true);
                        } else {
                            viewParent.requestDisallowInterceptTouchEvent(false);
                            requestDisallowIntercept(false);
                        }
                    }
                }
                moveCount++;
                // 移动超过2次滑动方向锁定
                if (moveCount > 2) {
                    isDirectionLocked = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Release and cancel both bounce back from the current offset, and a zero offset
                // returns at once. Ancestors are then allowed to intercept again.
                animateReleaseOffset(overscrollOffset);
                if (disallowInterceptEnabled) { // 标记不能被拦截
                    ViewParent viewParent = getParent();
                    viewParent.requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }
                break;
            }
        }
        // Normal dispatch always continues, so the child still receives every event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nestedHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only nested scrolls on the axis matching the orientation; below Lollipop it
        // never accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == VERTICAL) {
                return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
            } else {
                return (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
            }
        }
        return false;
    }

    /**
     * 执行Scroll，子控件未消费的滑动距离用于过度滚动
     *
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getOrientation() == VERTICAL) {
                // Only the leftover distance on the layout's axis is used; the other axis is
                // ignored.
                applyScrollDelta(dyUnconsumed);
            } else {
                applyScrollDelta(dxUnconsumed);
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nestedHelper.onStopNestedScroll(target);
        }
    }

    /**
     * 执行PreScroll，留了部分滑动距离给子控件消费
     *
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            consumePreScroll(dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // 限制最大速度为20000
        velocityX = clampVelocity(velocityX);
        // The result only fills the return value; startFling does its own clamping.
        velocityY = clampVelocity(velocityY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The spring fling starts on every pre-fling, whatever is returned. The fling is
            // claimed only when its sign matches the offset's: velocityY 3000 with offset 40
            // returns true, so the child does not fling; with offset 0 it returns false.
            startFling(velocityX, velocityY);
            if (getOrientation() == VERTICAL) {
                // 非过度滚动状态下不拦截子View的惯性滑动
                return (velocityY > 0 && overscrollOffset > 0) || (velocityY < 0 && overscrollOffset < 0);
            } else {
                return (velocityX > 0 && overscrollOffset > 0) || (velocityX < 0 && overscrollOffset < 0);
            }
        } else {
            return false;
        }
    }

    /**
     * 子view fling时，限制速度后交给父类处理
     *
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // 限制最大速度为20000
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clamped values go to the default handling; below Lollipop the fling is reported as
            // consumed.
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        } else {
            return true;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame compares the scroller's position with the last one. Moving negative while the
        // child is at its start and the offset is not negative begins direction 1, and moving
        // positive at its end begins direction 0. For example, Y going from -500 to -540 gives
        // beginOverScroll(1, -40).
        if (springScroller != null && !springScroller.isFinished() && springScroller.computeScrollOffset()) {
            if (getOrientation() == VERTICAL) {
                // 垂直方向的滚动
                final int newValue = springScroller.getCurrY();
                final int delta = newValue - lastVerticalScroll;
                lastVerticalScroll = newValue;
                if (!isOverScrolling && delta < 0 && overscrollOffset >= 0 && !ScrollChecker.canScrollUp(childView)) {
                    beginOverScroll(1, delta);
                } else if (!isOverScrolling && delta > 0 && overscrollOffset <= 0 && !ScrollChecker.canScrollDown(childView)) {
                    beginOverScroll(0, delta);
                }
            } else {
                // 水平方向滚动
                final int newValue = springScroller.getCurrX();
                int delta = newValue - lastHorizontalScroll;
                lastHorizontalScroll = newValue;
                if (!isOverScrolling && delta < 0 && overscrollOffset >= 0 && !ScrollChecker.canScrollLeft(childView)) {
                    // Horizontally, direction 3 is the start edge and 2 the end edge, chosen by
                    // the same sign and edge rules.
                    beginOverScroll(3, delta);
                } else if (!isOverScrolling && delta > 0 && overscrollOffset <= 0 && !ScrollChecker.canScrollRight(childView)) {
                    beginOverScroll(2, delta);
                }
            }
            // Keeps computeScroll being called while the scroller still runs.
            invalidate();
        }
    }

    /**
     * 终止Scroller，移除动画
     */
    private void endTouch() {
        // Cancelling the scroll animator here marks it cancelled, so its end listener skips the
        // bounce.
        this.abortScroller();
        this.cancelAnimations();
        this.isTracking = false;
    }

    /**
     * 优先让自己消费滚动值，获取overscrollOffset给子View消费消耗掉的距离
     *
     */
    private void consumePreScroll(int dx, int dy, int[] consumed) {
        // Shrinks an existing offset before the child gets the delta. With offset 30 and dy 50, 30
        // is consumed, the offset becomes 0 and 20 is left for the child. With dy 10, 10 is
        // consumed and the offset becomes 20.
        if (getOrientation() == VERTICAL) {
            if (dy > 0 && overscrollOffset > 0) {//向上滚动
                if (dy > overscrollOffset) {
                    consumed[1] += overscrollOffset;
                    setOverScrollOffset(0);
                } else {
                    consumed[1] += dy;
                    setOverScrollOffset(overscrollOffset - dy);
                }
            }

            if (dy < 0 && overscrollOffset < 0) {//向下滚动
                // Mirror case: with offset -30 and dy -50, -30 is consumed and the offset returns
                // to 0.
                if (dy < overscrollOffset) {
                    consumed[1] += overscrollOffset;
                    setOverScrollOffset(0);
                } else {
                    consumed[1] += dy;
                    setOverScrollOffset(overscrollOffset - dy);
                }
            }
        } else {
            if (dx > 0 && overscrollOffset > 0) {//左滚动
                if (dx > overscrollOffset) {
                    consumed[0] += overscrollOffset;
                    setOverScrollOffset(0);
                } else {
                    consumed[0] += dx;
                    setOverScrollOffset(overscrollOffset - dx);
                }
            }

            if (dx < 0 && overscrollOffset < 0) {//右滚动
                if (dx < overscrollOffset) {
                    consumed[0] += overscrollOffset;
                    setOverScrollOffset(0);
                } else {
                    consumed[0] += dx;
                    setOverScrollOffset(overscrollOffset - dx);
                }
            }
        }
    }

    /**
     * 滚动之后顶部子视图移动，计算偏移量
     *
     * @param delta 偏移量
     */
    private void applyScrollDelta(float delta) {
        if (delta == 0) {
            return;
        }
        // Half the delta is applied, with the sign flipped. For example, offset 0 with
        // dyUnconsumed -40 gives offset 20, moving the child down by 20.
        final float newOffset = overscrollOffset + -0.5f * delta;
        setOverScrollOffset(newOffset);
    }

    /**
     * 设置Overscroller，如果传入的是RecyclerView，使用阻尼插值器
     */
    private void initScroller() {
        // Built once. A RecyclerView child gets overshootInterpolator and any other child gets the
        // scroller's default.
        if (springScroller != null) {
            return;
        }
        if (childView instanceof RecyclerView) {
            springScroller = new SpringScroller(getContext(), overshootInterpolator);
        } else {
            springScroller = new SpringScroller(getContext());
        }
    }

    /**
     * 设置顶部是否可以过度滑动
     */
    public void setTopOverScrollEnable(boolean overScrollEnable) {
        this.topOverScrollEnabled = overScrollEnable;
    }

    /**
     * 设置底部是否可以过度滑动
     */
    public void setBottomOverScrollEnable(boolean overScrollEnable) {
        this.bottomOverScrollEnabled = overScrollEnable;
    }

    /**
     * 设置左侧是否可以过度滑动
     */
    public void setLeftOverScrollEnable(boolean overScrollEnable) {
        this.leftOverScrollEnabled = overScrollEnable;
    }

    /**
     * 设置右侧是否可以过度滑动
     */
    public void setRightOverScrollEnable(boolean overScrollEnable) {
        this.rightOverScrollEnabled = overScrollEnable;
    }

    /**
     * 启动惯性滑动，后续在computeScroll()中处理
     */
    private void startFling(float velocityX, float velocityY) {
        // 限制最大速度为20000
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);

        if (getOrientation() == VERTICAL) {
            // Flings from 0 with an unbounded range on the layout's axis; zeroing the last value
            // makes computeScroll's first delta relative to 0.
            lastVerticalScroll = 0;
            this.springScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastHorizontalScroll = 0;
            this.springScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }

        invalidate();
    }

    /**
     * 如果初始速度超过最大速度则使用最大速度
     *
     * @param value 输入值
     * @return 输出值
     */
    private float clampVelocity(float value) {
        // Zero takes the else branch and stays 0. For example, 25000 becomes 20000 and -30000
        // becomes -20000.
        if (value > 0) {// 正方向
            value = Math.min(value, 20000);
        } else {// 负方向
            value = Math.max(value, -20000);
        }

        return value;
    }

    /**
     * 开始过度滚动
     */
    private void beginOverScroll(int direction, int velocity) {
        // Set before animating so computeScroll does not start another overscroll while this one
        // runs.
        this.isOverScrolling = true;
        this.animateFling(direction, velocity);

    }

    /**
     * 应用给定的overscroll偏移并渲染到屏幕上
     *
     * @param offset 目标偏移量
     */
    private void setOverScrollOffset(float offset) {
        // 正向偏移：检查顶部和左侧是否可以滚动
        if (!topOverScrollEnabled) {
            // Each flag guards a sign on either orientation: turning off top or left rejects every
            // positive offset, and turning off bottom or right rejects every negative one.
            if (offset > 0) {
                return;
            }
        }
        if (!leftOverScrollEnabled) {
            if (offset > 0) {
                return;
            }
        }
        // 负向偏移：检查底部和右侧是否可以滚动
        if (!bottomOverScrollEnabled) {
            if (offset < 0) {
                return;
            }
        }
        if (!rightOverScrollEnabled) {
            if (offset < 0) {
                return;
            }
        }

        if (getOrientation() == VERTICAL) { // 上下滚动
            // An offset beyond the limit is dropped, not clamped. With a limit of 360 and a
            // current 350, a request for 365 leaves 350, while exactly 360 is accepted.
            if (Math.abs(offset) > (offset > 0 ? maxPullDownDistance : maxPullUpDistance)) { // 控制最大可以滚动距离
                return;
            }
        } else { // 左右滚动
            if (Math.abs(offset) > maxPullHorizontalDistance) { // 控制最大可以滚动距离
                return;
            }
        }

        overscrollOffset = offset;
        if (childView != null) {
            // 如果为垂直方向则进行Y轴上的展示，否则进行X轴上的展示
            if (getOrientation() == VERTICAL) {
                childView.setTranslationY(overscrollOffset);

                if (offsetListener != null) {
                    offsetListener.onOffsetChanged(overscrollOffset);
                }
            } else {
                childView.setTranslationX(overscrollOffset);
            }
        }
    }

    /**
     * 用于回弹的动画
     */
    private void animateReleaseOffset(float currentOffset) {
        // Nothing to bounce back from.
        if (currentOffset == 0) { // 不需要回弹
            return;
        }
        // 回弹过程中，直接返回
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            return;
        }
        // Built lazily once, with a listener, interpolator and 300 ms duration; later calls only
        // reset the start value.
        if (bounceAnimator == null) {
            bounceAnimator = ValueAnimator.ofFloat(currentOffset, 0);
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    setOverScrollOffset(value);
                }
            });
            bounceAnimator.setInterpolator(new OverScrollInterpolator());//回弹使用阻尼插值器
            bounceAnimator.setDuration(300);
        } else {
            bounceAnimator.setFloatValues(currentOffset, 0f);
        }
        bounceAnimator.start();
    }

    /**
     * 用于overscroll操作的动画
     *
     */
    private void animateFling(final int direction, float initialVelocity) {
        // Stops the fling and any bounce or earlier overscroll, so only this animation drives the
        // offset.
        abortScroller();
        cancelAnimations();

        if (getOrientation() == VERTICAL) {
            // Caps the per-frame velocity at -160 for a vertical top overscroll and -120 for a
            // horizontal left one. The opposite directions are limited to 160 and 120.
            initialVelocity = direction == 1 ? Math.max(-160, initialVelocity) : Math.min(160, initialVelocity);
        } else if (getOrientation() == HORIZONTAL) {
            initialVelocity = direction == 3 ? Math.max(-120, initialVelocity) : Math.min(120, initialVelocity);
        }

        int start;
        int end;
        if (getOrientation() == VERTICAL) {
            start = springScroller.getFinalY();
            end = springScroller.getCurrY();
        } else {
            start = springScroller.getFinalX();
            end = springScroller.getCurrX();
        }
        // Taken from the scroller after the abort above, as final minus current position; it only
        // sets the duration.
        int distance = start - end;

        if (scrollAnimator == null) {
            // Counts linearly down from the capped velocity to 0, and each frame's value becomes a
            // scroll delta. Value -40 becomes applyScrollDelta(-20), which adds 10 to the offset,
            // so the push fades out as the value nears 0.
            scrollAnimator = ValueAnimator.ofFloat(initialVelocity, 0);

            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 将动画值作为两次更新之间的滚动增量
                    float computeValue = (Float) animation.getAnimatedValue();
                    applyScrollDelta(computeValue * 0.5f);
                }
            });

            scrollAnimator.setInterpolator(new LinearInterpolator());

            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                // Reset on start and set on cancel. A cancel, from endTouch or a newer
                // animateFling, skips the bounce, yet onAnimationEnd still runs and clears
                // isOverScrolling.
                boolean cancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        animateReleaseOffset(overscrollOffset);
                    }
                    // Clears the nested axes recorded by the helper.
                    onStopNestedScroll(null);
                    isOverScrolling = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });
        } else {
            scrollAnimator.setFloatValues(initialVelocity, 0);
        }

        // Duration is computed for each run, since the distance changes.
        long duration = calculateFlingDuration(distance);
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    /**
     * 中断所有Scroller
     */
    private void abortScroller() {
        // Only a scroller that is still running is aborted.
        if (springScroller != null && !springScroller.isFinished()) {
            springScroller.abortAnimation();
        }
    }

    /**
     * 取消所有动画
     */
    private void cancelAnimations() {
        cancelAnimator(bounceAnimator);
        cancelAnimator(scrollAnimator);
    }

    /**
     * 取消给定的animator
     */
    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * 计算fling的持续时间
     *
     */
    private long calculateFlingDuration(int distance) {
        float ratio;
        if (getOrientation() == VERTICAL) {
            // Vertical distance is divided by screen width and horizontal by screen height. For
            // example, 540 over 1080 gives a ratio of 0.5, a base of 1000 and 1000^0.44 of about
            // 20, so the 65 ms floor applies. A ratio of 10 gives a base of 20000 and about 78 ms.
            ratio = Math.abs((float) distance / ScrollChecker.getScreenWidth(getContext()));
        } else {
            ratio = Math.abs((float) distance / ScrollChecker.getScreenHeight(getContext()));
        }
        float baseDuration = ratio * 2000.0F;
        return Math.max(65, (long) Math.pow(baseDuration, 0.44));
    }

    /**
     * 通知列表中的父布局是否禁止拦截事件
     *
     */
    private void requestDisallowIntercept(boolean disAllowIntercept) {
        // Null entries are skipped.
        for (ViewParent viewParent : parentsToNotify) {
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(disAllowIntercept);
            }
        }
    }

    /**
     * 1 + (x-1)^5 maps 0 to 0 and 1 to 1 and rises fast early. For example, 0.5 gives 1 - 0.03125
     * = 0.96875.
     */
    private static float overshootCurve(float x) {
        return 1.0f + ((x - 1.0f) * (x - 1.0f) * (x - 1.0f) * (x - 1.0f) * (x - 1.0f));
    }
}
