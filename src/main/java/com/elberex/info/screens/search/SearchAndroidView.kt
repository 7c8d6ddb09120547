/*
 * Search screen view that forwards user input to the presenter. The all-categories switch, the
 * debounced search field in the options menu and scroll paging each report to the presenter. The
 * presenter is cast to OnRequestPageListener, OnComponentClickListener and OnFavoriteClick, so it
 * must implement all three or a cast throws. The presenter calls back through setQuery and the
 * show and hide methods for the switch row.
 */
package com.elberex.info.screens.search

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.info.R_2
import com.elberex.info.screens.material_search.SearchPresenter
import com.elberex.info.screens.materials.AbstractMaterialsView
import com.elberex.info.screens.materials.adapters.MaterialComponentAdapter
import com.elberex.info.screens.materials.adapters.OnFavoriteClick
import com.elberex.info.screens.search.adapter.SearchPagedMaterialsComponentAdapter

import javax.inject.Inject

class SearchAndroidView @Inject constructor(
    configurationManager: ConfigurationManager
) : AbstractMaterialsView<SearchPresenter>(
    configurationManager
) {

    /**
     * Built on first use; the cast fails with ClassCastException if the presenter is not an
     * OnRequestPageListener.
     */
    private val pagination by lazy { ScrollDownPagination(presenter as OnRequestPageListener) }

    /**
     * The lookup needs root to be set before hideSwitchLayout or showSwitchLayout first runs.
     */
    private val switchLayout by lazy {
        root.findViewById<RelativeLayout>(R_2.id.search_all_cats_layout)
    }

    /**
     * Stays null until prepareMenu runs, so setQuery does nothing before the menu exists.
     */
    private var searchView: CustomSearchView? = null

    override fun bindView(view: View) {
        super.bindView(view)
        view.findViewById<SwitchCompat>(R_2.id.search_all_cats_switch)
            .setOnCheckedChangeListener { _, isChecked ->
                presenter.switchToAllCategories(isChecked)
            }
        // Skipped while adapter is still null.
        adapter?.setAllExpandedElements(true)
    }

    override fun createAdapter(): MaterialComponentAdapter {
        return SearchPagedMaterialsComponentAdapter(
            pagination,
            presenter as OnComponentClickListener,
            presenter as OnFavoriteClick,
            configurationManager.configuration.minSectionCount
        )
    }

    override fun getEmptyViewLayoutId() = R_2.layout.search_placeholder

    override fun getMenuResourceId() = R_2.menu.info_search_menu

    override fun getLayoutId(): Int {
        return R_2.layout.screen_info_search
    }

    override fun prepareMenu(menu: Menu) {
        val item = menu.findItem(R_2.id.action_search)
        // Expanded before the listener is attached, so onMenuItemActionExpand returning false does
        // not block this expansion.
        item.expandActionView()
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                presenter.onBackPressed()
                // Returning false blocks the collapse; back handling is left to the presenter.
                return false
            }

            override fun onMenuItemActionExpand(item: MenuItem) = false
        })
        // Throws if the menu's action view is not a CustomSearchView.
        searchView = item.actionView as CustomSearchView
        searchView?.run {
            onActionViewExpanded()
            invalidate()
            setOnQueryTextListener(object : DebouncedQueryTextListener() {

                override fun onQueryDebounce(text: String) {
                    presenter.onFilterChanged(text)
                }
            })
            presenter.onOptionsMenuPrepared()
        }
    }

    override fun setQuery(text: String?) {
        // Passing false sets the text without submitting it.
        searchView?.setQuery(text, false)
    }

    override fun hideSwitchLayout() {
        switchLayout.visibility = View.GONE
    }

    override fun showSwitchLayout() {
        switchLayout.visibility = View.VISIBLE
    }

    fun reset() {
        // Clears paging state, then reports a scroll to the bottom so paging starts again.
        pagination.reset()
        pagination.onScrollIsDown()
    }
}
