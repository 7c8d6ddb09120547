package com.elberex.screens.android.screen.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row bound to one item; refreshState draws the item. The adapter sets the presenter when
 * the holder was made without one.
 */
public abstract class ScreenViewHolder<DATA, P> extends RecyclerView.ViewHolder {

    private P presenter;
    private DATA actualData;

    public ScreenViewHolder(View view) {
        this(view, null);
    }

    public ScreenViewHolder(View view, P presenter) {
        super(view);
        this.presenter = presenter;
    }

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public DATA getActualData() {
        return actualData;
    }

    public void bind(DATA data) {
        actualData = data;
        refreshState(data);
    }

    public abstract void refreshState(DATA actualData);
}
