/*
 * Drives the learning programs list screen and its search mode. In list mode, loadPrograms asks
 * the interactor for programs under the selected tag, runs the result through filterController and
 * learningProgramsConverter, and passes the rows to the view. In search mode (isExpanded), queries
 * are turned into tag suggestions and "show all" groups. The flags isExpanded, searchQuery and
 * isSearchLocked decide what showed() and loadPrograms do. Each list load is bracketed by
 * analytics start and stop events keyed by the screen class name. The screen must call
 * showed/hided as it appears and disappears, because hided cancels work and locks search input.
 */
package com.elberex.learningprograms.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.components.DeadlineStatusComponentFilter
import com.elberex.core.providers.filter.components.RequiredComponentFilter
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toggle
import com.elberex.core.view.adapters.rows.RowClickListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.bean.ByTag
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.filters.SortLearningProgramComponentFilter
import com.elberex.learningprograms.filters.StatusPassComponentFilter
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.services.SelectedTagProvider
import com.elberex.learningprograms.services.repo.LearningProgramCategoriesAndTagsConverter
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * [LearningProgramsPresenter] handles screen logic
 */
internal class LearningProgramsPresenter: ListPresenter<LearningProgramsRouter, LearningProgramsView, LearningProgramsInteractor, LearningProgramsScreenArguments>(),
    ChipListener, RowClickListener, CoroutineScope {

    /**
     * Resolved from the application assembly as soon as the presenter is constructed, unlike
     * selectedTagProvider below.
     */
    private val analyticService = BaseApp.application
        .assembly
        .getInstance(LearningProgramsAnalyitcService::class.java)

    private val learningProgramsConverter = BaseApp.application
        .assembly
        .getInstance(LearningProgramCategoriesAndTagsConverter::class.java)

    /**
     * Resolved on first use, which is the setSelectedTag call in viewCreated.
     */
    private val selectedTagProvider by lazy {
        BaseApp.application
            .assembly
            .getInstance(SelectedTagProvider::class.java)
    }

    /**
     * Snapshot of the filter arguments seen at the last successful emission; checkChangedFilters
     * compares against it to decide which change events to send.
     */
    private val argumentsFilter = mutableListOf<FilterOption>()

    /**
     * Set once the first rows of a load reach the view, so the first-load timing stops only once
     * per load; onCompleted resets it for the next load.
     */
    private var contentShowed = false
    /**
     * Whether the default list (no tag, no query) had any items; setUpMenuFilter uses it to hide
     * the menu on an empty default list.
     */
    private var hasContent = false

    /**
     * True in search mode. While true, getLearningPrograms sends only its start event and makes no
     * request.
     */
    private var isExpanded = false
    /**
     * Marks a swipe-triggered load so that only such loads show a connection error on failure;
     * cleared in onError and onCompleted.
     */
    private var isRefreshBySwipe = false
    /**
     * Set in hided and cleared in showed, so onQueryChanged ignores queries while the screen is
     * hidden.
     */
    private var isSearchLocked = false

    /**
     * Declared nullable but start non-null; onClickSeeAll refills them and clearSearchVariables
     * empties them.
     */
    var programsGroup: MutableList<ComponentData>? = mutableListOf()
    var materialsGroup: MutableList<ComponentData>? = mutableListOf()
    var searchQuery = ""
        private set
    /**
     * Group header items for search results; onClickSeeAll finds a header by its
     * TypeStringComponent type and attaches the group's items to it.
     */
    var groupedProgramsAndMaterials = mutableListOf<ComponentData>()

    /**
     * Filter controller
     */
    private val filterController = FilterController<ComponentData>()
        .also {
            // Four filters are registered on one controller, and the same instance is handed to
            // the filter and "more" screens, so their choices change filteredItems here.
            it.addFilter(RequiredComponentFilter())
            it.addFilter(StatusPassComponentFilter())
            it.addFilter(DeadlineStatusComponentFilter())
            it.addFilter(SortLearningProgramComponentFilter())
        }

    /**
     * The getter builds a new SupervisorJob on every access, so each launch gets its own parent
     * job and one failure does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Starts the overall and first-load timings under the screen class name, which
     * getLearningPrograms later uses to stop them. Also clears the selected tag so the list starts
     * untagged.
     */
    override fun viewCreated() {
        super.viewCreated()
        screen.javaClass.name.apply {
            analyticService.startLoadContentScreenEvent(this)
            analyticService.startFirstLoadScreenEvent(this)
        }
        view.enableCoursesEmptyView()
        view.showPlaceholder()
        selectedTagProvider.setSelectedTag("")
    }

    /**
     * Splits the sort option from the other filter options and compares each part with the
     * snapshot. For example, if only the sort changed, the two non-sort lists are equal, so only
     * the sort event is sent. The snapshot is then replaced by the current arguments.
     */
    private fun checkChangedFilters() {
        val sortFilterNew = filterController.arguments.firstOrNull() { filter ->
            filter is SortLearningProgramComponentFilter.SortOption
        }
        val sortFilterOld = argumentsFilter.firstOrNull() { filter ->
            filter is SortLearningProgramComponentFilter.SortOption
        }
        val newFilters = filterController.arguments.filter { filter ->
            filter !is SortLearningProgramComponentFilter.SortOption
        }
        val oldFilters = argumentsFilter.filter { filter ->
            filter !is SortLearningProgramComponentFilter.SortOption
        }
        // List equality is order-sensitive: the same options in a different order still count as a
        // change.
        if (newFilters != oldFilters) analyticService.sendFiltersChangeEvent()
        if (sortFilterNew != sortFilterOld) analyticService.sendSortChangeEvent()
        argumentsFilter.apply {
            clear()
            addAll(filterController.arguments)
        }
    }

    /**
     * Unlocks search, then either reloads the list or reruns the stored query, so returning to the
     * screen restores what was shown.
     */
    override fun showed() {
        isSearchLocked = false
        if (searchQuery.isEmpty()) loadPrograms() else onQueryChanged(searchQuery)
    }

    private fun loadPrograms() {
        // The running request is cancelled and the cache cleared first, so a late emission from
        // the old request cannot overwrite the new rows.
        interactor.cancel()
        interactor.clearCache()
        // Only in search mode with no query is OnlyTags passed; the same arguments also reach the
        // converter.
        if (isExpanded && searchQuery.isEmpty()) {
            getLearningPrograms(ByTag(selectedTagProvider.getSelectedTag()), OnlyTags)
        } else {
            getLearningPrograms(ByTag(selectedTagProvider.getSelectedTag()))
        }
    }

    override fun destroy() {
        interactor.cancel()
    }

    fun getIsExpanded(): Boolean = isExpanded

    override fun hided() {
        interactor.clearCache()
        interactor.cancel()
        isSearchLocked = true
    }

    override fun onRefresh() {
        isRefreshBySwipe = true
        loadPrograms()
    }

    /**
     * The same vararg arguments go to the interactor and to converter.setArgs, so the rows are
     * shaped by the arguments that selected the data.
     */
    private fun getLearningPrograms(vararg arg: Any) {
        analyticService.startCategoriesLoadEvent()
        if (!isExpanded) {
            val builder = MainThreadEmitBuilder<List<ComponentData>>()
                .onSuccess { items, source ->
                    view.hidePlaceholder()
                    analyticService.checkpointMaterialsLoadEvent(source.name)
                    checkChangedFilters()
                    // Items are set as filter source first, and the converter reads filteredItems,
                    // so the view only gets rows that pass the active filters.
                    filterController.setSourceItems(items)
                    learningProgramsConverter.setArgs(*arg)
                    val listComponentData = learningProgramsConverter.convert(filterController.filteredItems)
                    // The converter returns one ComponentData. Rows come from its ListComponent,
                    // and when that is absent a connection error is shown.
                    val listComponent = listComponentData.data[ListComponent::class.java]
                    if (listComponent is ListComponent) {
                        view.setRows(listComponent.items)
                        if (!contentShowed) {
                            contentShowed = true
                            screen.javaClass.name.apply {
                                analyticService.stopFirstLoadScreenEvent(this, source)
                                analyticService.startSecondLoadScreenEvent(this)
                            }
                        }
                        // Updated only for the default list, so a tag or query with no matches
                        // does not hide the filter menu.
                        if (selectedTagProvider.getSelectedTag().isEmpty() && searchQuery.isEmpty()) {
                            hasContent = listComponent.items.isNotEmpty()
                        }
                        setUpMenuFilter()
                    } else {
                        view.showConnectionError()
                    }
                }
                .onError { e ->
                    analyticService.sendErrorLoadingPrograms(e.toString())
                    view.hidePlaceholder()
                    // Failures of ordinary loads only hide the placeholder; the error view appears
                    // just for swipe refreshes.
                    if (isRefreshBySwipe) {
                        view.showConnectionError()
                    }
                    isRefreshBySwipe = false
                }
                .onCompleted {
                    // Resetting here lets the next load stop the first-load timing and start the
                    // second one again.
                    contentShowed = false
                    isRefreshBySwipe = false
                    screen.javaClass.name.apply {
                        analyticService.stopSecondLoadScreenEvent(this)
                        analyticService.stopLoadContentScreenEvent(this)
                    }
                    view.fadeOutProgress()
                }
                .build()
            interactor.getLearningPrograms(builder, *arg)
        }
    }

    /**
     * A "more" chip opens the tag screen with -1; its callback stores the chosen id as the
     * selected tag. A regular tag cancels the current request, logs the event for list or search
     * context, stores the tag, and leaves search through onCollapse, which reloads under that tag.
     */
    override fun onTagClick(tagData: ComponentData) {
        val tagMore = tagData.data[IsMoreComponent::class.java]
        if (tagMore is IsMoreComponent) {
            analyticService.sendTagMoreClickEvent()
            router.startTagsScreen(-1) { id ->
                selectedTagProvider.setSelectedTag(id)
                view.collapseSearchView()
            }
        } else if (tagData.data[TagComponent::class.java] is TagComponent) {
            interactor.cancel()
            if (searchQuery.isEmpty()) {
                analyticService.sendTagClickEvent()
            } else {
                analyticService.sendSearchTagClickEvent()
            }
            // A chip without a usable TagComponent title stores an empty tag, which other methods
            // here use to mean no tag is selected.
            val tag = (tagData.data[TagComponent::class.java] as? TagComponent)?.tagTitle ?: ""
            selectedTagProvider.setSelectedTag(tag)
            onCollapse()
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Dispatches on the row argument string; a null or unknown argument opens the item.
        when {
            argument == "tag_clear_click" -> { /*no-op*/ }
            argument == "tag_click" -> onTagClickInSearch(item)
            argument == "favorites" -> this@LearningProgramsPresenter.onFavoriteItemClick(item)
            argument == "show_all" -> {
                val type = item.data[TypeStringComponent::class.java] as? TypeStringComponent
                if (type != null) {
                    // "show_all" acts only when the item has both a type and IsExpandedComponent.
                    if (item.contains(IsExpandedComponent)) {
                        onShowAllGroupClick()
                        onClickSeeAll(type.type)
                    }
                }
            }
            argument == "tag_more_click" -> { /*no-op*/ }
            else -> onItemClick(item)
        }
    }

    private fun onTagClickInSearch(item: ComponentData) {
        val title = item.data[TitleComponent::class.java] as? TitleComponent
        val tag = title?.title ?: ""
        // Wraps the title in a new ComponentData holding only a TagComponent, so onTagClick takes
        // its regular-tag branch.
        onTagClick(ComponentData {
            +TagComponent(tag)
        })
        view.collapseSearchView()
    }

    private fun onShowAllGroupClick() {
        view.hideKeyboard()
        view.defocuseSearchField()
    }

    /**
     * Resolves which program to open. In search mode, a "learning_program" item opens by its own
     * id. Any other item opens its parent program, with its own id passed as materialId. Outside
     * search, an item always opens by its own id. If a required id component is missing, the
     * method returns without doing anything.
     */
    private fun onItemClick(item: ComponentData) {
        val id: Int
        val materialId: Int?

        if (isExpanded) {
            val itemType = item.data[TypeStringComponent::class.java] as? TypeStringComponent
            if (itemType?.type == "learning_program") {
                val idComponent = item.data[IdComponent::class.java] as? IdComponent ?: return
                id = idComponent.id
                materialId = null
            } else {
                val idComponent = item.data[IdComponent::class.java] as? IdComponent
                materialId = idComponent?.id
                val programId = item.data[ParentIdComponent::class.java] as? ParentIdComponent ?: return
                id = programId.id
            }
        } else {
            val idComponent = item.data[IdComponent::class.java] as? IdComponent ?: return
            id = idComponent.id
            materialId = null
        }
        // Items without HasMaterialsComponent need a connection to open; items with it open even
        // offline.
        if (!item.contains(HasMaterialsComponent)) {
            if (!interactor.isOnline) {
                view.showConnectionError()
            } else {
                analyticService.sendProgramOpenEvent()
                view.hideKeyboard()
                router.startLearnProgramDetailsScreen(
                    0, id, false, materialId)
            }
        } else {
            analyticService.sendProgramOpenEvent()
            view.hideKeyboard()
            router.startLearnProgramDetailsScreen(
                0, id, false, materialId)
        }
    }

    private fun onFavoriteItemClick(itemData: ComponentData) {
        // The item is toggled in place first, so the message below reflects the new state before
        // the update coroutine runs.
        itemData.toggle(IsFavoriteComponent)
        val isFavorite = itemData.contains(IsFavoriteComponent)
        if (isFavorite) {
            view.showFavoriteAddedMessage()
            analyticService.sendLearningProgramAddToFavoriteAction()
        } else {
            view.showFavoriteRemovedMessage()
        }
        // Runs on the main dispatcher under a fresh SupervisorJob from the coroutineContext
        // getter.
        launch(coroutineContext) { updateFavoriteItem(itemData, this@LearningProgramsPresenter, isFavorite) }
    }

    override fun onMoreClick(categoryId: Int, categoryTitle: String) {
        analyticService.sendViewMoreClickEvent()
        router.startLearnProgramMoreScreen(categoryId, filterController, false)
    }

    /**
     * Clears both the tag and the query before reloading, so the list returns to the default,
     * untagged view.
     */
    override fun onClearFilterClick() {
        interactor.cancel()
        analyticService.sendTagCancelEvent()
        view.enableRefresh()
        selectedTagProvider.setSelectedTag("")
        searchQuery = ""
        loadPrograms()
    }

    fun onClearFilter() {
        // Empties the filter arguments, updates the filter icon, and reloads; onQueryChanged and
        // onExpand both trigger this reload.
        filterController.arguments = emptyList()
        onFilterViewApplied()
        loadPrograms()
    }

    fun onCollapse() {
        // Leaves search mode before loadPrograms runs, so getLearningPrograms actually sends a
        // request.
        isExpanded = false
        searchQuery = ""
        view.enableRefresh()
        loadPrograms()
        view.enableCoursesEmptyView()
    }

    /**
     * Ignored outside search mode or while hidden. A trimmed query shorter than 3 characters
     * counts as empty: " ab " becomes "ab" (length 2), so searchQuery is cleared and onExpand
     * resets the search view, while "java" is stored and the in-flight request is cancelled.
     */
    fun onQueryChanged(query: String) {
        if(!isExpanded || isSearchLocked) {
            return
        }
       query.trim().apply {
           if (this.length < 3) {
               searchQuery = ""
           } else {
               searchQuery = this
               interactor.cancel()
           }
       }
        // Filters are reset on every accepted query change, before results are requested.
        onClearFilter()
        if (searchQuery.isEmpty()) {
            onExpand()
            view.setTagsInSearch(listOf())
            view.setSearchResults(mapOf())
        } else {
            loadProgramsAndMaterialsByQuery()
        }
    }

    /**
     * Asks the interactor to turn searchQuery into tags and shows at most six: 10 matching tags
     * display the first 6, and none enables the empty view.
     */
    private fun loadProgramsAndMaterialsByQuery() {
        runCoroutine<List<ComponentData>> {
            onStart {
                view.disableSearchEmptyView()
                view.showPlaceholder()
            }

            execute {
                interactor.convertQueryToTags(searchQuery)
            }

            onSuccess { tags, _ ->
                view.hidePlaceholder()
                val trimmedList = tags.take(6)
                view.setTagsInSearch(
                   trimmedList
                )
                if (trimmedList.isEmpty()) {
                    view.enableSearchEmptyView()
                }
            }

            onError { e ->
                view.hidePlaceholder()
                analyticService.sendErrorLoadingProgramsAndMaterials(e.toString())
                view.enableSearchEmptyView()
                // The error text depends on the connection state when the error arrives.
                if (!interactor.isOnline) {
                    view.showPlaceholderOfflineConnectionText()
                } else {
                    view.showPlaceholderSomethingWrongText()
                }
                // The repeat button reruns this same search with whatever searchQuery holds at
                // that moment.
                view.showPlaceholderRepeatButton {
                    loadProgramsAndMaterialsByQuery()
                }
            }

            onCompleted { view.fadeOutProgress() }
        }
    }

    /**
     * Enters search mode: clears the tag, the filters and the previous results, and sets
     * isExpanded before loadPrograms so that call takes the OnlyTags branch.
     */
    fun onExpand() {
        analyticService.sendSearchClickEvent()
        isExpanded = true
        view.disableRefresh()
        selectedTagProvider.setSelectedTag("")
        onClearFilter()
        clearSearchVariables()
        loadPrograms()
        view.setStartSearchEmptyView()
        // The offline hint reflects the connection state only at the moment search opens.
        if (interactor.isOnline) view.hideOfflineSearchText() else view.showOfflineSearchText()
        view.enableSearchEmptyView()
    }

    fun onFilterClick() {
        router.startFilterScreen(filterController)
    }

    private fun onFilterViewApplied() {
        if (filterController.hasFilters()) {
            view.setFilterActivated()
        } else {
            view.setFilterDefault()
        }
    }

    private fun setUpMenuFilter() {
        onFilterViewApplied()
        // The menu is hidden only when the default list was empty and no filter is active; an
        // active filter keeps it visible so it can be cleared.
        if (!hasContent && !filterController.hasFilters()) {
            view.hideMenuItems()
        } else {
            view.showMenuItems()
        }
    }

    fun setUpSearchView() {
        // Picks the adapter that matches the current mode, so it must be called after isExpanded
        // changes.
        if (isExpanded) view.setSearchAdapter() else view.setProgramListAdapter()
    }

    /**
     * Runs only while online. It fetches the full group for the given type and replaces the
     * group's list with the second element of the pair. That list is then attached to the matching
     * header as a ListComponent, and the view gets a map from each header to its items. Errors are
     * ignored, and the placeholder is hidden on completion.
     */
    fun onClickSeeAll(type: String) {
        if (interactor.isOnline) {
            runCoroutine<Pair<List<ComponentData>, List<ComponentData>>> {
                execute {
                    interactor.seeAll(type, searchQuery)
                }

                onStart {
                    view.disableSearchEmptyView()
                    view.showPlaceholder()
                }

                onError { }

                onSuccess { pair, source ->
                    when (type) {
                        "learning_program" -> {
                            programsGroup?.clear()
                            programsGroup?.addAll(pair.second)
                            groupedProgramsAndMaterials.firstOrNull { componentData ->
                                (componentData.data[TypeStringComponent::class.java]
                                        as? TypeStringComponent)?.type == "learning_program"
                            }
                            ?.let { group -> programsGroup?.let { group.plusAssign(ListComponent(it)) } }
                        }
                        "material" -> {
                            materialsGroup?.clear()
                            materialsGroup?.addAll(pair.second)
                            groupedProgramsAndMaterials.firstOrNull { componentData ->
                                (componentData.data[TypeStringComponent::class.java]
                                        as? TypeStringComponent)?.type == "material"
                            }?.let { group -> materialsGroup?.let { group.plusAssign(ListComponent(it)) } }
                        }
                    }
                    view.setSearchResults(
                        groupedProgramsAndMaterials.map {
                            it to ((it.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty())
                        }.toMap()
                    )
                }

                onCompleted {
                    view.hidePlaceholder()
                }
            }
        }
    }

    /**
     * Empties the view's results and all three group lists, then switches back to the search
     * adapter.
     */
    fun clearSearchVariables() {
        view.setSearchResults(mapOf())
        programsGroup?.clear()
        materialsGroup?.clear()
        groupedProgramsAndMaterials.clear()
        view.setSearchAdapter()
    }
}
