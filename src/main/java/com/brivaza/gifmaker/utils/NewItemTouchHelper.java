package com.brivaza.gifmaker.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Long-press drag in any direction moves an item within the list backing the adapter; the listener
 * hears when a drag ends.
 */
public class NewItemTouchHelper<T> extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter adapter;
    private final List<T> list;
    private OnDragFinishListener onDragFinishListener;

    public NewItemTouchHelper(RecyclerView.Adapter adapter, List<T> list) {
        this.adapter = adapter;
        this.list = list;
    }

    public void setOnDragFinishListener(OnDragFinishListener onDragFinishListener) {
        this.onDragFinishListener = onDragFinishListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // the dragged item moves to the target's place, the ones in between shift by one
        for (int i = from; i != to; i += from < to ? 1 : -1) {
            Collections.swap(list, i, from < to ? i + 1 : i - 1);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // the moved holders keep click handlers bound to their old positions until rebound
        adapter.notifyDataSetChanged();
        if (onDragFinishListener != null) {
            onDragFinishListener.call();
        }
    }

    public interface OnDragFinishListener {
        void call();
    }
}
