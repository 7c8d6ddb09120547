/*
 * Shows a selectable, paged list with a search action in the menu, sending what the user types to
 * the presenter and taking item lists back from it. The adapter reports clicks to the presenter
 * and scrolls to the bottom to the pagination helper. The presenter must implement
 * OnRequestPageListener and OnComponentClickListener, or the casts here throw.
 */
package com.elberex.core.screens.select_screen

import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.SearchView

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.screens.android.screen.list.AndroidListView

open class SelectListView<P : SelectListPresenter<*, *>> : AndroidListView<P, SelectListAdapter>(), SearchView.OnQueryTextListener {

    private var searchView: MenuItem? = null

    /**
     * Lazy, so the helper is built on first use, once the presenter is set; createAdapter and
     * resetPagination share this one instance.
     */
    private val scrollDownPagination by lazy {
        ScrollDownPagination(presenter as OnRequestPageListener)
    }

    override fun createAdapter() = SelectListAdapter(scrollDownPagination as OnDownScrollListener, presenter as OnComponentClickListener)

    override fun getMenuResourceId() = R_2.menu.menu_search

    override fun onQueryTextSubmit(query: String) = false

    override fun onQueryTextChange(newText: String): Boolean {
        presenter.onSearchChange(newText)
        return false
    }

    /**
     * Keeps the search item so that hided can collapse it; the text listener is attached only when
     * the action view is a CustomSearchView.
     */
    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        menu?.let {
            it.findItem(R_2.id.search)?.apply {
                searchView = this
                (actionView as? CustomSearchView)?.apply {
                    setOnQueryTextListener(this@SelectListView)
                }
            }
        }
    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    fun addItems(items: List<ComponentData>) {
        adapter.addItems(items)
    }

    /**
     * The reset comes first and the scroll-to-bottom signal second, so the signal acts on cleared
     * pagination state.
     */
    fun resetPagination() {
        scrollDownPagination.reset()
        scrollDownPagination.onScrollIsDown()
    }

    fun showNetworkError() = Notifier.notify(root, R_2.string.common_no_network, Notifier.Length.LONG)

    /**
     * Collapsing before super closes an open search field whenever the screen is hidden.
     */
    override fun hided() {
        searchView?.collapseActionView()
        super.hided()
    }

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_search_stub_text

}
