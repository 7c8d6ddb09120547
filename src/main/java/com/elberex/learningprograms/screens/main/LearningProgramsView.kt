/*
 * Runs the learning-programs list screen: a row list normally, and while the search action view is
 * expanded the list's adapter becomes a concatenation of tag chips and grouped search results,
 * then reverts on collapse. User input is forwarded to the presenter: debounced query text, filter
 * and clear taps, expand/collapse and retries. The presenter pushes data and empty-state variants
 * back through the public setters. isExpanded and isFilterActive are shared state deciding menu
 * visibility, the empty-view content and pull-to-refresh. filterItem, searchItem and searchView
 * are only assigned in prepareMenu, so code reaching searchView must run after it.
 */
package com.elberex.learningprograms.screens.main

import android.content.res.Configuration
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ConcatAdapter

import com.elberex.core.bind
import com.elberex.core.getModuleTitle
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.tint
import com.elberex.core.visible
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.LogoController
import com.elberex.core.view.adapters.rows.RowAdapter
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.learning_programs.R
import com.elberex.learningprograms.screens.search.SearchAdapter
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.EmptyDataObserver

import javax.inject.Inject

internal class LearningProgramsView @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    private val logoController: LogoController
) : AndroidListView<LearningProgramsPresenter, RowAdapter<LearningProgramsPresenter>>(),
    HorizontalScrollListener.ScrollEventListener {

    /**
     * Looked up lazily from root and nullable, so show/hide do nothing when the layout has no
     * skeleton view.
     */
    private val placeholder: View? by lazy { root.findViewById(R.id.skeleton_placeholder) }

    /**
     * filterEmptyView and listEmptyView are alternative messages inside the empty view, switched
     * only by invalidateFilterState.
     */
    private val filterEmptyView: View by bind(R.id.filter_empty)
    private val listEmptyView: View by bind(R.id.list_empty)
    private lateinit var searchView: CustomSearchView
    /**
     * Lazy, so the presenter is only read when search first needs these adapters.
     */
    private val searchAdapter: SearchAdapter by lazy { SearchAdapter(presenter) }
    private val tagsAdapter: TagGroupAdapter by lazy { TagGroupAdapter(presenter.router.withTagMore(), presenter) }
    /**
     * Built on first use, on the first expand or setSearchAdapter, and then reused so tag and
     * result adapters keep their state between searches.
     */
    private val mergeAdapter: ConcatAdapter by lazy { createConcatAdapter() }

    /**
     * Re-read from the presenter in prepareMenu, so the expanded state survives a menu rebuild.
     */
    private var isExpanded = false
    private var isFilterActive = false
    private var searchItem: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var menu: Menu? = null

    override fun getMenuResourceId(): Int = R.menu.menu_lp

    override fun isSwipeEnabled(): Boolean = true

    override fun useFixedSize(): Boolean = true

    override fun getEmptyViewLayoutId(): Int = R.layout.layout_lp_list_empty

    override fun getLayoutId(): Int = R.layout.screen_main_list

    override fun getTitle(): String = getModuleTitle().orEmpty()

    override fun createAdapter(): RowAdapter<LearningProgramsPresenter> {
        return RowAdapter(presenter, isTablet, this)
    }

    /**
     * The observer lets the search adapter's item count switch between onEmpty and onNotEmpty,
     * using the base class's minCount threshold.
     */
    override fun bindView(view: View?) {
        super.bindView(view)
        searchAdapter.registerAdapterDataObserver(
            EmptyDataObserver(searchAdapter, this, minCount)
        )

        // The clear button lives in the inflated screen, so the listener is attached to the bound
        // view rather than the empty view.
        view?.findViewById<View>(R.id.clear)?.setOnClickListener {
            presenter.onClearFilter()
        }
    }

    /**
     * ISOLATED_STABLE_IDS keeps each child adapter's ids in its own space, so a tag and a search
     * result with equal ids do not clash.
     */
    fun createConcatAdapter(): ConcatAdapter {
        return ConcatAdapter(
            ConcatAdapter.Config.Builder().setStableIdMode(
                ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS
            ).build(),
            tagsAdapter, searchAdapter
        )
    }

    override fun showed() {
        super.showed()
        logoController.showCompanyLogo()
    }

    /**
     * Horizontal scrolling inside a row turns pull-to-refresh off, so a sideways drag does not
     * start a refresh; onFinishScroll turns it back on.
     */
    override fun onStartScrolling() {
        disableRefresh()
    }

    override fun onFinishScroll() {
        enableRefresh()
    }

    override fun onEmpty() {
        list.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE

        // With a filter active the empty list shows the filter-empty message, and refresh stays
        // off.
        refreshLayout?.isEnabled = !isFilterActive
    }

    override fun onNotEmpty() {
        list.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE

        // Once rows exist, refresh follows isSwipeEnabled again, which here is always true.
        refreshLayout?.isEnabled = isSwipeEnabled()
    }

    /**
     * Re-applies filter and search state each time the menu is built, since the menu items are new
     * objects.
     */
    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        isExpanded = presenter.getIsExpanded()
        this.menu = menu
        filterItem = menu.findItem(R.id.lp_filter)
        if (isFilterActive) {
            setFilterActivated()
        } else {
            setFilterDefault()
        }

        val searchMenuItem = menu.findItem(R.id.lp_action_search)
        if (searchMenuItem != null) {
            presenter.setUpSearchView()
        }
        // The cast assumes the search item exists and its action view is a CustomSearchView.
        searchView = searchMenuItem?.actionView as CustomSearchView
        // Without this the search view keeps its default maximum width and does not fill the
        // toolbar when expanded.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                presenter.onQueryChanged(text)
            }
        })

        searchView.queryHint = activity.string(R.string.info_certs_courses_section_name_text)
        // Restores an expanded search and its previous query; passing false sets the text without
        // submitting it.
        if (isExpanded) {
            searchMenuItem.expandActionView()
            searchView.setQuery(presenter.searchQuery, false)
        }
        (searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)).setOnClickListener {
            searchView.setQuery("", false)
        }
        // While searching the filter item stays hidden; the expand listener hides it the same way.
        if (isExpanded) {
            filterItem?.isVisible = false
        }

        // Returning true from both callbacks lets the menu item actually expand or collapse. Each
        // callback swaps the list adapter: mergeAdapter on expand, the row adapter on collapse.
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                isExpanded = true
                filterItem?.isVisible = false
                presenter.onExpand()
                list.adapter = mergeAdapter
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                presenter.onCollapse()
                filterItem?.isVisible = true
                isExpanded = false
                list.adapter = adapter
                return true
            }

        })

        searchItem = searchMenuItem
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.lp_filter) {
            presenter.onFilterClick()
            return true
        }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * The menu is rebuilt when the first rows arrive outside search, e.g. going from 0 to 5 rows
     * calls invalidateOptionsMenu, so prepareMenu runs again.
     */
    fun setRows(rows: List<ComponentData>) {
        val previousCount = adapter.itemCount
        adapter.setData(rows)
        if (previousCount == 0 && !isExpanded) {
            invalidateOptionsMenu()
        }
    }

    /**
     * With clear set, group expansion is reset before the new results are shown.
     */
    fun setSearchResults(data: Map<ComponentData, List<ComponentData>>, clear: Boolean = false) {
        if (clear) {
            searchAdapter.setExpandedItems(emptyList())
        }
        searchAdapter.setData(data)
    }

    fun setTagsInSearch(items: List<ComponentData>) {
        tagsAdapter.setItems(items)
    }

    fun setSearchAdapter() {
        list.adapter = mergeAdapter
    }

    /**
     * Skips the assignment when the row adapter is already attached, which would otherwise rebind
     * the whole list.
     */
    fun setProgramListAdapter() {
        if (list.adapter != adapter)
            list.adapter = adapter
    }

    fun showConnectionError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /**
     * Progress is only faded in over an empty list; reloading with rows already shown keeps them
     * visible.
     */
    override fun fadeInProgress() {
        if (adapter.itemCount == 0) {
            super.fadeInProgress()
        }
    }

    /**
     * Posting defers the full rebind until after the view has handled the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        root.post {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Inside apply, onEmpty resolves to this class's method. It hides the list and shows the empty
     * view before the search variant replaces the default one.
     */
    fun enableSearchEmptyView() {
        emptyView?.apply {
            onEmpty()
            findViewById<View>(R.id.empty)?.visibility = View.GONE
            findViewById<View>(R.id.empty_search)?.visibility = View.VISIBLE
        }
    }

    /**
     * Also restores the normal hint in case the offline text replaced it earlier.
     */
    fun setNoSearchResultsEmptyView() {
        emptyView?.apply {
            findViewById<View>(R.id.search_placeholder_icon).visible()
            findViewById<TextView>(R.id.search_placeholder_title).text = this@LearningProgramsView.context.getString(R.string.common_search_no_results_error_stub_title_text)
            findViewById<TextView>(R.id.search_placeholder_hint).text = this@LearningProgramsView.context.getString(R.string.common_search_no_results_error_stub_offline_hint_text)
            hideOfflineSearchText()
        }
    }

    /**
     * Unlike the no-results variant, this one does not change the offline text's visibility.
     */
    fun setStartSearchEmptyView() {
        emptyView?.apply {
            findViewById<View>(R.id.search_placeholder_icon).visible()
            findViewById<TextView>(R.id.search_placeholder_title).text = this@LearningProgramsView.context.getString(R.string.common_search_learn_stub_title_text)
            findViewById<TextView>(R.id.search_placeholder_hint).text = this@LearningProgramsView.context.getString(R.string.common_search_learn_stub_hint_text)
        }
    }

    fun enableCoursesEmptyView() {
        emptyView?.apply {
            findViewById<View>(R.id.empty)?.visibility = View.VISIBLE
            findViewById<View>(R.id.empty_search)?.visibility = View.GONE
        }
    }

    fun defocuseSearchField() {
        searchView.clearFocus()
    }

    fun hidePlaceholder() {
        placeholder?.visibility = View.GONE
    }

    fun showPlaceholder() {
        placeholder?.visibility = View.VISIBLE
    }

    /**
     * The badge layout is rendered to an image and used as the menu icon.
     */
    fun setFilterActivated() {
        isFilterActive = true
        filterItem?.setIcon(
            ViewUtils.convertLayoutToImage(
                context,
                View.inflate(context, R.layout.item_filter_badge, null)
            )
        )
        invalidateFilterState()
    }

    fun setFilterDefault() {
        isFilterActive = false
        filterItem?.setIcon(R.drawable.ic_filter)
        invalidateFilterState()
    }

    /**
     * Picks the empty message for the filter state. Refresh is enabled only without a filter:
     * active gives false, inactive gives isSwipeEnabled().
     */
    private fun invalidateFilterState() {
        if (isFilterActive) {
            filterEmptyView.visibility = View.VISIBLE
            listEmptyView.visibility = View.GONE
        } else {
            filterEmptyView.visibility = View.GONE
            listEmptyView.visibility = View.VISIBLE
        }

        refreshLayout?.isEnabled = !isFilterActive && isSwipeEnabled()
    }

    /**
     * Collapsing fires onMenuItemActionCollapse, so the presenter is notified and the row adapter
     * is restored; nothing happens if search is not expanded.
     */
    fun collapseSearchView() {
        searchItem?.apply {
            if (isActionViewExpanded) {
                collapseActionView()
            }
        }
    }

    /**
     * Replaces the hint with the downloaded-materials notice; hideOfflineSearchText reverses this.
     */
    fun showOfflineSearchText() {
        emptyView?.apply {
            findViewById<View>(R.id.search_placeholder_hint).gone()
            findViewById<View>(R.id.text_search_on_downloaded_materials).visible()
        }
    }

    fun hideOfflineSearchText() {
        emptyView?.apply {
            findViewById<View>(R.id.search_placeholder_hint).visible()
            findViewById<View>(R.id.text_search_on_downloaded_materials).gone()
        }
    }

    /**
     * Hides the search variant together with any message or retry button left from earlier search
     * states.
     */
    fun disableSearchEmptyView() {
        emptyView?.findViewById<View>(R.id.empty_search)?.visibility = View.GONE
        emptyView?.findViewById<View>(R.id.search_placeholder_message)?.gone()
        emptyView?.findViewById<View>(R.id.search_placeholder_repeat)?.gone()
    }

    fun showPlaceholderOfflineConnectionText() {
        showPlaceholderMessage(R.string.lp_offline_connection_text)
    }

    fun showPlaceholderSomethingWrongText() {
        showPlaceholderMessage(R.string.lp_something_wrong_text)
    }

    /** A "try again" button under the search message; a tap hides it and runs [onRepeat]. */
    fun showPlaceholderRepeatButton(onRepeat: () -> Unit) {
        // Each call replaces the click listener, so only the latest onRepeat runs.
        emptyView?.findViewById<View>(R.id.search_placeholder_repeat)?.apply {
            visible()
            setOnClickListener {
                gone()
                onRepeat()
            }
        }
    }

    /**
     * The message view stays visible until disableSearchEmptyView hides it.
     */
    private fun showPlaceholderMessage(textRes: Int) {
        emptyView?.findViewById<TextView>(R.id.search_placeholder_message)?.apply {
            text = context.getString(textRes)
            visible()
        }
    }

    fun showFavoriteAddedMessage() {
        tint(R.drawable.ic_bookmark_active, R.color.favoriteActive)
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
        tint(R.drawable.ic_bookmark_active, R.color.favoriteActive)
        FavoriteRemovedSnackBar(root).show()
    }

    /**
     * Skipped while search is expanded, so the filter item stays hidden during a search.
     */
    fun showMenuItems() {
        if (!isExpanded) {
            menu?.run {
                for (i in 0 until size()) {
                    getItem(i).isVisible = true
                }
            }
        }
    }

    /**
     * Hides every item, the search item included, without changing isExpanded.
     */
    fun hideMenuItems() {
        menu?.run {
            for (i in 0 until size()) {
                getItem(i).isVisible = false
            }
        }
    }
}
