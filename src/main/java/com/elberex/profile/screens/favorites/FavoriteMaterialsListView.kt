/*
 * Shows the favorites list screen with a toolbar for search, filter and sort, sends each user
 * action to the presenter, and lets the presenter drive the screen back through its public
 * methods. prepareMenu stores the menu items, wires a debounced search listener and then calls
 * presenter.onMenuPrepared. Before that the stored items are null, so setQuery, expandSearch,
 * filterApplied and filterByDefault do nothing. Sort, filter and per-item action dialogs report
 * the user's choices to the presenter, and the empty container switches between a no-favorites
 * layout and an empty-search layout.
 */
package com.elberex.profile.screens.favorites

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.FilterItem
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.profile.R
import com.elberex.profile.screens.favorites.FavoriteActionDialog.Crumb
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

class FavoriteMaterialsListView @Inject constructor() : AndroidListView<FavoriteMaterialsListPresenter,
        FavoriteMaterialsListAdapter>() {

    /**
     * The index of each label is the value passed to presenter.onSortApplyClick: 0 is recently
     * added, 1 is A to Z, 2 is Z to A. The array stays empty until bindView runs.
     */
    private var sortTypes: Array<String> = arrayOf()
    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var sortItem: MenuItem? = null

    var menu: Menu? = null

    override fun bindView(view: View) {
        super.bindView(view)
        sortTypes = arrayOf(
            getContext().string(R.string.common_sort_recently_added_text),
            getContext().string(R.string.common_a_z_sorting_text),
            getContext().string(R.string.common_z_a_sorting_text),
        )
    }

    override fun createAdapter(): FavoriteMaterialsListAdapter = FavoriteMaterialsListAdapter(presenter)

    override fun getTitle(): String = context.resources.getString(R.string.common_favorites_text)

    override fun getLayoutId(): Int = R.layout.screen_list

    override fun isSwipeEnabled() = true

    override fun getMenuResourceId(): Int = R.menu.menu_search_filter_sort

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.filter -> {
                presenter.onFilterClick()
            }
            R.id.sort -> {
                presenter.onSortClick()
            }
        }
        // Filter and sort are handled above but still passed on, so the superclass's result
        // decides whether the event counts as consumed.
        return super.onMenuItemSelected(menuItem)
    }

    override fun prepareMenu(menu: Menu) {
        this.menu = menu
        prepareSearchView(menu)
        super.prepareMenu(menu)
    }

    private fun prepareSearchView(menu: Menu) {
        val sortItem = menu.findItem(R.id.sort)
        val filterItem = menu.findItem(R.id.filter)
        val searchItem = menu.findItem(R.id.search)
        // If the action view is not a CustomSearchView, the method returns here: no item is stored
        // and onMenuPrepared is never called.
        val searchView: CustomSearchView = (searchItem.actionView as? CustomSearchView) ?: return
        // An unbounded width lets the expanded field fill the toolbar.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            // The presenter gets the query only after the debounce, not on every keystroke.
            override fun onQueryDebounce(text: String) = presenter.onSearchChange(text)
        })
        // Sort and filter actions are hidden while the search field is expanded
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                sortItem.isVisible = false
                filterItem.isVisible = false
                // Returning true lets the expand go ahead; the collapse handler below does the
                // same and shows both actions again.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                sortItem.isVisible = true
                filterItem.isVisible = true
                return true
            }
        })
        this.searchItem = searchItem
        this.searchView = searchView
        this.filterItem = filterItem
        this.sortItem = sortItem
        // Called last so that the presenter can already use setQuery or expandSearch on the stored
        // items.
        presenter.onMenuPrepared()
    }

    fun setQuery(query: String) {
        searchView?.setQuery(query, false)
    }

    fun expandSearch() {
        searchItem?.expandActionView()
    }

    fun filterApplied() {
        // The badge layout is drawn into an image and used as the icon to mark an active filter;
        // filterByDefault puts the plain icon back.
        filterItem?.let { it.icon = ViewUtils.convertLayoutToImage(context, View.inflate(context, R.layout.item_filter_badge, null)) }
    }

    fun filterByDefault() {
        filterItem?.let{it.setIcon(R.drawable.ic_filter)}
    }

    fun showNoFavorites() {
        // No method here makes these three actions visible again.
        filterItem?.isVisible = false
        searchItem?.isVisible = false
        sortItem?.isVisible = false
        // Inflated against the container without attaching, then the container is cleared first,
        // so only one placeholder is shown at a time.
        val emptyView = LayoutInflater.from(root.context).inflate(R.layout.favorites_empty, this.emptyView, false)
        this.emptyView?.removeAllViews()
        this.emptyView?.addView(emptyView)
    }

    fun showSortDialog(choose: Int) {
        // choose is the index preselected in sortTypes. The click listener is null, so the choice
        // is read only on OK, through checkedItemPosition.
        MaterialAlertDialogBuilder(context)
            .setSingleChoiceItems(sortTypes, choose, null)
            .setTitle(R.string.common_filter_sort_text)
            .setNegativeButton(android.R.string.cancel) { di, _ -> di.cancel() }
            .setPositiveButton(android.R.string.ok) { di, _ ->
                presenter.onSortApplyClick((di as AlertDialog).listView.checkedItemPosition)
                di.dismiss()
            }
            .show()
    }

    fun showFilterDialog(types: List<FilterItem>, chooses: BooleanArray) {
        // chooses runs parallel to types. The presenter is the multi-choice listener, so each
        // toggle reaches it at once, and OK only calls onFilterApplyClick.
        MaterialAlertDialogBuilder(context)
            .setMultiChoiceItems(types.map { it.title }.toTypedArray(), chooses, presenter)
            .setTitle(R.string.common_filters_title_text)
            .setNegativeButton(android.R.string.cancel) { di, _ -> di.cancel() }
            .setPositiveButton(android.R.string.ok) { di, _ ->
                presenter.onFilterApplyClick()
                di.dismiss()
            }
            .create().show()
    }

    fun showFavoriteActionsDialog(entityId: Int, entityType: String, entityTitle: String, breadcrumbs: List<ComponentData>, time: Long?, position: Int) {
        // Crumbs are ordered by their order value, and crumbs without one sort first.
        val sortedBreadcrumbs = breadcrumbs.sortedBy { (it.data[OrderComponent::class.java] as? OrderComponent)?.order }
        val breadcrumbsList = sortedBreadcrumbs.map {
            // A crumb without an id or title is left out of the dialog; a missing order becomes 0.
            val id = (it.data[IdComponent::class.java] as? IdComponent)?.id ?: return@map null
            val title = (it.data[TitleComponent::class.java] as? TitleComponent)?.title ?: return@map null
            val description = (it.data[OrderComponent::class.java] as? OrderComponent)?.order ?: 0
            Crumb.Open(id, title, description)
        }.filterNotNull()
        FavoriteActionDialog(entityTitle, entityType, breadcrumbsList) { selected ->
            when (selected) {
                is Crumb.Remove -> presenter.onRemoveFromFavoriteClick(entityType, entityId, position)
                is Crumb.Open -> {
                    // Path from the root down to the selected crumb (the whole path if it is not found)
                    val ids = sortedBreadcrumbs.map { (it.data[IdComponent::class.java] as? IdComponent)?.id ?: 0 }
                    // For example, with ids [10, 20, 30] and 20 selected, lastIndex is 1 and ids
                    // 10 and 20 are sent. If no id matches, lastIndex is 2 and all three are sent.
                    val lastIndex = ids.indexOfFirst { it == selected.id }.takeIf { it != -1 } ?: ids.lastIndex
                    presenter.onGoToMaterialClick(entityType, ids.take(lastIndex + 1).mapIndexed { index, id ->
                        val type = (sortedBreadcrumbs[index].data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
                        // Keys are type strings, with "" when missing, so when types repeat, toMap
                        // keeps the id that comes last.
                        type to id
                    }.toMap(), time)
                }
            }
        }.create(context).show()
    }

    fun showRemovedFromFavoriteToast() {
        Notifier.notify(root, R.string.common_removed_from_favorites_alert, Notifier.Length.LONG)
    }

    fun showNetworkError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun setData(data: List<ComponentData>) {
        // Replaces the adapter's items with the given list.
        adapter.setItems(data)
    }

    override fun hided() {
        super.hided()
        // Closes the keyboard the search field may have left open.
        hideKeyboard()
    }

    fun removeFromList(position: Int) {
        // position is the one passed to onRemoveFromFavoriteClick when the action dialog was
        // opened.
        adapter.deleteItem(position)
    }

    fun showEmptyPlaceholder() {
        // Same swap as in showNoFavorites, but the toolbar actions stay visible.
        val emptyView = LayoutInflater.from(root.context).inflate(R.layout.empty_search_result_stub, this.emptyView, false)
        this.emptyView?.removeAllViews()
        this.emptyView?.addView(emptyView)
    }
}
