/*
 * ItemTouchHelper calls this callback, and it only turns the helper's events into adapter
 * positions and row state changes. The value returned by the adapter's onItemMove tells the helper
 * whether the move took place. Rows that implement ItemTouchHelperViewHolder get onItemSelected
 * when a drag or swipe begins and onItemClear when the helper lets go of them.
 */
package com.velrivex.common.circle;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback of a list that is reordered by dragging up and down and cleared by
 * swiping sideways. Drags start only from the handle (the adapter calls startDrag), not by a long
 * press. The adapter applies each move and removal; the row is told when it is picked up and put
 * down.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With false, a drag starts only through ItemTouchHelper.startDrag, which
        // OnStartDragListener exists to reach.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags go up and down. Swipes use START and END, which follow layout direction, so
        // right-to-left layouts swipe the same way.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are read from the holders at the moment of each move, so the adapter must
        // update its data and notify before the next move will see the new order. A true result
        // lets the helper treat the row as moved.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row has already slid out. The adapter removes the item at this position from its
        // data and notifies the list.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE arrives when nothing is held, and the holder may then be null; the state check and
        // instanceof keep that case away from the row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs after a drag or swipe ends, so onItemClear can undo what onItemSelected did.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }

    /** The adapter side: applies a move or a removal. */
    public interface ItemTouchHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    /** The row side: picked up and put down. */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /** Asks the helper to start dragging a row (from its handle). */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
