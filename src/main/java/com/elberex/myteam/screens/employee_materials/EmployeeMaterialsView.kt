/*
 * Renders the employee materials list for EmployeeMaterialsPresenter. It forwards FAB,
 * clear-button and filter-menu clicks to the presenter, and it shows the refresh spinner and
 * Notifier messages when told to. It keeps the filter icon, its is_new badge and the two empty
 * views in line with isFilterActive. invalidateFilterState runs after setItems, after prepareMenu
 * and on every filter-state change, because menu visibility depends on both the flag and the
 * adapter's item count.
 */
package com.elberex.myteam.screens.employee_materials

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.bind
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.ElberexListView
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject

class EmployeeMaterialsView @Inject constructor(private val configurationManager: ConfigurationManager) :
    ElberexListView<EmployeeMaterialsPresenter, ExpandableMaterialsComponentAdapter>(),
    HorizontalScrollListener.ScrollEventListener {

    /**
     * Shown as the empty state while a filter is active; listEmptyView takes its place otherwise.
     */
    private val filterEmptyView: View by bind(this, R.id.filter_empty)
    private val listEmptyView: View by bind(this, R.id.list_empty)
    private val actions: FloatingActionButton by bind(this, R.id.actions)
    private val listPlaceholder by bind<View>(this, R.id.list_placeholder)
    private val screenList by bind<View>(this, R.id.screen_list)


    /**
     * Stays null until prepareMenu runs; until then invalidateFilterState updates only the empty
     * views.
     */
    private var menu: Menu? = null

    private var isFilterActive = false
    /**
     * The presenter is passed to the adapter, and the minimum section count comes from the current
     * configuration.
     */
    override fun createAdapter() = EmployeeMaterialsAdapter(
        configurationManager.configuration.minSectionCount,
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java),
        presenter
    )

    override fun getLayoutId() = R.layout.screen_employee_materials_list

    override fun getEmptyViewLayoutId() = R.layout.layout_myteam_materials_list_empty

    override fun bindView(view: View) {
        super.bindView(view)
        // With no item animator, list changes appear without animation.
        recyclerView.itemAnimator = null
        actions.setOnClickListener { presenter.onFabClick() }
        // The clear button is looked up optionally; if it is absent from the layout, no listener
        // is set.
        view.findViewById<View>(R.id.clear)?.setOnClickListener { presenter.onClearFilterClick() }
    }

    override fun getMenuResourceId() = R.menu.menu_employee_materials

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        this.menu = menu
        // A menu item with an action view does not deliver clicks through the menu callback, so
        // the action view's clicks are routed here by hand.
        menu?.findItem(R.id.filter)?.also { menuItem ->
            menuItem.actionView?.apply {
                setOnClickListener {
                    onMenuItemSelected(menuItem)
                }
            }
        }
        // Brings the freshly captured menu in line with the current filter state.
        invalidateFilterState()
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem != null)
            when (menuItem.itemId) {
                R.id.filter -> presenter.onFilterClick()
            }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * Pull-to-refresh is disabled when a filter leaves the list empty; the filter empty view is
     * shown instead.
     */
    override fun onEmpty() {
        super.onEmpty()
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    /**
     * Stops the spinner as well, because an offline load never reaches hideSwipeLoader.
     */
    fun showConnectionError() {
        refreshLayout?.isRefreshing = false
        Notifier.notify(root, R.string.myteam_data_dwnld_error_alert_text, Notifier.Length.LONG)
    }


    fun showCannotShowInterviewDetailsToast() {
        Notifier.notify(root, R.string.myteam_survey_no_finish_alert_text, Notifier.Length.LONG)
    }

    fun showNotShowEventDetailsMessage(){
        Notifier.notify(root, R.string.myteam_event_details_not_available_toast_text, Notifier.Length.LONG)
    }

    fun showNotShowDetailsMessage(){
        Notifier.notify(root, R.string.common_material_details_not_available_error_text, Notifier.Length.LONG)

    }

    fun showNotStartedTestToast() {
        Notifier.notify(root, R.string.myteam_test_no_finish_alert_text, Notifier.Length.LONG)
    }

    /** The pull-to-refresh spinner while the materials load. */
    fun showSwipeLoader() {
        refreshLayout?.isRefreshing = true
    }

    fun hideSwipeLoader() {
        refreshLayout?.isRefreshing = false
    }

    fun showRewardButton() {
        actions.show()
    }

    fun hideRewardFab() {
        actions.hide()
    }

    /**
     * Swaps to the placeholder only for a non-swipe load, and only while the adapter holds no
     * items.
     */
    fun showPlaceholder() {
        if (!bySwipe)
            if (getAdapter().itemCount == 0) {
                listPlaceholder.visibility = View.VISIBLE
                screenList.visibility = View.GONE
            }
    }


    /**
     * During a swipe refresh the list stays visible under the spinner.
     */
    fun hidePlaceholder() {
        if (!bySwipe) {
            listPlaceholder.visibility = View.GONE
            screenList.visibility = View.VISIBLE
        }
    }

    /**
     * Re-checks the filter state because the menu item's visibility depends on the new item count.
     */
    fun setItems(items: List<ComponentData>) {
        getAdapter().set(items)
        invalidateFilterState()
    }

    fun onItemClick(item: ComponentData) = adapter.onItemClick(item)

    override fun isSwipeEnabled() = true

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    /**
     * With a filter active, the icon and its is_new badge always show, so the filter can still be
     * changed or cleared. Without one, the icon shows only if the adapter has items; for example,
     * zero items hides it.
     */
    private fun invalidateFilterState() {
        val filterMenuItem = menu?.findItem(R.id.filter)
        val isNew = filterMenuItem?.actionView?.findViewById<View>(R.id.is_new)
        if (isFilterActive) {
            filterEmptyView.visibility = View.VISIBLE
            listEmptyView.visibility = View.GONE
            isNew?.visibility = View.VISIBLE
            filterMenuItem?.isVisible = true
        } else {
            filterEmptyView.visibility = View.GONE
            listEmptyView.visibility = View.VISIBLE
            isNew?.visibility = View.GONE
            filterMenuItem?.isVisible = adapter.itemCount != 0
        }
    }

    /**
     * Names ElberexListView as the supertype whose implementation runs.
     */
    override fun onStartScrolling() {
        super<ElberexListView>.onStartScrolling()
    }

    override fun onFinishScroll() {
        super<ElberexListView>.onFinishScroll()
    }
}
