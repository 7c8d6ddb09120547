/*
 * The adapter keeps the rows' data in its own list and drives RecyclerView from it. setItems and
 * addItems change the list and send the matching notification, while getItemCount and getItem read
 * it. onCreateViewHolder hands each new row a presenter, and onBindViewHolder pushes the row's
 * item into it. Since the presenter can be set after construction, rows created later pick up the
 * newest one.
 */
package com.elberex.screens.android.screen.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, whose rows know the screen's presenter.
 */
public abstract class ListAdapter<P, DATA, VH extends ScreenViewHolder<DATA, ?>> extends RecyclerView.Adapter<VH> {

    private P presenter;
    /**
     * setItems copies the elements in, so later edits to the caller's list do not reach the
     * adapter; getItems returns this live list, so edits made through it need the caller's own
     * notify call.
     */
    private final List<DATA> items = new ArrayList<>();

    public ListAdapter() {
        this(null);
    }

    public ListAdapter(P presenter) {
        this.presenter = presenter;
    }

    protected P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public List<DATA> getItems() {
        return items;
    }

    public void setItems(List<DATA> newItems) {
        // A null argument just clears the rows; a full-change notification follows because old and
        // new positions are not compared.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItems(List<DATA> newItems) {
        if (newItems == null || newItems.isEmpty()) return;
        // The start is the old size: with 4 items and 2 new ones, positions 4 and 5 are announced
        // as inserted.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public DATA getItem(int position) {
        // Out-of-range positions give null instead of throwing, so refreshState may receive null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    protected abstract VH onCreateViewHolder(ViewGroup parent, int type, P presenter);

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter's own presenter wins and rowsPresenter is the fallback; if the subclass
        // built a holder without a presenter, the same one is set on it afterwards.
        VH holder = onCreateViewHolder(parent, viewType, presenter != null ? presenter : rowsPresenter());
        if (holder.getPresenter() == null) ((ScreenViewHolder<DATA, Object>) holder).setPresenter(presenter != null ? presenter : rowsPresenter());
        return holder;
    }

    /** The presenter handed to new rows while the adapter has none of its own (a screen without one). */
    protected P rowsPresenter() {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(getItem(position));
    }
}
