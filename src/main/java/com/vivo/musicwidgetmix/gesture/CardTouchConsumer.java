/*
 * Turns a one-finger horizontal drag in the monitored region into card slide events. Raw events
 * feed a VelocityTracker and an AvoidMisTouchHelper; the helper's callback posts CardSlideEvent
 * updates while the finger is left of its down point and, on the first such move, takes the
 * gesture from the system through dispatchCancel. On up, the release velocity or the last offset
 * decides between posting a CardSlideEvent with the velocity plus a usage report, or posting
 * SlideToRightToDismissEvent. state, firstMoveValue and lastTranslation carry the gesture between
 * these steps and are reset at its end.
 */
package com.vivo.musicwidgetmix.gesture;

import android.content.Context;
import android.content.res.Resources;
import android.view.InputMonitor;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.event.CardSlideEvent;
import com.vivo.musicwidgetmix.event.SlideToRightToDismissEvent;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 手势事件检测类，并在手势滑动过程中返回滑动事件通知ui进行调整
 */
public class CardTouchConsumer extends AbstractTouchConsumer {

    /**
     * Offset of the first reported slide in a gesture; zero means no slide yet. A negative first
     * value (finger moved right) makes the callback ignore the rest of the gesture and makes up
     * treat it as rejected.
     */
    private float firstMoveValue = 0;
    /**
     * Most recent offset from the helper, compared with swipeDistance on a slow release.
     */
    private float lastTranslation;
    private float swipeDistance;
    private float minFlingVelocity;
    private float touchSlop;
    private float density;
    private boolean ignoreGesture = false;
    private Context context;
    private Resources resources;
    private VelocityTracker velocityTracker;
    private CardSlideEvent slideEvent;
    private AvoidMisTouchHelper avoidMisTouchHelper;
    /*
     * 拦截防止误滑动 begin
     * */
    private AvoidMisTouchHelper.Callback avoidMisTouchCallback = new AvoidMisTouchHelper.Callback() {
        @Override
        public void onSlide(float translation, MotionEvent motionEvent) {
            lastTranslation = translation;
            if (firstMoveValue == 0) {
                firstMoveValue = translation;
            }
            if (firstMoveValue < 0f) {
                return;
            }

            // The posted X is the offset plus 30dp; for example, an offset of 50px where 30dp is
            // 90px gives 140. One event object is reused across moves.
            if (slideEvent == null) {
                slideEvent = new CardSlideEvent((int) (translation + DensityUtils
                        .dpToPx(context, 30)));
            } else {
                slideEvent.setmTransX((int) (translation + DensityUtils
                        .dpToPx(context, 30)));
            }
            // Only leftward offsets are posted; the first one pilfers the pointers and cancels
            // downstream, and state 1 stops that from repeating.
            if (translation > 0) {
                EventBus.getDefault().post(slideEvent);
                if (state != 1) {
                    dispatchCancel(motionEvent);
                }
            }
        }
    };
    /*
     * 拦截防止误滑动 end
     * */

    CardTouchConsumer(Context context, InputMonitor monitor) {
        super(ScreenReaderUtils.DEFAULT_CONSUMER, monitor);
        this.context = context;
        this.resources = this.context.getResources();
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

        density = context.getResources().getDisplayMetrics().density;
        // At density 3 these are 360px for a slow drag and 900px/s for a fling.
        swipeDistance = 120 * density;
        minFlingVelocity = 300 * density;
        avoidMisTouchHelper = new AvoidMisTouchHelper(this.context, avoidMisTouchCallback);
    }

    @Override
    public void setIgnoreEvents(boolean ignoreEvents) {
        ignoreGesture = ignoreEvents;
    }

    @Override
    public void dispatchTouch(android.view.MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case android.view.MotionEvent.ACTION_DOWN:
                LogUtils.d("CardTouchConsumer", "ACTION_DOWN " + ignoreGesture);
                // Velocity tracking starts before the ignore check, so ignored gestures are still
                // recorded.
                resetVelocityTracker();
                addMovement(event);
                if (ignoreGesture) {
                    LogUtils.i("CardTouchConsumer", "ACTION_DOWN mIngnoreGesture return");
                    return;
                }
                avoidMisTouchHelper.handleTouchEvent(event);
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                addMovement(event);
                if (ignoreGesture) {
                    return;
                }
                avoidMisTouchHelper.handleTouchEvent(event);
                break;
            case android.view.MotionEvent.ACTION_UP:
                LogUtils.d("CardTouchConsumer", "ACTION_UP " + ignoreGesture + ", " + firstMoveValue
                        + ", " + avoidMisTouchHelper.isAngleBlocked());
                // Rejected gestures (no leftward first move, ignored, or angle blocked) only clear
                // state, without posting anything.
                if (firstMoveValue <= 0 || ignoreGesture || avoidMisTouchHelper.isAngleBlocked()) {
                    LogUtils.i("CardTouchConsumer", "upupup,mIngnoreGesture=" + ignoreGesture
                            + ",mFirstMoveValue=" + firstMoveValue
                            + "mAvoidMisTouchHelper =" + avoidMisTouchHelper.isAngleBlocked());
                    firstMoveValue = 0;
                    recycleVelocityTracker();
                    state = 0;
                    return;
                }
                firstMoveValue = 0;
                // computeCurrentVelocity(1000) makes this pixels per second; a negative value
                // means the finger was moving left.
                float velocityX = getVelocity(true);
                // X方向的速度分量的绝对值
                float absVelocityX = Math.abs(velocityX);
                LogUtils.i("CardTouchConsumer", "upupup,absTranslation=" + lastTranslation +
                        ",absVelocity=" + absVelocityX);

                CardSlideEvent slideEvent = new CardSlideEvent(0, velocityX);

                // Example at density 3: a release at -1200px/s is a left fling and posts the slide
                // event; at 600px/s the offset decides, so 400px posts it and 300px dismisses.
                if (absVelocityX > minFlingVelocity) {
                    // X方向的速度分量大于最小的fling速度，即用户的手指抬起时的速度，达到了
                    // 向左或者向右甩动
                    if (isSlidingLeft(velocityX)) {
                        EventBus.getDefault().post(slideEvent);
                        DataCollectUtils.reportSlideMusicPanelEvent(MainApplication.getInstance()
                                .getCardParams());
                    } else {
                        EventBus.getDefault().post(new SlideToRightToDismissEvent(0f));
                    }
                } else {
                    if (lastTranslation > swipeDistance) {
                        EventBus.getDefault().post(slideEvent);
                        DataCollectUtils.reportSlideMusicPanelEvent(MainApplication.getInstance()
                                .getCardParams());
                    } else {
                        EventBus.getDefault().post(new SlideToRightToDismissEvent(0f));
                    }
                }
                recycleVelocityTracker();
                state = 0;
                break;
            case android.view.MotionEvent.ACTION_CANCEL:
                LogUtils.d("CardTouchConsumer", "ACTION_CANCEL " + state);
                recycleVelocityTracker();
                // A cancel always posts the dismiss event, whatever had been shown.
                EventBus.getDefault().post(new SlideToRightToDismissEvent(0f));
                state = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d("CardTouchConsumer", "ACTION_POINTER_DOWN " + ignoreGesture);
                // A second finger is passed to the helper only on wide screens, where it can block
                // the gesture.
                if (ignoreGesture || !DensityUtils.isWideScreen(context)) {
                    LogUtils.i("CardTouchConsumer", "ACTION_POINTER_DOWN return");
                    return;
                }
                addMovement(event);
                avoidMisTouchHelper.handleTouchEvent(event);
                break;
        }
    }


    /**
     * Recycles any tracker left from an earlier gesture before obtaining a new one.
     */
    protected void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
    }

    protected void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    protected void addMovement(android.view.MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
    }

    /**
     * Returns 0 when no tracker exists, for example after it was recycled.
     */
    protected float getVelocity(boolean isXVelocity) {
        float velocity = 0.0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = isXVelocity ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
        }
        return velocity;
    }

    public boolean isSlidingLeft(float velocity) {
        return velocity < 0.0f;
    }
}
