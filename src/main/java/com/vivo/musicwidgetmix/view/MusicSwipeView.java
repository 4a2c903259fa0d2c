/*
 * Drags the content view set by setView horizontally and settles it in one of three places: at
 * rest (translation 0), open at a fixed leftward offset, or off the right edge as a dismissal.
 * onInterceptTouchEvent claims the gesture once the finger moves mostly sideways, and onTouchEvent
 * then moves the content's translationX, damping and capping it. On release it picks a target from
 * the open flag isDOChange, the distance moved and the fling velocity, and animates there with
 * ObjectAnimators timed by FlingAnimationHelper. Drag moves and animation frames report a 0-to-1
 * progress for leftward offsets to the SwipeListener. Opening also posts mRestoreTask, which snaps
 * back to rest after four seconds unless the next touch down removes it.
 */
package com.vivo.musicwidgetmix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.anim.AnimationInterpolators;
import com.vivo.musicwidgetmix.utils.FlingAnimationHelper;

/*
 * A RelativeLayout whose content view can be swiped horizontally.
 *
 *  a. A swipe starts once the horizontal distance exceeds the paging touch slop.
 *  b. A swipe ends on ACTION_UP or ACTION_CANCEL; the state is reset on the next ACTION_DOWN.
 * */

public class MusicSwipeView extends RelativeLayout {
    private static final String TAG = "MusicSwipeView";
    private static final int TYPE_RELEASE_SLIDE_AUTH = -1;
    private static final int TYPE_REQUEST_ALL_SLIDE = 0;
    private static final int TYPE_REQUEST_VERTICAL_SLIDE = 1;
    private static final int TYPE_REQUEST_HORIZON_SLIDE = 3;

    /**
     * Velocity cap before density scaling; getMaxVelocity multiplies it by the display density
     * before it bounds computeCurrentVelocity.
     */
    private static final int MAX_VELOCITY = 4000;
    /**
     * Dismiss duration in ms, used when the release velocity is exactly zero.
     */
    private static final int DEFAULT_ESCAPE_ANIMATION_DURATION = 200;
    private static final int MAX_ESCAPE_ANIMATION_DURATION = 400;
    private static final int ANIMATION_DURATION_FOR_CLICK_DELETE = 200;
    /**
     * Upper bound in ms on a dismiss duration derived from the velocity.
     */
    private static final long MAX_ANIM_DURATION = 400;
    private static final float DELETE_FROM_MENU = 0;
    private static final boolean FADE_OUT_DURING_SWIPE = true;


    private boolean mFadeDependingOnAmountSwiped;
    private boolean dismissIfSwipedFarAway;
    /**
     * Horizontal finger offset of the latest move after clamping and damping; the release logic
     * reads its sign and size to choose the target.
     */
    private float mCurrentDelta;
    private int mSwipingDirection = -1;
    /**
     * The minimum horizontal distance before we start dragging the view
     */
    private float mPagingTouchSlop;
    /**
     * Display density, applied to both the escape velocity and the maximum velocity.
     */
    private float mDensityScale;
    /**
     * Translation of the content when the current drag began; each move sets the translation to
     * this value plus the finger delta.
     */
    private float mTransition = 0f;
    /**
     * Cleared on each touch down and set by the first move handled in onTouchEvent, so
     * startPosition is chosen once per gesture from that move's direction.
     */
    private boolean isOneTouch = false;
    /**
     * Finger distance past which slow-swipe damping starts: 50 for a rightward first move, 200 for
     * a leftward one.
     */
    private int startPosition = 0;
    /**
     * Unscaled fling speed that a release must exceed to count as fast.
     */
    private float mEscapeVelocity = 5000f;

    private final long mLongPressTimeout;
    /**
     * Touch-down position; the X is rebased when a drag starts, so later deltas measure from the
     * drag start rather than from the down point.
     */
    private float mInitialXTouchPos;
    private float mInitialYTouchPos;

    private VelocityTracker mVelocityTracker;

    private SwipeListener mSwipeListener;
    private View mCurrentView;
    /**
     * True while a snap animation runs; passed on to onSwiping.
     */
    private boolean mSnappingChild;
    private boolean mDragging = false;
    /**
     * Set once the long-press runnable fires; while set, moves in this gesture can no longer start
     * a drag.
     */
    private boolean mLongPressSent;
    /**
     * Drag length that, when isCloseDirectlyWhenLefSwipe is on, lets a swipe that begins in the
     * open state close it.
     */
    private float mLeftSwipeToCloseThreshold;
    private float mLeftSwipeMaxFraction = 0.6f;
    /**
     * Translation of the open position, set to -408 in the constructor; swipe progress also
     * reaches 1 at this offset.
     */
    private float mTargetLeft;
    private Handler mHandler;
    private float maxScrollSize = 500;
    //滑动到view的多长距离被允许消失
    private float swipeFarEnoughSizeFraction = 0.6f;
    private float maxScrollFraction = 0.3f;
    /**
     * Open flag: set when the content is snapped to mTargetLeft, cleared when it is snapped or
     * reset to 0.
     */
    private boolean isDOChange;
    private boolean mDisableHwLayers;

    private boolean isCanLefSwipe = false;
    private boolean isCloseDirectlyWhenLefSwipe = false;
    // whether the listener allows the child to be dragged
    private boolean mIsChildCanBeDragged;
    /**
     * Bounds that clamp the progress passed to onUpdateAlphaFromOffset.
     */
    private float mMinSwipeProgress = 0.0f;
    private float mMaxSwipeProgress = 1.0f;
    /**
     * Maps dismissed children to their corresponding animators.
     */
    private final ArrayMap<View, Animator> mDismissPendingMap = new ArrayMap<>();

    /**
     * Enables sine damping past startPosition for leftward drags; the rightward flag below applies
     * only while the content is not open.
     */
    private boolean mIsLeftSwipeSlowly;
    private boolean mIsRightSwipeSlowly;

    /**
     * Fires mLongPressTimeout after touch down unless a drag start, a release or cancelLongPress
     * removes it first; it reports event 1 once and then blocks drag starts for the rest of the
     * gesture.
     */
    private final Runnable mPerformLongPress = new Runnable() {
        @Override
        public void run() {
            if (mCurrentView != null && !mLongPressSent) {
                mLongPressSent = true;
                if (mSwipeListener != null) {
                    mSwipeListener.onNotifyLockScreenSwipeEvent(1);
                }
            }
        }
    };

    /**
     * Posted for four seconds after opening; snaps the content back to rest using the X velocity
     * the tracker last computed.
     */
    public Runnable mRestoreTask = new Runnable() {
        @Override
        public void run() {
            handleSwipeFromOpenState(getVelocity(mVelocityTracker));
        }
    };
    private FlingAnimationHelper mFlingAnimationUtils;

    public MusicSwipeView(Context context) {
        this(context, null);
    }

    public MusicSwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MusicSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mTargetLeft = -408f;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mSlopMultiplier = configuration.getScaledAmbiguousGestureMultiplier();
        }

        // Obtained once and reused for every gesture; it is cleared on each touch down.
        this.mVelocityTracker = VelocityTracker.obtain();
        final Resources res = context.getResources();
        this.mDensityScale = res.getDisplayMetrics().density;
        this.mHandler = new Handler();
        this.mLongPressTimeout = 500;

        mFadeDependingOnAmountSwiped = FADE_OUT_DURING_SWIPE;

        mLeftSwipeToCloseThreshold = 160.0f;

        mFlingAnimationUtils = new FlingAnimationHelper(res.getDisplayMetrics(), 0.4f);
    }

    /**
     * Returns the size of the view to use in animations and gestures.
     */
    public float getSize() {
        // Measured width of the content, or of this layout before setView; it sets the clamp
        // limit, the damping scale, the left cap and the dismiss target.
        return mCurrentView != null ? mCurrentView.getMeasuredWidth() : getMeasuredWidth();
    }

    /**
     * Returns the translation of the view.
     */
    public float getTranslation() {
        return mCurrentView != null ? mCurrentView.getTranslationX() : getTranslationX();
    }

    /**
     * Applies the offset to the content view, or to this layout itself when none is set;
     * getTranslation reads from the same view.
     */
    public void setTranslation(float φ) {
        if (mCurrentView != null) {
            mCurrentView.setTranslationX(φ);
        } else {
            setTranslationX(φ);
        }
    }

    public void setLeftSwipeMaxFraction(float fraction) {
        mLeftSwipeMaxFraction = fraction;
    }

    private float getLeftSwipeMaxDistance() {
        // With the default fraction 0.6 and 1000 px wide content, a leftward drag stops at -600.
        return getSize() * mLeftSwipeMaxFraction;
    }

    /**
     * Gets the currently set escape velocity, scaled by the density.
     */
    private float getEscapeVelocity() {
        // Example: the default 5000 at density 3 gives 15000 px per second.
        return getUnScaledEscapeVelocity() * mDensityScale;
    }

    /**
     * Invalidates the view.
     */
    private void invalidateView() {
        if (mCurrentView != null) {
            mCurrentView.invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Gets the the unscaled escape velocity to be scaled by the density.
     */
    private float getUnScaledEscapeVelocity() {
        return mEscapeVelocity;
    }

    /**
     * Gets the max velocity allowed.
     */
    public float getMaxVelocity() {
        // Example: density 2.75 gives 11000 px per second.
        return MAX_VELOCITY * mDensityScale;
    }

    /**
     * Gets the current velocity of the swipe.
     */
    public float getVelocity(VelocityTracker vt) {
        // Reads the X velocity from the tracker's last computeCurrentVelocity call; with the unit
        // of 1000 used at release it is in px per second and positive for rightward motion.
        return vt.getXVelocity();
    }

    /**
     * Sets the density scale.
     */
    public void setDensityScale(float densityScale) {
        mDensityScale = densityScale;
    }


    /**
     * Sets the paging touch slop.
     */
    public void setPagingTouchSlop(float pageTouchSlop) {
        mPagingTouchSlop = pageTouchSlop;
    }

    /**
     * The content fills this layout; each call adds another child and makes it the one that is
     * swiped and animated.
     */
    public void setView(View view) {
        LayoutParams lp =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        mCurrentView = view;
        addView(view);
    }

    /**
     * True makes onTouchEvent consume events without moving the content in either direction, not
     * only leftward.
     */
    public void interceptLeftSwipe(boolean isCanLefSwipe) {
        this.isCanLefSwipe = isCanLefSwipe;
    }

    public void setMaxScrollSize(int maxScrollSize) {
        this.maxScrollSize = maxScrollSize;
    }

    public void setMaxScrollFraction(int maxScrollFraction) {
        this.maxScrollFraction = maxScrollFraction;
    }

    public void setEscapeVelocity(float escapeVelocity) {
        this.mEscapeVelocity = escapeVelocity;
    }

    public void setDismissIfSwipedFarAway(boolean dismissIfSwipedFarAway) {
        this.dismissIfSwipedFarAway = dismissIfSwipedFarAway;
    }

    public void setIsLeftSwipeSlowly(boolean isLeftSwipeSlowly) {
        mIsLeftSwipeSlowly = isLeftSwipeSlowly;
    }

    public void setIsRightSwipeSlowly(boolean isRightSwipeSlowly) {
        mIsRightSwipeSlowly = isRightSwipeSlowly;
    }

    public void setLeftSwipeToCloseThreshold(float leftSwipeToCloseThreshold) {
        mLeftSwipeToCloseThreshold = leftSwipeToCloseThreshold;
    }

    public void setIsCloseWhenLefSwipe(boolean isCloseDirectlyWhenLefSwipe) {
        this.isCloseDirectlyWhenLefSwipe = isCloseDirectlyWhenLefSwipe;
    }

    private boolean isFalseGesture(MotionEvent ev) {
        return false;
    }

    public boolean isOpenState() {
        return isDOChange;
    }

    /**
     * Jumps to rest without animation and clears the open flag; a posted mRestoreTask stays until
     * removeRestoreTask or the next touch down removes it.
     */
    public void resetTransition() {
        isDOChange = false;
        setTranslation(0f);
    }

    public void removeRestoreTask() {
        mHandler.removeCallbacks(mRestoreTask);
    }

    public void setListener(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    public void setFadeDependingOnAmountSwiped(boolean fadeDependingOnAmountSwiped) {
        mFadeDependingOnAmountSwiped = fadeDependingOnAmountSwiped;
    }

    /**
     * onNotifyLockScreenSwipeEvent gets 1 when a long press fires or a drag starts and -1 on
     * release in onTouchEvent; onSwiping runs on each handled move; onUpdateAlphaFromOffset gets
     * the clamped progress; and ifChildCanBeDragged is asked on every touch down.
     */
    public interface SwipeListener {
        void onSwipeStart();

        void onSwiping(float mCurrentDelta, float translation, boolean isDoChange, boolean isChildSnapping);

        void onDismissCallback();

        boolean ifChildCanBeDragged(MotionEvent ev);

        void onNotifyLockScreenSwipeEvent(int swipeEvent);

        void onUpdateAlphaFromOffset(float alpha);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean sendingLongPress = false;
        switch (ev.getAction()) {
            // Resets the per-gesture state, records the start point and the current translation,
            // and restarts the long-press timer.
            case MotionEvent.ACTION_DOWN:
                isOneTouch = false;
                mDragging = false;
                mLongPressSent = false;
                mSnappingChild = false;
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mInitialXTouchPos = ev.getX();
                mInitialYTouchPos = ev.getY();
                mTransition = getTranslation();
                mCurrentDelta = 0;
                mIsChildCanBeDragged = true;
                // remove the restoring task scheduled when the view opened
                mHandler.removeCallbacks(mRestoreTask);
                // schedule the long-press check
                mHandler.postDelayed(mPerformLongPress, mLongPressTimeout);
                if (mSwipeListener != null) {
                    mIsChildCanBeDragged = mSwipeListener.ifChildCanBeDragged(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press, moves are ignored, so no drag can start in this gesture.
                if (mCurrentView == null || mLongPressSent) {
                    break;
                }
                mVelocityTracker.addMovement(ev);

                float deltaX1 = ev.getX() - mInitialXTouchPos;
                float deltaY1 = ev.getY() - mInitialYTouchPos;//垂直方向

                float pagingTouchSlop = mPagingTouchSlop;
                // On Android Q and later, a gesture the system classifies as ambiguous needs a
                // wider slop, scaled by mSlopMultiplier.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final int classification = ev.getClassification();
                    if (classification == MotionEvent.CLASSIFICATION_AMBIGUOUS_GESTURE) {
                        pagingTouchSlop *= mSlopMultiplier;
                    }
                }

                // The horizontal offset must beat both the slop and the vertical offset; with a
                // slop of 24, a move of (30, 10) starts a drag but (30, 40) does not.
                if (Math.abs(deltaX1) > pagingTouchSlop && Math.abs(deltaX1) > Math.abs(deltaY1)) {
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart();
                        mSwipeListener.onNotifyLockScreenSwipeEvent(1);
                    }
                    // Rebasing the start X drops the slop distance, so the content does not jump
                    // by the slop when dragging begins.
                    mInitialXTouchPos = ev.getX();
                    mDragging = true;
                    mTransition = getTranslation();
                    cancelLongPress();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && ev.getClassification() == MotionEvent.CLASSIFICATION_DEEP_PRESS
                        && mHandler.hasCallbacks(mPerformLongPress)) {
                    // A deep press fires the long press at once instead of waiting for the
                    // timeout, but only while the timer is still pending.
                    cancelLongPress();
                    mPerformLongPress.run();
                }
                sendingLongPress = mDragging && mIsChildCanBeDragged && !mLongPressSent;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag state is read before the reset below, so the event that ends a drag is
                // still intercepted; the expression after the switch would see the reset values
                // and return false.
                sendingLongPress = mDragging && mIsChildCanBeDragged && !mLongPressSent;
                mDragging = false;
                mLongPressSent = false;
                mIsChildCanBeDragged = true;
                cancelLongPress();

                if (sendingLongPress) {
                    return true;
                }
                break;
        }
        sendingLongPress = mDragging && mIsChildCanBeDragged && !mLongPressSent;
        return sendingLongPress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event without moving when a long press fired and the listener refused
        // dragging, or while interceptLeftSwipe(true) is in effect.
        if ((mLongPressSent && !mIsChildCanBeDragged) || isCanLefSwipe) {
            return true;
        }
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();
        float deltaX;
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MOVE:
                // Offset is measured from the drag start point set in onInterceptTouchEvent.
                deltaX = ev.getX() - mInitialXTouchPos;
                float absDeltaX = Math.abs(deltaX);
                float size = getSize();
                float limit = size * maxScrollFraction;
                // A finger offset of a full width or more is replaced by the fixed limit, size
                // times maxScrollFraction; for example 300 for 1000 px at 0.3.
                if (absDeltaX >= size) {
                    deltaX = deltaX > 0 ? limit : -limit;
                } else {
                    // The first move fixes startPosition from its direction, and later moves in
                    // the other direction keep that value.
                    if (!isOneTouch) {
                        startPosition = deltaX > 0 ? getConstrainSwipeStartPosition()
                                : getConstrainLeftSwipeStartPosition();
                        isOneTouch = true;
                    }
                    // Past startPosition, damping applies to leftward drags when
                    // mIsLeftSwipeSlowly is set, and to rightward ones only when
                    // mIsRightSwipeSlowly is set and the content is not open.
                    if (absDeltaX > startPosition &&
                            (deltaX > 0 && mIsRightSwipeSlowly && !isDOChange
                                    || deltaX < 0 && mIsLeftSwipeSlowly)) {
                        deltaX = calculateTransitionX(deltaX, limit);
                    }
                }
                mCurrentDelta = deltaX;
                // when left swipe to full opened, need to block drag
                if (mCurrentDelta < 0) {
                    // Only leftward moves are capped at the left maximum; a rightward move has no
                    // cap at this point.
                    if (Math.abs(mTransition + deltaX) <
                            getLeftSwipeMaxDistance()) {
                        setTranslation(mTransition + deltaX);
                    } else {
                        setTranslation(-1 * getLeftSwipeMaxDistance());
                    }
                } else {
                    setTranslation(mTransition + deltaX);
                }

                if (mSwipeListener != null) {
                    mSwipeListener.onSwiping(mCurrentDelta, getTranslation(), isDOChange, mSnappingChild);
                }
                updateSwipeProgressFromOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second, bounded by getMaxVelocity in both directions.
                mVelocityTracker.computeCurrentVelocity(1000 /* px/sec */, getMaxVelocity());
                if (mSwipeListener != null) {
                    mSwipeListener.onNotifyLockScreenSwipeEvent(-1);
                }
                float velocity = getVelocity(mVelocityTracker);
                // From open: a rightward drag past the slop closes. With
                // isCloseDirectlyWhenLefSwipe, any drag longer than mLeftSwipeToCloseThreshold
                // (160 by default) closes too. Otherwise the content snaps back open and the
                // four-second restore timer starts again.
                if (isDOChange) {
                    if (mCurrentDelta > 0 && mCurrentDelta > mPagingTouchSlop) {
                        handleSwipeFromOpenState(velocity);
                    } else if (isCloseDirectlyWhenLefSwipe &&
                            Math.abs(mCurrentDelta) > mLeftSwipeToCloseThreshold) {
                        handleSwipeFromOpenState(velocity);
                    } else {
                        handleSwipeFromCloseState(velocity);
                    }
                } else {
                    // From rest: any leftward drag opens, whatever its length; a zero or rightward
                    // drag either dismisses or returns to rest.
                    boolean endSwipeFromCloseState = mCurrentDelta < 0;
                    if (endSwipeFromCloseState) {
                        handleSwipeFromCloseState(velocity);
                    } else {
                        // Dismissal needs ACTION_UP, so a cancel never dismisses. A far but slow
                        // swipe uses the accelerating interpolator with a computed duration; a
                        // fast one hands the timing to FlingAnimationHelper.
                        if (isDismissGesture(ev)) {
                            boolean canBeRemoved = swipeFastEnough();
                            dismissChild(velocity, !canBeRemoved);
                        } else {
                            handleSwipeFromOpenState(velocity);
                        }
                    }
                }
                mSwipingDirection = -1;
                mDragging = false;
                break;
        }
        return true;
    }

    private void dismissChild(float velocity, boolean useAccelerateInterpolator) {
        // Dismisses with no delay and a duration of 0, which makes the long overload derive the
        // duration.
        dismissChild(velocity, 0, useAccelerateInterpolator, 0);
    }

    /**
     * Fades and shrinks the content to nothing over 200 ms instead of sliding it; mCurrentView
     * must already be set. The hardware layer is held only while the animation runs.
     */
    public void dismissChildWithCustomAnimator() {
        if (!mDisableHwLayers) {
            mCurrentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        int duration = 200;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mCurrentView, "alpha", 1f, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mCurrentView, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mCurrentView, "scaleY", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSwipeListener != null) {
                    mSwipeListener.onDismissCallback();
                }

                if (!mDisableHwLayers) {
                    mCurrentView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(AnimationInterpolators.FADE_OUT_INTERPOLATOR);
        animatorSet.start();
    }

    public void dismissChild(final float velocity, long startDelay,
                             boolean useAccelerateInterpolator, long duration) {

        // The target is the content's own width, which slides it fully off the right edge.
        final float newPos = getSize();
        // Duration 0 means derive it as remaining distance over speed, capped at 400 ms. With size
        // 1000, translation 300 and velocity 2000 this gives 700 * 1000 / 2000 = 350 ms; velocity
        // 1000 gives 700, capped to 400. Zero velocity uses 200 ms.
        if (duration == 0) {
            if (velocity != 0) {
                duration = Math.min(MAX_ANIM_DURATION, (int) (
                        Math.abs(newPos - getTranslation()) * 1000f / Math.abs(velocity)));
            } else {
                duration = DEFAULT_ESCAPE_ANIMATION_DURATION;
            }
        }

        if (!mDisableHwLayers && mCurrentView != null) {
            mCurrentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        Animator anim = getViewTranslationAnimator(
                newPos, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onTranslationUpdate((Float) animation.getAnimatedValue());
                    }
                });

        if (anim == null) {
            return;
        }

        // The computed duration applies only on this branch; otherwise FlingAnimationHelper sets
        // the timing from the velocity and the size.
        if (useAccelerateInterpolator) {
            anim.setInterpolator(AnimationInterpolators.DISMISS_INTERPOLATOR);
            anim.setDuration(duration);
        }else {
            mFlingAnimationUtils.startDismissAnimation(anim, this.getTranslation(), newPos,
                    velocity, getSize());
        }
        if (startDelay > 0) {
            anim.setStartDelay(startDelay);
        }

        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            // Android also calls onAnimationEnd after a cancel, so the listener is told of the
            // dismissal either way.
            @Override
            public void onAnimationEnd(Animator animation) {
                updateSwipeProgressFromOffset();
                mDismissPendingMap.remove(mCurrentView);
                if (mSwipeListener != null) {
                    mSwipeListener.onDismissCallback();
                }

                if (!mDisableHwLayers && mCurrentView != null) {
                    mCurrentView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        // The animator stays mapped to the view until the animation ends.
        mDismissPendingMap.put(mCurrentView, anim);
        anim.start();
    }

    /**
     * Called on every frame of the snap and dismiss animations with the animated translation.
     */
    public void onTranslationUpdate(float val) {
        updateSwipeProgressFromOffset(val);
    }

    public void updateSwipeProgressFromOffset() {
        updateSwipeProgressFromOffset(getTranslation());
    }

    private void updateSwipeProgressFromOffset(float translation) {
        // Rightward offsets report nothing, so the progress only tracks movement toward the open
        // position and beyond it.
        if (translation > 0) {
            return;
        }
        float swipeProgress = getSwipeProgressForOffset(translation);
        if (mSwipeListener != null) {
            mSwipeListener.onUpdateAlphaFromOffset(swipeProgress);
        }
        invalidateGlobalRegion(mCurrentView != null ? mCurrentView : this);
    }

    /**
     * Linear from 0 at rest to 1 at mTargetLeft; for example -204 gives 0.5. Past the open
     * position it falls from 1 toward 0 at the full width; size 1000 and -600 give 1 - 192/592,
     * about 0.68. The result is then clamped to the min and max progress.
     */
    private float getSwipeProgressForOffset(float translation) {
        float progress;
        if (translation >= mTargetLeft) {
            progress = (float) Math.abs(translation / mTargetLeft);
        } else {
            progress = 1.0f
                    - (Math.abs(translation) - Math.abs(mTargetLeft)) / (getSize() - Math.abs(mTargetLeft));
        }
        progress = Math.max(mMinSwipeProgress, progress);
        progress = Math.min(progress, mMaxSwipeProgress);
        return progress;
    }

    /**
     * Starts from the view's bounds in its parent's coordinates.
     */
    public static void invalidateGlobalRegion(View view) {
        invalidateGlobalRegion(
                view,
                new RectF(view.getLeft(),
                        view.getTop(),
                        view.getRight(),
                        view.getBottom()));
    }

    /**
     * Walks up the parents, mapping the rectangle through each parent's transform and invalidating
     * it rounded outward, so each ancestor repaints the area the view covers.
     */
    public static void invalidateGlobalRegion(View view, RectF childBounds) {
        while(view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            view.getMatrix().mapRect(childBounds);
            view.invalidate(
                    (int) Math.floor(childBounds.left),
                    (int) Math.floor(childBounds.top),
                    (int) Math.ceil(childBounds.right),
                    (int) Math.ceil(childBounds.bottom));
        }
    }

    /**
     * Used for every release outcome that leaves the content open; the restore task it posts is
     * removed by the next touch down.
     */
    private void handleSwipeFromCloseState(float velocity) {
        isDOChange = true;
        mHandler.postDelayed(mRestoreTask, 4000);
        snapClosed(mTargetLeft, velocity);
    }

    /**
     * Used for every outcome that returns the content to rest, including mRestoreTask.
     */
    private void handleSwipeFromOpenState(float velocity) {
        isDOChange = false;
        snapClosed(0, velocity);
    }

    protected void snapClosed(final float position, float velocity) {
        snapChild(position, velocity);
    }

    private void snapChild(final float position, float velocity) {
        superSnapChild(position, velocity);
    }

    private void superSnapChild(final float position, float velocity) {
        Animator anim = getViewTranslationAnimator(
                position, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onTranslationUpdate((Float) animation.getAnimatedValue());
                    }
                });

        if (anim == null) {
            return;
        }

        // mSnappingChild stays true until the animation ends or is cancelled; progress is
        // refreshed at the end only when the animation finished without a cancel.
        anim.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                mSnappingChild = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSnappingChild = false;
                if (!cancelled) {
                    updateSwipeProgressFromOffset();
                }
            }
        });
        mSnappingChild = true;
        float newEndPosition = position;
        float newStartPosition = getTranslation();
        // Distance passed to FlingAnimationHelper; a snap from -100 to -408 covers 308.
        float fullDistance = Math.abs(newEndPosition - newStartPosition);
        mFlingAnimationUtils.startSnapAnimation(anim, getTranslation(), position,
                velocity, fullDistance);
        anim.start();
    }

    /**
     * Returns an animator to translate the view by the set amount.
     */
    private Animator getViewTranslationAnimator(float target,
                                                ValueAnimator.AnimatorUpdateListener listener) {
        ObjectAnimator anim = createTranslationAnimation(target);

        if (listener != null) {
            anim.addUpdateListener(listener);
        }
        return anim;
    }

    /**
     * Returns an animation to move the view.
     */
    private ObjectAnimator createTranslationAnimation(float newPos) {
        ObjectAnimator anim = null;
        if (mCurrentView != null) {
            // With a single value, the animator starts from the view's current translationX, the
            // same view that getTranslation and setTranslation use.
            anim = ObjectAnimator.ofFloat(mCurrentView,
                    View.TRANSLATION_X, newPos);
        } else {
            anim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, newPos);
        }
        return anim;
    }

    /**
     * Returns a value animator between the given values over the given time.
     */
    private ValueAnimator createTranslationValueAnimator(float startDelay, float target,
                                                         long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(startDelay, target);
        anim.setInterpolator(new PathInterpolator(0.33f, 0f, 0.25f, 1f));
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Sine easing: the offset past startPosition, as a fraction of the size, goes through a
     * quarter sine wave scaled by the limit and is added back to startPosition. With size 1000,
     * limit 300, startPosition 200 and drag -600: -200 + 300 * sin(-0.4 * pi/2) = -200 - 176.3,
     * truncated to -376.
     */
    protected int calculateTransitionX(float dragValue, float limitXMovementDistance) {
        final int signDragXMovementDistance = (int) (startPosition * Math.signum(dragValue));
        float transitionX = limitXMovementDistance * (float) Math.sin((double)
                ((dragValue - signDragXMovementDistance) / getSize() * (Math.PI / 2)));
        transitionX += signDragXMovementDistance;
        return (int) transitionX;
    }

    private boolean isDismissGesture(MotionEvent ev) {
        boolean result = ev.getActionMasked() == MotionEvent.ACTION_UP
                && (swipeFarEnough() || swipeFastEnough());
        return result;
    }

    /**
     * Cancels the long press check.
     */
    @Override
    public void cancelLongPress() {
        // Overrides View.cancelLongPress, so calling it only removes this class's pending
        // long-press runnable.
        mHandler.removeCallbacks(mPerformLongPress);
    }

    /**
     * Whether the view has been swiped far enough to be dismissed.
     */
    private boolean swipeFarEnough() {
        // Off unless setDismissIfSwipedFarAway(true) is called; then an offset of more than 0.6 of
        // the size counts, for example over 600 px of 1000.
        return dismissIfSwipedFarAway && Math.abs(getTranslation()) > swipeFarEnoughSizeFraction * getSize();
    }

    /**
     * Fast means the speed exceeds the density-scaled escape velocity and the fling points the
     * same way as the current offset; a fling back toward rest never counts.
     */
    private boolean swipeFastEnough() {
        float velocity = getVelocity(mVelocityTracker);
        float translation = getTranslation();
        if (Math.abs(velocity) > getEscapeVelocity()) {
            return (velocity > 0) == (translation > 0);
        } else {
            return false;
        }
    }

    public void setDisableHwLayers(boolean disableHwLayers) {
        mDisableHwLayers = disableHwLayers;
    }

    private Context mContext;
    /**
     * Ambiguous-gesture slop multiplier, read from ViewConfiguration only on Android R and later.
     */
    private float mSlopMultiplier;

    public int getConstrainLeftSwipeStartPosition() {
        // Leftward damping threshold in px that becomes startPosition.
        return 200;
    }

    public int getConstrainSwipeStartPosition() {
        // Rightward damping threshold in px that becomes startPosition.
        return 50;
    }
}
