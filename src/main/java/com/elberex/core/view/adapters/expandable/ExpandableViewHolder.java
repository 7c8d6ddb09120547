package com.elberex.core.view.adapters.expandable;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an {@link ExpandableListAdapter}: a group header or one of its items. The adapter hands
 * it the row's data ({@link #bind}) and tells a group row whether it is expanded and whether it can
 * expand at all (it has more items than the adapter shows collapsed).
 * Written in Java because its users read the flags both as properties and as calls.
 */
public abstract class ExpandableViewHolder<P> extends RecyclerView.ViewHolder {

    private final P presenter;
    private Object actualData;
    private boolean expanded;
    private boolean canExpand;

    public ExpandableViewHolder(@NonNull View itemView, P presenter) {
        super(itemView);
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    public Object getActualData() {
        return actualData;
    }

    /** Stores the row's data and shows it. */
    public void bind(Object data) {
        actualData = data;
        refreshState(data);
    }

    /** Shows the row's data; rows override it. */
    public void refreshState(Object actualData) {
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean canExpand() {
        return canExpand;
    }

    public void canExpand(boolean can) {
        canExpand = can;
    }
}
