/*
 * Draws a rounded track along the right edge, shifted left by offsetX, with a thumb whose top
 * follows the attached FastScrollRecyclerView's scroll fraction. A scroll listener on that list
 * redraws the bar whenever the list moves. A touch that starts on the bar's column turns its
 * vertical position into a fraction and scrolls the list there, which in turn moves the thumb.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.list.fastscroll.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.utils.DisplayUtils;

/**
 * The fast-scroll bar beside the song list: a track with a thumb that follows the list's scroll
 * position, and that scrolls the list when dragged.
 */
public class FastScrollerBarView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private FastScrollRecyclerView recyclerView;
    private int offsetX = 0;
    private boolean dragging = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };

    public FastScrollerBarView(Context context) {
        this(context, null);
    }

    public FastScrollerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#14000000"));
        thumbPaint.setColor(Color.parseColor("#4D000000"));
    }

    /**
     * The listener is detached from the previous list first, so an old list cannot keep redrawing
     * this bar. Passing null only detaches.
     */
    public void setRecyclerView(FastScrollRecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    /**
     * Moves the bar sideways by the given pixels (the landscape list places it by the panel).
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        invalidate();
    }

    private float barWidth() {
        return Math.max(DisplayUtils.dp2px(6f), 1);
    }

    private float thumbHeight() {
        // Clamped to the view height, so the thumb range getHeight() - thumbHeight() never goes
        // below zero.
        return Math.min(Math.max(DisplayUtils.dp2px(90f), 1), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = barWidth();
        float left = getWidth() - width - offsetX;
        float radius = width / 2f;
        rect.set(left, 0, left + width, getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float fraction = recyclerView == null ? 0f : recyclerView.getScrollFraction();
        // Example: a 300 px tall view with a 90 px thumb and fraction 0.5 puts the thumb top at
        // 0.5 * 210 = 105.
        float top = fraction * (getHeight() - thumbHeight());
        rect.set(left, top, left + width, top + thumbHeight());
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the bar's column starts a drag; the rest goes to the list.
                if (event.getX() < getWidth() - barWidth() - offsetX - DisplayUtils.dp2px(16f)) {
                    // Returning false on the down event means this view receives no further events
                    // of that gesture.
                    return false;
                }
                dragging = true;
                // Stops parent containers from taking over the drag while the thumb is moved.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the gesture as handled only if it was a drag, then clears the flag for
                // the next one.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        float range = getHeight() - thumbHeight();
        // The finger marks the thumb's centre. With a 300 px view and a 90 px thumb, y = 150 gives
        // (150 - 45) / 210 = 0.5. Values outside 0..1 are clamped by scrollToFraction.
        float fraction = range <= 0 ? 0f : (y - thumbHeight() / 2f) / range;
        recyclerView.scrollToFraction(fraction);
        invalidate();
    }
}
