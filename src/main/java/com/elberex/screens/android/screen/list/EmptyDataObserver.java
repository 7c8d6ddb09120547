/*
 * Every RecyclerView data notification becomes an empty or not-empty verdict. Each overridden
 * callback calls check, which compares the adapter's current item count with minCount and tells
 * the listener. The verdict is recomputed from the count each time, so the listener can hear
 * onEmpty or onNotEmpty again even when the answer has not changed.
 */
package com.elberex.screens.android.screen.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports every change of an adapter to the listener as empty or not empty.
 */
public class EmptyDataObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView.Adapter<?> adapter;
    private final OnEmptyListener listener;
    private final int minCount;

    /**
     * A threshold of 1 means the list counts as empty exactly when the adapter has no items.
     */
    public EmptyDataObserver(RecyclerView.Adapter<?> adapter, OnEmptyListener listener) {
        this(adapter, listener, 1);
    }

    public EmptyDataObserver(RecyclerView.Adapter<?> adapter, OnEmptyListener listener, int minCount) {
        this.adapter = adapter;
        this.listener = listener;
        this.minCount = minCount;
    }

    /**
     * With minCount 3, two items give onEmpty and three give onNotEmpty; a null adapter or
     * listener makes the check do nothing.
     */
    public void check() {
        if (adapter == null || listener == null) return;
        if (adapter.getItemCount() < minCount) listener.onEmpty();
        else listener.onNotEmpty();
    }

    @Override
    public void onChanged() {
        check();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        check();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        check();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        check();
    }
}
