/*
 * Loads component groups and turns each group that has a ListComponent into a child list screen
 * shown as a pager tab. It holds sort, search and tag state, and pushes that state into the
 * current page's child as three list transforms. The current child is looked up by currentPage in
 * componentDataFilterList. Search, sort, tag and page events first change the state, then call
 * applyModifiers and usually onFilterChanged on that child. Child presenters send tag clicks back
 * through onComponentClick.
 */
package com.elberex.discover.screens.pager

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TagsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toInt
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.screens.list.DiscoverListArguments
import com.elberex.discover.screens.list.DiscoverListScreen
import com.elberex.discover.services.DiscoverAnalyticService
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import java.util.Locale

class DiscoverPagerPresenter : Presenter<DiscoverRouter, DiscoverPagerView, DiscoverPagerInteractor, DiscoverPagerArguments>(),
    OnComponentClickListener {
    /**
     * Index of the visible tab, used to pick the child filter for every modifier call;
     * onPageChanged updates it.
     */
    var currentPage = 0
    private val componentDataFilterList = mutableListOf<ComponentDataFilter>()
    private val eventBus: AppEventBus by lazy { BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java) }
    private val analyticService: DiscoverAnalyticService = BaseApp.getApplication().assembly.getInstance(DiscoverAnalyticService::class.java)
    var screenStateListener: ScreenStateListener? = null
    private var sortType = 0
    /**
     * Values 1, 2 and 3 sort newest-first by timestamp, by likes and by views; any other value
     * sorts by OrderComponent order, all descending. Items that lack the component have a null
     * key, and sortedByDescending puts those last.
     */
    private val sortModifier: (List<ComponentData>) -> List<ComponentData> = { list ->
        when (sortType) {
            1 -> list.sortedByDescending { (it.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs }
            2 -> list.sortedByDescending { (it.data[LikeComponent::class.java] as? LikeComponent)?.likes }
            3 -> list.sortedByDescending { (it.data[ViewsComponent::class.java] as? ViewsComponent)?.views }
            else -> list.sortedByDescending { (it.data[OrderComponent::class.java] as? OrderComponent)?.order }
        }
    }
    /**
     * Holds either the lowercased, trimmed query of at least three characters, or nothing; see
     * onSearchQueryChanged.
     */
    private var searchQuery = ""

    // An item matches if its title or, failing that, its description contains the query
    private val searchModifier: (List<ComponentData>) -> List<ComponentData> = { list ->
        val locale = Locale.getDefault()
        list.filter { item ->
            (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.let {
                if (it.lowercase(locale).contains(searchQuery)) return@filter true
            }
            (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
                return@filter it.lowercase(locale).contains(searchQuery)
            }
            // Reached only when the item has neither a matching title nor a description.
            return@filter false
        }
    }
    private var tagTitle: String? = null
    /**
     * With a tag set, keeps only items whose TagsComponent contains it. If no item has the tag,
     * the whole list is returned unfiltered, not an empty list.
     */
    private val tagFilter: (List<ComponentData>) -> List<ComponentData> = { list ->
        tagTitle?.let { tag ->
            list.filter {
                val tags = (it.data[TagsComponent::class.java] as? TagsComponent)?.tags
                tags != null && tags.contains(tag)
            }.ifEmpty { list }
        } ?: list
    }

    override fun showed() {
        super.showed()
        onRefresh()
        analyticService.sendDiscoverModuleOpenEvent()
    }

    fun onRefresh() {
        runCoroutine<List<ComponentData>> {
            execute { interactor.getComponents() }
            onSuccess { result, source ->
                componentDataFilterList.clear()
                // Gets one entry per tab built, in tab order, so index i in changeIsNew refers to
                // tab i.
                val isNewList = mutableListOf<Boolean>()
                // Read before the tabs are replaced, so the old listener's state can move onto the
                // new screen.
                val screenState = screenStateListener?.screenState
                fun List<ComponentData>.mapToTabs() =
                    mapNotNull {
                        val title = (it.data[TitleComponent::class.java] as? TitleComponent)?.title
                            ?: ""
                        (it.data[ListComponent::class.java] as? ListComponent)?.let { list ->
                            screen.module.assembleScreenUnsafe(DiscoverListScreen::class.java).also { screen ->
                                isNewList.add(list.items.any { item -> item.contains(IsNewComponent) })
                                (screen as Screen<*, *, *, *, ScreenArguments>).arguments =
                                    DiscoverListArguments(title, list.items, tagTitle)
                                // A child receives this presenter as its click listener only if
                                // its presenter implements ComponentClickListenerDelegate. It
                                // joins the filter list only if it implements ComponentDataFilter.
                                screen.presenter?.let { presenter ->
                                    (presenter as? ComponentClickListenerDelegate)?.setListener(this@DiscoverPagerPresenter)
                                    (presenter as? ComponentDataFilter)?.let {
                                        componentDataFilterList.add(it)
                                    }
                                }
                            }
                        }
                    }
                // mapNotNull skips groups without a ListComponent, so they produce no tab.
                val screenList = result.mapToTabs()
                view.setScreens(screenList.toMutableList())
                isNewList.forEachIndexed { i, it -> view.changeIsNew(i, it.toInt()) }
                // Reapplies the current sort, search and tag state to the freshly built child for
                // currentPage.
                applyModifiers()
                // If a previous state existed, it is copied onto the view at currentPage, and that
                // view becomes the listener. With no earlier listener, the first tab's view is
                // used instead.
                screenState?.also { state ->
                    screenList.getOrNull(currentPage)?.getView()?.let { view ->
                        (view as? ScreenStateListener)?.let {
                            view.screenState = state
                            screenStateListener = view
                        }
                    }
                } ?: run {
                    screenStateListener = screenList.firstOrNull()?.getView() as? ScreenStateListener
                }
            }
            // On a load error the existing tabs and filters stay as they were; the refresh
            // spinners stop and the no-network message shows.
            onError {
                view.stopRefreshing()
                view.showNoNetworkMessage()
            }
        }
    }

    /**
     * Example: "  Ab " lowercases to "  ab " and trims to "ab". That is under three characters, so
     * the query is cleared and modifiers are reapplied without onFilterChanged. "Cats " becomes
     * "cats" and triggers both.
     */
    fun onSearchQueryChanged(newText: String) {
        val locale = Locale.getDefault()
        searchQuery = newText.lowercase(locale)
        searchQuery.trim().let {
            if (it.length < 3) {
                searchQuery = ""
                applyModifiers()
            } else {
                searchQuery = it
                applyModifiers()
                onFilterChanged()
            }
        }
    }

    fun onSortClick() {
        // The dialog receives the current sort index, and the callback gets the chosen one.
        view.showSortDialog(sortType) {
            sortType = it
            applyModifiers()
            onFilterChanged()
            analyticService.sendSortClickEvent()
        }
    }

    fun onSearchClick() {
        // Starting a search drops any tag filter on the current page before the search is applied.
        tagTitle = null
        componentDataFilterList.getOrNull(currentPage)?.clearFilter()
        applyModifiers()
        onFilterChanged()
        analyticService.sendSearchClickEvent()
    }

    private fun onClearTagClick() {
        tagTitle = null
        clearTags()
        applyModifiers()
    }

    private fun onTagClick(item: ComponentData) {
        // A tag item without a title leaves tagTitle null, which turns the tag filter off.
        tagTitle = (item.data[TitleComponent::class.java] as? TitleComponent)?.title
        if (item.contains(IsMoreComponent)) {
            analyticService.sendSeeMoreTagsClickEvent()
        } else {
            // The analytics event differs depending on whether a search query is active.
            if (searchQuery.isEmpty()) analyticService.sendTagFilterClickEvent()
            else analyticService.sendOnTagClickFromSearchEvent()
        }
        // The search is closed, but searchQuery is kept, so search, tag and sort all apply
        // together.
        view.closeSearch()
        applyModifiers()
        onFilterChanged()
    }

    fun applyModifiers() {
        componentDataFilterList.getOrNull(currentPage)?.applyFilter(
            sortModifier,
            searchModifier,
            tagFilter
        )
    }

    private fun clearTags() {
        componentDataFilterList.getOrNull(currentPage)?.clearFilter()
    }

    private fun onFilterChanged() {
        componentDataFilterList.getOrNull(currentPage)?.onFilterChanged()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Any other argument is ignored.
        when (argument) {
            "tag_click", "tag_more_click" -> {
                onTagClick(item)
            }
            "tag_clear_click" -> {
                onClearTagClick()
                analyticService.sendCancelTagFilterClickEvent()
            }
        }
    }

    fun onPageChanged(screen: Screen<*, *, *, *, *>?, position: Int) {
        currentPage = position
        (screen?.getView() as? ScreenStateListener)?.let {
            screenStateListener = it
        }
        // Switching tabs always clears the tag filter on the newly selected page.
        onClearTagClick()
        // No tab click event is sent when landing on the first tab.
        if (currentPage != 0) {
            analyticService.sendTabClickEvent()
        }
    }
}
