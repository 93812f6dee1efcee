package com.velnovel.muslimshare.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.velnovel.muslimshare.adapters.LayersListAdapter;

/**
 * Lets the rows of the layer list be dragged up and down from their handle; a row dragged over
 * another is moved there in the adapter. Rows are not swiped.
 */
public class SwipeAndDragHelper extends ItemTouchHelper.Callback {

    LayersListAdapter mAdapter;

    public SwipeAndDragHelper(LayersListAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mAdapter.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
