/*
 * Android list view for the answer history, showing paged task rows with sticky headers,
 * pull-to-refresh and an empty state that differs when a filter is active. The presenter drives it
 * through setData, setFilterActive/setFilterNormal and resetPage, while the toolbar menu arrives
 * separately through setMenu. isFilterActive and the stored menu are shared state.
 * invalidateFilterState recomputes the filter icon, its badge and the two empty layouts from them,
 * and runs after each change to either one.
 */
package com.elberex.tasks.screens.history_tasks

import android.view.Menu
import android.view.View

import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.services.Notifier
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.string
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.tasks.R_2
import com.elberex.tasks.screens.history_tasks.adapter.TasksAdapter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class HistoryTasksView : AndroidListView<HistoryTasksPresenter, TasksAdapter>() {
    private var isFilterActive = false
    private var menu: Menu? = null
    /**
     * Built lazily on the presenter, which implements OnRequestPageListener; the adapter receives
     * it to request further pages on scroll.
     */
    private val scrollDownListener: ScrollDownPagination by lazy { ScrollDownPagination(presenter) }
    private val swipeLayout: SwipyRefreshLayout by bind(R_2.id.swipe_layout)

    override fun getTitle(): String {
        return context.string(R_2.string.tasks_history_subsection_title_text)
    }

    override fun bindView(view: View?) {
        super.bindView(view)
        // Item rows are passed to the stub-padding decorator as a special case for its
        // divider and padding logic.
        list.addItemDecoration(StubPaddingNoImageLineDecorator(context, { _, position ->
            adapter.getItemViewType(position) == TasksAdapter.TYPE_ITEM
        }))
        // The adapter is cast to the sticky-header interface with as, so binding throws if the
        // adapter does not implement it.
        list.addItemDecoration(StickHeaderItemDecoration(list, adapter as StickHeaderItemDecoration.StickyHeaderInterface, false, null))
        view?.findViewById<View>(R_2.id.clear)?.setOnClickListener { presenter.onClearFilter() }
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_answers_history
    }

    override fun createAdapter(): TasksAdapter {
        return TasksAdapter(presenter, scrollDownListener)
    }

    override fun getEmptyViewLayoutId(): Int {
        return R_2.layout.layout_tasks_empty_nothing_here
    }

    override fun onEmpty() {
        list.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        // With a filter active, an empty result disables pull-to-refresh; without one, it stays
        // enabled.
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        list.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    fun setData(list: List<ComponentData>) {
        adapter.items = list
        // Stops the pull-to-refresh spinner once data arrives, then re-syncs the filter state,
        // because the filter item's visibility depends on the item count.
        if (swipeLayout.isRefreshing) {
            swipeLayout.isRefreshing = false
        }
        invalidateFilterState()
    }

    fun showNetworkError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun resetPage() {
        scrollDownListener.reset()
        // After reset, onScrollIsDown is called directly, as if the user had scrolled to the
        // bottom.
        scrollDownListener.onScrollIsDown()
    }

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    fun invalidateFilterState() {
        val filterItem = menu?.findItem(R_2.id.filter)
        val filterEmpty = root?.findViewById<View>(R_2.id.filter_empty)
        val listEmpty = root?.findViewById<View>(R_2.id.list_empty)
        // Badge inside the filter action view, shown only while options are applied.
        val anchor = filterItem?.actionView?.findViewById<View>(R_2.id.is_new)
        if (isFilterActive) {
            filterEmpty?.visibility = View.VISIBLE
            listEmpty?.visibility = View.GONE
            anchor?.visibility = View.VISIBLE
            filterItem?.isVisible = true
        } else {
            filterEmpty?.visibility = View.GONE
            listEmpty?.visibility = View.VISIBLE
            anchor?.visibility = View.GONE
            // With no filter, the item is hidden when the list is empty; a null adapter gives null
            // != 0, so the item stays visible.
            filterItem?.isVisible = adapter?.itemCount != 0
        }
    }

    /**
     * Stored for invalidateFilterState; the action view's click goes to onFilterClick, which
     * snapshots the options before opening the filter screen.
     */
    fun setMenu(menu: Menu?) {
        this.menu = menu
        menu?.let {
            val item = menu.findItem(R_2.id.filter)
            item?.actionView?.setOnClickListener { presenter.onFilterClick() }
        }
    }
}
