/*
 * Shows one report as a grouped list with sticky group headers, a filter menu button and two empty
 * states. The presenter pushes data, titles, expansion and filter state into this view. The
 * adapter built in createAdapter sends expand and item clicks straight back to that presenter.
 * Filter state is held in isFilterActive and applied by invalidateFilterState to the empty views,
 * the filter icon's dot and swipe refresh, which is why it runs again once the menu exists.
 */
package com.elberex.myteam.screens.reports

import android.view.Menu
import android.view.View
import androidx.core.content.ContextCompat
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.EmptyComponent
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.myteam.MyTeamResources

class ReportsAndroidView :
    ElberexListView<ReportsPresenter, ReportsAdapter>() {

    /**
     * Stays empty until one of the title setters runs.
     */
    private var titleString: String = ""
    override fun getEmptyViewLayoutId(): Int = MyTeamResources.layout.layout_myteam_materials_list_empty
    /**
     * Saved in prepareMenu so invalidateFilterState can reach the filter button; until then it is
     * null and menu changes are skipped.
     */
    private var menu: Menu? = null

    override fun createAdapter(): ReportsAdapter {
        // The presenter must implement both OnExpandClick and ComponentClickListener, or these
        // casts fail when the adapter is created.
        return ReportsAdapter(presenter as OnExpandClick, presenter as ComponentClickListener)
    }

    override fun bindView(view: View) {
        super.bindView(view)
        list.addItemDecoration(StubLineDecorator(context))
        list.itemAnimator = null
        list.addItemDecoration(
            StickHeaderItemDecoration(
                list, adapter as StickHeaderItemDecoration.StickyHeaderInterface, false,
                ContextCompat.getDrawable(context, com.elberex.core.R.drawable.decorator_list_divider)
            )
        )
        // The clear button is optional in the layout; if it is missing, no listener is set.
        view.findViewById<View>(MyTeamResources.id.clear)?.setOnClickListener {
            presenter.onClearFilterClick()
        }
    }

    override fun getTitle(): String {
        return titleString
    }

    override fun getMenuResourceId(): Int = MyTeamResources.menu.menu_reports

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        this.menu = menu
        menu?.findItem(MyTeamResources.id.filter_btn)?.actionView?.setOnClickListener {
            presenter.onFilterClick()
        }
        invalidateFilterState()
    }

    fun collapse(adapterPosition: Int) {
        adapter.collapseGroup(adapterPosition)
    }

    fun expand(adapterPosition: Int) {
        adapter.expandGroup(adapterPosition)
    }

    fun setExpanded(list: List<ComponentData>) {
        // The cast keeps the same list object, so the adapter and the caller then share it, and
        // the list passed in must really be mutable.
        adapter.expandedItems = list as MutableList<ComponentData>
    }

    fun setData(materials: Map<ComponentData, List<ComponentData>>) {
        // If any group key carries EmptyComponent, the whole report is shown as empty instead of
        // rendering the marker row.
        for (key in materials.keys) {
            if (key.contains(EmptyComponent)) {
                adapter.setData(emptyMap())
                return
            }
        }

        adapter.setData(materials)
    }

    fun setUsersActivityTitle() {
        titleString = context.getString(MyTeamResources.string.myteam_reports_user_activity_title_text)
    }

    fun setProgressLearnTitle() {
        titleString = context.getString(MyTeamResources.string.myteam_reports_progress_title_text)
    }

    fun setTestsAveragePassingTitle() {
        titleString = context.getString(MyTeamResources.string.myteam_reports_average_score_text)
    }

    fun setCustomTitle(title: String) {
        titleString = title
    }

    fun showProgress() = fadeInProgress()

    fun hideProgress() = fadeOutProgress()

    fun collapseAll() {
        // Clears the adapter's expanded list in place; no notify call is made here.
        adapter.expandedItems.clear()
    }

    fun showNetworkError() {
        refreshLayout?.isRefreshing = false
        Notifier.notify(root, MyTeamResources.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    private val filterEmptyView: View by bind(this, MyTeamResources.id.filter_empty)
    private val listEmptyView: View by bind(this, MyTeamResources.id.list_empty)
    private var isFilterActive = false

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    /**
     * With the filter on, the filter-empty view, the dot and the filter button show and swipe
     * refresh is off. With it off, the plain empty view shows, and the button appears only when
     * the adapter has items.
     */
    private fun invalidateFilterState() {
        val filterMenuItem = menu?.findItem(MyTeamResources.id.filter_btn)
        val dot = filterMenuItem?.actionView?.findViewById<View>(MyTeamResources.id.is_new)
        if (isFilterActive) {
            filterEmptyView.visibility = View.VISIBLE
            listEmptyView.visibility = View.GONE
            dot?.visibility = View.VISIBLE
            filterMenuItem?.isVisible = true
        } else {
            filterEmptyView.visibility = View.GONE
            listEmptyView.visibility = View.VISIBLE
            dot?.visibility = View.GONE
            filterMenuItem?.isVisible = adapter.itemCount != 0
        }
        refreshLayout?.isEnabled = !isFilterActive && isSwipeEnabled
    }

    override fun onEmpty() {
        super.onEmpty()
        // An empty list keeps swipe refresh whenever no filter is active.
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        refreshLayout?.isEnabled = !isFilterActive && isSwipeEnabled
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }
}
