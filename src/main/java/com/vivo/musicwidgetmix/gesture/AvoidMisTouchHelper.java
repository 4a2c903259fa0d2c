/*
 * Decides once per gesture whether a drag is flat enough to count as a horizontal swipe, and
 * reports each qualifying move to a Callback with the horizontal offset from the down point. A
 * down event records the start point, time and tracked pointer and posts a SlideMotionEvent. Moves
 * are checked against touch slop, a minimum drag and a 70 degree angle limit. A second finger can
 * block the gesture and post a RemoveCardEvent, and isAngleBlocked exposes the decision to the
 * caller.
 */
package com.vivo.musicwidgetmix.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.event.SlideMotionEvent;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 判断一次滑动是否为有效的水平滑动，避免误触
 */

public class AvoidMisTouchHelper {

    private static final String TAG = "AvoidMisTouchHelper";
    private Context context;
    private Callback callback;
    private float touchSlop;
    private float minDragWide;
    private float minDragNarrow;
    private double tanAngleWide;
    private double tanAngleNarrow;
    private long downTime;
    private float downRawX , downRawY;
    private int pointerId;

    /**
     * Block states: undecided until the first move past the thresholds, then none (moves go to the
     * callback) or angle (all later moves are ignored until the next down).
     */
    private int BLOCK_UNDECIDED = -1;
    private int BLOCK_NONE = 0;
    private int BLOCK_ANGLE = 1;
    private int mBlockType = BLOCK_UNDECIDED;

    public AvoidMisTouchHelper(Context context, Callback callback) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        minDragWide = 12 * density;
        minDragNarrow = 8 * density;
        // Both limits are tan 70°, about 2.75, so wide and narrow screens share the same angle;
        // only the minimum drag differs (12dp against 8dp).
        tanAngleWide = Math.tan(Math.toRadians(70));
        tanAngleNarrow = Math.tan(Math.toRadians(70));
        this.callback = callback;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void handleTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                // Clearing the block type here is what ends an angle block left from the previous
                // gesture.
                mBlockType = BLOCK_UNDECIDED;
                downTime = System.currentTimeMillis();
                pointerId = ev.getPointerId(0);
                EventBus.getDefault().post(new SlideMotionEvent(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.findPointerIndex(pointerId) == -1) {
                    return;
                }
                handleMove(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The action index points at the new finger; when it is not the tracked one,
                // tracking moves to index 0 or 1, whichever the new finger is not, and the gesture
                // is blocked if that pointer lies within 500dp of the down point or the second
                // finger came within 500ms of the down.
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) != pointerId) {
                    if (index == 0) {
                        index = 1;
                    } else {
                        index = 0;
                    }
                    pointerId = ev.getPointerId(index);
                    float x1 = downRawX;
                    float y1 = downRawY;
                    float x2 = ev.getX(index);
                    float y2 = ev.getY(index);
                    float distance = (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
                    boolean isMove = distance < DensityUtils.dpToPx(context, 500);
                    if (isMove || (System.currentTimeMillis() - downTime) < 500) {
                        EventBus.getDefault().post(new RemoveCardEvent(true));
                        mBlockType = BLOCK_ANGLE;
                    } else {
                        mBlockType = BLOCK_UNDECIDED;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d(TAG, "mBlockType = " + mBlockType);
                break;
            default:
                break;
        }
    }

    private void handleMove(MotionEvent e) {
        if (e == null) {
            return;
        }
        if (mBlockType == BLOCK_ANGLE) {
            LogUtils.i(TAG, "move return because block touch over angle");
            return;
        }
        // dx is positive when the finger is left of the down point, and that sign reaches the
        // callback unchanged.
        float dx = downRawX - e.getRawX();
        float dy = downRawY - e.getRawY();
        float x = Math.abs(dx);
        float y = Math.abs(dy);

        if (x < touchSlop) {
            return;
        }
        if (x == 0) {
            return;
        }
        if (callback == null) {
            LogUtils.i(TAG, "move to other direction or callback is null , canSlide : ");
            return;
        }
        // 水平移动距离未达到阈值时不处理
        if (DensityUtils.isWideScreen(context)) {
            if (x < minDragWide) {
                return;
            }
        } else {
            if (x < minDragNarrow) {
                return;
            }
        }
        // 当触摸角度大于该角度时不拦截这次触摸
        boolean angelEnable = y / x <= (DensityUtils.isWideScreen(context) ? tanAngleWide : tanAngleNarrow);
        if (mBlockType == BLOCK_UNDECIDED) {
            LogUtils.d(TAG, "angelEnable = " + angelEnable);
            mBlockType = angelEnable ? BLOCK_NONE : BLOCK_ANGLE;
        }

        if (mBlockType == BLOCK_NONE) {
            callback.onSlide(dx, e);
        }
    }

    public boolean isAngleBlocked() {
        return mBlockType == BLOCK_ANGLE;
    }

    public interface Callback {
        void onSlide(float translation, MotionEvent motionEvent);
    }
}
