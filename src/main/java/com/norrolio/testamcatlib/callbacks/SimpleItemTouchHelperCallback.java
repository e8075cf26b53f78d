/*
 * Connects an ItemTouchHelper to SJTPriorityAdapter. A long press starts a vertical drag, and each
 * step of the drag goes to the adapter as a from and to position pair. When the row is dropped,
 * the whole list is rebound.
 */
package com.norrolio.testamcatlib.callbacks;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.adapter.SJTPriorityAdapter;

/**
 * Lets the SJT priority statements be reordered by dragging them up or down; swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final SJTPriorityAdapter mAdapter;

    public SimpleItemTouchHelperCallback(SJTPriorityAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only up and down are allowed and the swipe flags are zero, so a row cannot move sideways
        // or be swiped away.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer decides whether ItemTouchHelper treats the step as done and
        // continues the drag from the new position.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Never reached, as no swipe directions are enabled.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Once the drop is done the rows are rebound so each shows its new order number.
     */
    @Override
    public void clearView(@NonNull final RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Posted so the rebind does not run while the RecyclerView is still laying out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
