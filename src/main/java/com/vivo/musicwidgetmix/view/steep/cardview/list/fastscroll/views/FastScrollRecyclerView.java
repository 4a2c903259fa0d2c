package com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The song list's RecyclerView. Its adapter tells the height of each row (ItemHeightProvider), so
 * the fast-scroll bar (FastScrollerBarView) can map the scroll position to a fraction of the whole
 * list and back, also for rows that are not laid out.
 */
public class FastScrollRecyclerView extends RecyclerView {

    public interface ItemHeightProvider {
        int getItemHeight(RecyclerView rvList, RecyclerView.ViewHolder holder, int posAdapter);
    }

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int itemHeight(int position) {
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof ItemHeightProvider) {
            // No holder is passed, so a provider must answer from the position alone, including
            // for rows that are not laid out.
            return ((ItemHeightProvider) adapter).getItemHeight(this, null, position);
        }
        // Without a provider, every row counts as the first child's height. With no children this
        // is 0, and every height below is 0 too.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    /**
     * The height of all rows together.
     */
    public int getTotalContentHeight() {
        Adapter<?> adapter = getAdapter();
        int total = 0;
        if (adapter != null) {
            // This walks every row on each call, and the bar calls it on every draw and drag.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                total += itemHeight(i);
            }
        }
        return total;
    }

    /**
     * How far the list is scrolled, in pixels from its top.
     */
    public int getScrolledY() {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = getChildAdapterPosition(getChildAt(0));
        if (first == NO_POSITION) {
            return 0;
        }
        int y = 0;
        for (int i = 0; i < first; i++) {
            y += itemHeight(i);
        }
        // For example, with rows of 50px, the first visible row at position 3 and its top at -20
        // with no padding, this gives 150 + 20 = 170.
        return y - getChildAt(0).getTop() + getPaddingTop();
    }

    /**
     * How far the list is scrolled, from 0 (top) to 1 (bottom).
     */
    public float getScrollFraction() {
        // When the content fits in the view, the range is 0 or less and the fraction stays 0.
        int range = getTotalContentHeight() - getHeight();
        return range <= 0 ? 0f : Math.max(0f, Math.min(1f, getScrolledY() / (float) range));
    }

    /**
     * Scrolls so that the list stands at the given fraction of its range.
     */
    public void scrollToFraction(float fraction) {
        Adapter<?> adapter = getAdapter();
        if (adapter == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int range = getTotalContentHeight() - getHeight();
        // The fraction is clamped to 0..1, and a negative range counts as 0.
        int targetY = (int) (Math.max(0f, Math.min(1f, fraction)) * Math.max(range, 0));
        int position = 0;
        int y = 0;
        // This finds the row holding targetY and never goes past the last row. For example, with
        // 50px rows and a target of 170 it stops at row 3 with y = 150.
        while (position < adapter.getItemCount() - 1 && y + itemHeight(position) <= targetY) {
            y += itemHeight(position);
            position++;
        }
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, y - targetY);
    }

    /**
     * Stops a running scroll and fling so a list that is emptied starts again at rest.
     */
    public void reset() {
        // The fling is stopped first so it cannot move the list again after the jump.
        stopScroll();
        if (getLayoutManager() != null) {
            getLayoutManager().scrollToPosition(0);
        }
    }
}
