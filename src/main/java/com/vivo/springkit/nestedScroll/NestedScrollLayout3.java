package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.view.NestedScrollLayout;

/**
 * The nested-scroll layout with spring over-scroll (NestedScrollLayout) that also reports to a
 * ScrollListener, and can hold a view pager: then it over-scrolls sideways and, when the finger
 * lets go, lines the pages up again through the pager's snap helper.
 */
public class NestedScrollLayout3 extends NestedScrollLayout {
    private ScrollListener nestedListener;
    private boolean isViewPager = false;
    private SnapHelper snapHelper;

    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated child only exists now; setNestedListener may run before or after, so both
        // attach the listener.
        listenToChild();
    }

    /**
     * Gets the over-scroll offsets and the scroll changes of the child (the first one).
     */
    public void setNestedListener(ScrollListener listener) {
        this.nestedListener = listener;
        // A null listener clears the offset listener too.
        setOffsetListener(listener == null ? null : listener::onOffsetChanged);
        listenToChild();
    }

    /**
     * A view pager pages sideways, so the layout over-scrolls sideways too.
     */
    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
        if (isViewPager) {
            // Turning it off leaves the orientation as it is.
            setOrientation(HORIZONTAL);
        }
    }

    /**
     * The snap helper attached to the pager's RecyclerView.
     */
    public void setVivoPagerSnapHelper(SnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Super runs first so a fling started by the lift is already in the pager's scroll state
        // and snapPager leaves it alone.
        final boolean handled = super.dispatchTouchEvent(event);
        final int action = event.getActionMasked();
        // Snapping happens only on lift or cancel; while dragging the pages may sit between
        // positions.
        if (isViewPager && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            snapPager();
        }
        return handled;
    }

    private void listenToChild() {
        final View child = getChildAt(0);
        if (child != null && nestedListener != null) {
            // A view holds one scroll change listener, so this replaces any set earlier on the
            // child.
            child.setOnScrollChangeListener(nestedListener::onScrollChanged);
        }
    }

    /**
     * Scrolls the pager so that the page its snap helper picks lies where it snaps to. A pager that
     * is still scrolling (a fling) is left to the snap helper itself, which snaps when it stops.
     */
    private void snapPager() {
        final RecyclerView pager = findPager(getChildAt(0));
        if (snapHelper == null || pager == null || pager.getLayoutManager() == null
                || pager.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = pager.getLayoutManager();
        final View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        final int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);
        // Zero distance means the page is already lined up, so no scroll is started.
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            pager.smoothScrollBy(distance[0], distance[1]);
        }
    }

    /**
     * The RecyclerView itself, or the one a ViewPager2 holds as its first child.
     */
    private static RecyclerView findPager(View child) {
        if (child instanceof RecyclerView) {
            return (RecyclerView) child;
        }
        // Only the first direct child is checked, which is where ViewPager2 keeps its
        // RecyclerView.
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof RecyclerView) {
            return (RecyclerView) ((ViewGroup) child).getChildAt(0);
        }
        return null;
    }
}
