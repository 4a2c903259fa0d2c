package com.vivo.musicwidgetmix.adapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the row being dragged in AppEditAdapter's list: it follows the finger (the offset comes
 * in already clamped to the favourites), is lifted while dragged, and is put back when dropped.
 * It belongs to the one ItemTouchHelper that drives the drags.
 */
public class DragHelper {
    private final ItemTouchHelper itemTouchHelper;
    /**
     * The library's default drawing, so a dragged row moves and lifts like any other
     * ItemTouchHelper drag.
     */
    private final ItemTouchUIUtil uiUtil = ItemTouchHelper.Callback.getDefaultUIUtil();

    public DragHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, View itemView, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Only moves the view by dX and dY; any clamping to the favourites has to be done before
        // this call.
        uiUtil.onDraw(canvas, recyclerView, itemView, dX, dY, actionState, isCurrentlyActive);
    }

    /** A null holder means the drag has ended; the dropped row is put back in onClearView. */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Swipes and the idle state are ignored here, so only a drag lifts the row.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            uiUtil.onSelected(viewHolder.itemView);
        }
    }

    public void onClearView(View itemView) {
        // Undoes the lift and offset from onSelected and onDraw; skip it and a recycled view keeps
        // them.
        uiUtil.clearView(itemView);
    }
}
