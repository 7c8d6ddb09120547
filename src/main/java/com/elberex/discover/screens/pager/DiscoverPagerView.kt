/*
 * Hosts the discover list screens as tabbed pager pages and routes their pull-to-refresh, the
 * toolbar search and the sort menu to the presenter. An adapter observer switches the screen
 * between the tabs and an empty placeholder as the page count changes. Expanding search hides the
 * tabs and the sort item and locks paging, and collapsing it undoes both. When the screen is
 * hidden, the query and expanded flag go into searchMenuState, and the next prepareMenu restores
 * them once. Sorting uses a single-choice dialog that hands the chosen index back through a
 * callback.
 */
package com.elberex.discover.screens.pager

import android.content.res.Configuration
import android.database.DataSetObserver
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.elberex.core.getModuleTitle
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.LockableViewPager
import com.elberex.discover.R_2
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class DiscoverPagerView : InfinityPagerView<DiscoverPagerPresenter>() {

    private var searchMenuItem: MenuItem? = null
    /**
     * Written by hided() and consumed by prepareMenu(), which sets it back to null, so a saved
     * state is restored once; null means nothing to restore.
     */
    private var searchMenuState: SearchMenuItemState? = null
    private var sortMenuItem: MenuItem? = null

    private val tabView: View by lazy {
         getRoot().findViewById<TabLayout>(R_2.id.tabs)
    }

    private val emptyView: View by lazy {
         getRoot().findViewById<View>(R_2.id.empty)
    }

    private val emptyRefreshLayout: SwipyRefreshLayout by lazy {
         getRoot().findViewById<SwipyRefreshLayout>(R_2.id.empty_refresh)
    }

    /**
     * The sort dialog's checked index is a position in this array, so the array order fixes which
     * index means which sort.
     */
    private val sortTypes by lazy {
        arrayOf(context.string(R_2.string.discover_filter_default_radiobutton_text),
            context.string(R_2.string.discover_filter_date_radiobutton_text),
            context.string(R_2.string.discover_filter_rating_radiobutton_text),
            context.string(R_2.string.discover_filter_popular_radiobutton_text))
    }

    override fun getLayoutId() = R_2.layout.screen_discover_pager

    override fun getMenuResourceId() = R_2.menu.menu_discover

    /**
     * A new page set can change the page count, so tab visibility is computed again here; while
     * search is expanded the tabs stay hidden whatever the count.
     */
    override fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        super.setScreens(screens)
        for (screen in screens) {
            val view = screen.getView()
            if (view is AndroidListView<*, *>) {
                view.setOnRefreshListener { presenter.onRefresh() }
            }
        }
        if (searchMenuItem?.isActionViewExpanded == true) {
            hideTabs()
        } else {
            showTabs()
        }
    }

    override fun bindView(view: View) {
        super.bindView(view)

        setTitle(getModuleTitle())
        emptyRefreshLayout.setOnRefreshListener { presenter.onRefresh() }
        emptyRefreshLayout.setColorSchemeResources(R_2.color.refresh_color)
        // Whenever the adapter changes, a count of 0 shows the placeholder and any other count
        // shows the tabs.
        pagerAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                if (pagerAdapter.count == 0) {
                    onEmpty()
                } else {
                    onNotEmpty()
                }
            }
        })
    }

    override fun hided() {
        super.hided()
        val searchMenuItem = searchMenuItem
        // Both values fall back to an empty query and false when the menu has not been prepared
        // yet.
        val searchView = searchMenuItem?.actionView as? SearchView
        searchMenuState = SearchMenuItemState(
            searchView?.query?.toString() ?: "",
            searchMenuItem?.isActionViewExpanded ?: false
        )
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        sortMenuItem = menu?.findItem(R_2.id.sort)
        val searchMenuItem = menu?.findItem(R_2.id.search)
        searchMenuItem?.let {
            (it.actionView as CustomSearchView).apply {
                // Lets the expanded search field take the whole toolbar width instead of the
                // default cap.
                maxWidth = Int.MAX_VALUE
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String): Boolean {
                        // Every keystroke goes to the presenter, so search filters live and submit
                        // needs no work of its own.
                        presenter.onSearchQueryChanged(newText)
                        return true
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        return true
                    }
                })
            }

            this@DiscoverPagerView.searchMenuItem = it

            it.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    hideTabs()
                    // Sort stays hidden while search is open; onNotEmpty follows the same rule.
                    sortMenuItem?.isVisible = false
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    showTabs()
                    sortMenuItem?.isVisible = true
                    return true
                }
            })

            searchMenuState?.let { state ->
                if (state.expanded) {
                    // Expands before setting the query so the restored text lands in an open
                    // field; false means the query is set without a submit.
                    it.expandActionView()
                }
                (it.actionView as SearchView).setQuery(state.query, false)
                searchMenuState = null
            }
        }

    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        when {
            menuItem?.itemId == R_2.id.sort -> presenter.onSortClick()
            menuItem?.itemId == R_2.id.search -> presenter.onSearchClick()
        }
        // The base handler still runs after the presenter call for both items.
        return super.onMenuItemSelected(menuItem)
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        for (screen in pagerAdapter.items) {
            screen.getView().onConfigurationChanged(configuration)
        }
    }

    /**
     * Left empty, so this view does no toolbar work of its own here.
     */
    override fun updateToolbar() {

    }

    fun showSortDialog(value: Int, onApplyClick: (Int) -> Unit) {
        // The list click listener is null, so a new choice is applied only on OK, which reads the
        // dialog's checked position; cancel drops the choice.
        val builder = MaterialAlertDialogBuilder(context)
            .setSingleChoiceItems(sortTypes, value, null)
            .setTitle(R_2.string.common_filter_sort_text)
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                onApplyClick.invoke((dialogInterface as AlertDialog).listView.checkedItemPosition)
                dialogInterface.dismiss()

            }
        builder.show()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // The presenter gets both the adapter's current item and the newly selected position.
        presenter.onPageChanged(pagerAdapter.currentItem, position)
    }

    fun showTabs() {
        (pagerView as? LockableViewPager)?.setScrollEnable(true)
        // With no pages the tabs stay gone, so they never show above the empty placeholder.
        if (pagerAdapter.count > 0) {
            tabView.visibility = View.VISIBLE
        } else {
            tabView.visibility = View.GONE
        }
    }

    fun hideTabs() {
        (pagerView as? LockableViewPager)?.setScrollEnable(false)
        tabView.visibility = View.GONE
    }

    fun closeSearch() {
        searchMenuItem?.collapseActionView()
        // Clearing the saved flag stops a later prepareMenu from expanding search again, while the
        // saved query is still restored.
        searchMenuState?.expanded = false
    }

    fun onEmpty() {
        // Search and sort are hidden because there is nothing to filter or order.
        sortMenuItem?.isVisible = false
        searchMenuItem?.isVisible = false
        emptyView.visibility = View.VISIBLE
        tabView.visibility = View.GONE
        // A pull on the placeholder ends once the adapter reports a result.
        emptyRefreshLayout.isRefreshing = false
    }

    fun onNotEmpty() {
        // Sort reappears only when search is absent or collapsed; for example, data arriving with
        // search open keeps sort hidden.
        sortMenuItem?.isVisible = searchMenuItem == null || !searchMenuItem!!.isActionViewExpanded
        searchMenuItem?.isVisible = true
        emptyView.visibility = View.GONE
        tabView.visibility = View.VISIBLE
        emptyRefreshLayout.isRefreshing = false
    }

    /** Stops the spinners a pull of a page or of the empty placeholder started. */
    fun stopRefreshing() {
        emptyRefreshLayout.isRefreshing = false
        pagerAdapter.items.forEach { (it.getView() as? AndroidListView<*, *>)?.fadeOutProgress() }
    }

    fun showNoNetworkMessage() {
        // Shows a long notice on the root view.
        Notifier.notify(getRoot(), R_2.string.common_no_network, Notifier.Length.LONG)
    }

    /**
     * expanded is a var so closeSearch can reset it without touching the query.
     */
    class SearchMenuItemState(val query: String, var expanded: Boolean)
}
