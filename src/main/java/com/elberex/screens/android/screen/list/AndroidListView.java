package com.elberex.screens.android.screen.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elberex.R;
import com.elberex.screens.android.screen.base.AndroidView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * The view of a list screen. Its layout (by default R.layout.screens_list) holds a RecyclerView
 * with id "list", and optionally a SwipyRefreshLayout "refresh" and a container "empty_view" that
 * shows getEmptyViewLayoutId() while the adapter has fewer than getMinCount() items.
 * A swipe calls the presenter's onRefresh when it is a ListPresenter.
 */
public abstract class AndroidListView<P, ADAPTER extends RecyclerView.Adapter> extends AndroidView<P> implements OnEmptyListener {

    private RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    private ViewGroup emptyView;
    private ADAPTER adapter;
    private EmptyDataObserver emptyDataObserver;
    protected boolean bySwipe;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView getList() {
        return recyclerView;
    }

    public SwipyRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public ViewGroup getEmptyView() {
        return emptyView;
    }

    public ADAPTER getAdapter() {
        return adapter;
    }

    /** Replaces the adapter (the list is not told: attach it with the RecyclerView's own calls). */
    public void setAdapter(ADAPTER adapter) {
        this.adapter = adapter;
    }

    public boolean isBySwipe() {
        return bySwipe;
    }

    @Override
    public int getLayoutId() {
        return R.layout.screens_list;
    }

    public abstract ADAPTER createAdapter();

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public boolean useFixedSize() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public int getMinCount() {
        return 1;
    }

    /**
     * 0 means no empty view.
     */
    public int getEmptyViewLayoutId() {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindView(View view) {
        recyclerView = view.findViewById(R.id.list);
        refreshLayout = view.findViewById(R.id.refresh);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = createAdapter();
        // An adapter made without its presenter (the sign-in lists) gets the screen's one.
        if (adapter instanceof ListAdapter && ((ListAdapter) adapter).getPresenter() == null) ((ListAdapter) adapter).setPresenter(getPresenter());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setHasFixedSize(useFixedSize());
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) registerEmptyListener(this);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isSwipeEnabled());
            setOnRefreshListener(() -> {
                if (getPresenter() instanceof ListPresenter) ((ListPresenter<?, ?, ?, ?>) getPresenter()).onRefresh();
            });
        }
        if (emptyView != null) {
            int emptyLayout = getEmptyViewLayoutId();
            if (emptyLayout != 0) {
                emptyView.removeAllViews();
                emptyView.addView(LayoutInflater.from(view.getContext()).inflate(emptyLayout, emptyView, false));
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Tells [listener] whether the list is empty whenever the adapter's data changes. */
    public void registerEmptyListener(OnEmptyListener listener) {
        emptyDataObserver = new EmptyDataObserver(adapter, listener, getMinCount());
        adapter.registerAdapterDataObserver(emptyDataObserver);
    }

    /** A swipe of the list calls [listener] instead of the presenter's onRefresh. */
    public void setOnRefreshListener(Runnable listener) {
        if (refreshLayout != null) refreshLayout.setOnRefreshListener(direction -> {
            bySwipe = true;
            listener.run();
        });
    }

    public void enableRefresh() {
        if (refreshLayout != null) refreshLayout.setEnabled(true);
    }

    public void disableRefresh() {
        if (refreshLayout != null) refreshLayout.setEnabled(false);
    }

    @Override
    public void fadeInProgress() {
        if (bySwipe && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        } else {
            super.fadeInProgress();
        }
    }

    @Override
    public void fadeOutProgress() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        bySwipe = false;
        super.fadeOutProgress();
    }

    @Override
    public void onEmpty() {
        if (emptyView != null && getEmptyViewLayoutId() != 0) emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmpty() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }
}
