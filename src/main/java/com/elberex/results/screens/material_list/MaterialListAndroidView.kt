/*
 * Shows the material list with a toolbar filter action and an empty-state frame that switches
 * between a loading skeleton, a filter state and the list state. The presenter drives it through
 * setIsLoading, setFilterActive or setFilterNormal, and setItems, and setItems reads the flags
 * stored by the first two to pick the frame state. onEmpty, onNotEmpty and invalidateFilterState
 * keep the filter item and pull-to-refresh in step with the filter flag and with whether the list
 * has rows.
 */
package com.elberex.results.screens.material_list

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.ElberexListView
import com.elberex.core.screens.material_list.ChangeStubTextReceiver
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.results.R_2

class MaterialListAndroidView :
        ElberexListView<MaterialListPresenter, ExpandableMaterialsComponentAdapter>(),
        HorizontalScrollListener.ScrollEventListener {

    override fun isSwipeEnabled() = true

    /**
     * Resolved from the application assembly when the view object is created; its minSectionCount
     * is passed to the adapter.
     */
    private val configurationManager = BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)
    private val emptyFrameView: EmptyFrameView by bind(R_2.id.empty_view)

    /**
     * Null until prepareMenu runs, so earlier calls to onEmpty, onNotEmpty or
     * invalidateFilterState leave the menu untouched.
     */
    private var menu: Menu? = null
    private var isFilterActive: Boolean = false
    override fun getTitle(): String = context.getString(R_2.string.myresults_learning_subsection_title)

    private var changeStubTextReceiver: ChangeStubTextReceiver? = null

    private var isLoading = true

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_result_list_empty

    override fun getLayoutId(): Int {
        return R_2.layout.screen_result_main_list
    }

    override fun bindView(view: View) {
        super.bindView(view)
        recyclerView.itemAnimator = null
        changeStubTextReceiver = ChangeStubTextReceiver(view.findViewById(R_2.id.materials_stub_text))
        // Only a click whose view id is the clear button reaches the presenter; any other id is
        // ignored.
        emptyFrameView.setOnClickListener {
            when(it.id) {
                R_2.id.clear -> {
                    presenter.onClearFilterClick()
                }
            }
        }
        // The skeleton layout is registered as the loading state before that state is selected, so
        // the first thing shown is the skeleton. onEmpty then applies the initial menu and refresh
        // rules.
        emptyFrameView.setStateView(EmptyFrameView.State.Loading, R_2.layout.skeleton_result_list)
        emptyFrameView.setState(EmptyFrameView.State.Loading)

        onEmpty()
    }

    override fun createAdapter(): ExpandableMaterialsComponentAdapter {
        return ExpandableMaterialsComponentAdapter(configurationManager.configuration.minSectionCount, presenter)
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_result_list

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        this.menu = menu
        menu?.let {
            // An item with a custom action view does not send its clicks through item selection,
            // so the action view's click is forwarded to onMenuItemSelected by hand.
            menu.findItem(R_2.id.filter)?.let { filterItem ->
                filterItem.actionView?.setOnClickListener { onMenuItemSelected(filterItem) }
            }
        }
        invalidateFilterState()
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        item?.also {
            when (item.itemId) {
                R_2.id.filter -> presenter.onFilterClick()
            }
        }
        return super.onMenuItemSelected(item);
    }

    override fun onEmpty() {
        super.onEmpty()
        // While the list is empty, the filter item stays visible only if a filter is applied, so
        // the user can still change it, and pull-to-refresh is turned off in that case.
        menu?.findItem(R_2.id.filter)?.isVisible = isFilterActive
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        menu?.findItem(R_2.id.filter)?.isVisible = true
        refreshLayout?.isEnabled = isSwipeEnabled
    }

    fun setItems(map: List<ComponentData>) {
        // Loading takes priority over the filter flag. For example, isLoading false with
        // isFilterActive true selects Filter, while isLoading true selects Loading whatever the
        // filter.
        if (isLoading) emptyFrameView.setState(EmptyFrameView.State.Loading)
        else if (isFilterActive) emptyFrameView.setState(EmptyFrameView.State.Filter)
        else emptyFrameView.setState(EmptyFrameView.State.List)
        adapter.set(data = map)
    }

    override fun invalidateOptionsMenu() {
        activity.invalidateOptionsMenu()
    }

    fun setFilterActive() {
        isFilterActive = true
        invalidateFilterState()
    }

    fun setFilterNormal() {
        isFilterActive = false
        invalidateFilterState()
    }

    private fun invalidateFilterState() {
        val filterItem = menu?.findItem(R_2.id.filter)
        val filterView = filterItem?.actionView?.findViewById<View>(R_2.id.is_new)
        // The item shows when the adapter has rows or a filter is applied; the is_new marker
        // inside its action view appears only while a filter is active.
        filterItem?.isVisible = adapter.itemCount > 0 || isFilterActive
        if (isFilterActive) {
            filterView?.visibility = View.VISIBLE
        } else {
            filterView?.visibility = View.GONE
        }
    }

    fun setIsLoading(value: Boolean) {
        // Only stores the flag; the frame state changes at the next setItems call.
        this.isLoading = value
    }

    fun showNetworkError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

}
