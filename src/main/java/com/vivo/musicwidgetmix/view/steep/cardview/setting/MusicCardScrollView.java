/*
 * Scrolls vertically only when its own ScrollView intercept logic agrees and a gesture detector
 * sees a mostly vertical drag while mCanScrollY is true. setCanScrollY flips that flag, which the
 * inner listener reads on each scroll event.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 功能:自定义ScrollView，优化滑动逻辑，仅允许y轴滑动
 */
public class MusicCardScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    // 是否允许scrollView上下滑动
    private boolean mCanScrollY = true;

    public MusicCardScrollView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public MusicCardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public MusicCardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    /**
     * Because of &&, the detector sees an event only when super returns true, and the touch is
     * taken only when both agree.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 手势判断，只允许y轴滑动时，可滚动
        return super.onInterceptTouchEvent(event) && mGestureDetector.onTouchEvent(event);
    }

    /**
     * 设置是否允许scrollView上下滑动
     */
    public void setCanScrollY(boolean canScrollY) {
        this.mCanScrollY = canScrollY;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * distanceX and distanceY are the deltas since the last scroll event. For example, 3
         * across and 10 down returns true, while 10 across and 3 down returns false.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // y轴的滚动距离大于x轴，并且允许上下滑动
            return Math.abs(distanceY) > Math.abs(distanceX) && mCanScrollY;
        }
    }
}
