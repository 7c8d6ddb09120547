/*
 * Holds the list screen's state as flows. A request signal combines with the current shared filter
 * to produce the grouped item list, and a local query reruns whenever either one changes. The
 * filter lives in the shared filter repository: every change method writes there and then copies
 * the repository's filter into filterState, which drives both the items and the tag chips.
 * requestContent fetches from the server when online and then emits the request signal, so local
 * data is read again whether or not the fetch succeeded.
 */
package com.elberex.learningprograms.screens.learning_items_list

import androidx.lifecycle.viewModelScope
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.model.TagModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.core.services.favorites.learningTrackFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemSharedFilterRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel
import com.elberex.learningprograms.screens.learning_items_list.model.TagUiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The learning items of a module grouped by category (the list screen, and one category on the
 * "more" screen): read from the local tables, fetched from the server on request, narrowed by the
 * filter and tags shared with the other list screens.
 */
class LearningItemsListViewModel(
    private val sharedFilterRepository: LearningItemSharedFilterRepository,
    private val repository: LearningItemsRepository,
    private val moduleProvider: ModuleDescriptionProvider,
    private val isNewEntityRepository: IsNewEntityRepository,
    private val favoritesService: FavoritesService,
    private val networkStateProvider: NetworkStateProvider,
) : ElberexViewModel() {

    data class ToolbarState(val title: String, val isNew: Boolean)

    /**
     * Replay of one lets a collector that starts later still get the last request, and no items
     * are produced before the first request. The extra buffer lets tryEmit return without
     * suspending.
     */
    private val requestFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * While this is null, toQuery finds no options or tags, so the list uses only the category and
     * the default sort.
     */
    private val filterState = MutableStateFlow<LearningItemSharedFilterRepository.FilterState?>(null)
    private val availableTags = MutableStateFlow<List<TagModel>>(emptyList())

    /**
     * Replay of one hands the last title to a toolbar that starts collecting after it was emitted.
     */
    val toolbarState = MutableSharedFlow<ToolbarState>(replay = 1)

    /** The chosen filter options; null before the shared filter is read. */
    val filtersFlow: StateFlow<LearningItemSharedFilterRepository.FilterState?>
        get() = filterState

    /** The tags of the items of the module, each marked when the list is narrowed to it. */
    val tagsFlow: Flow<List<TagUiModel>> = combine(availableTags, filterState) { tags, state ->
        val selected = state?.tags.orEmpty().map { it.id }.toSet()
        // Selection is matched by id. For example, available tags 3, 5 and 8 with tag 5 chosen
        // give three chips, of which only 5 is marked.
        tags.map { TagUiModel(it, it.id in selected) }
    }

    /**
     * combine emits once both flows have a value. filterState already starts with one, so only a
     * first request is needed. Each later emission from either flow runs both repository reads
     * again, on the IO dispatcher.
     */
    fun getItemsFlow(moduleId: Int, categoryId: Int?): Flow<List<LearningCategoryUiModel>> =
        combine(requestFlow, filterState) { _, state ->
            val query = toQuery(state, categoryId)
            // The tags offered are those of all the items shown, whatever is chosen.
            val all = repository.getProgramItems(moduleId, categoryId?.let { id -> LearningItemFilterQuery().apply { this.categoryId = id } })
            // distinctBy keeps the first name seen for each tag id. The chips come from this
            // unfiltered read, so narrowing the list does not remove tags from the chips.
            availableTags.value = all.flatMap { it.tags }.distinctBy { it.id }.map { TagModel(it.id, it.name) }
            // Items are grouped by category in the order they are first seen, then the categories
            // are sorted by their order field; the sort is stable, so items keep the repository's
            // order within each category.
            repository.getProgramItems(moduleId, query)
                .groupBy { it.category }
                .entries
                .sortedBy { it.key.order }
                .map { (category, items) ->
                    LearningCategoryUiModel(CategoryModel(category.id, category.name, category.order), flowOf(items), items)
                }
        }.flowOn(Dispatchers.IO)

    /** Shows what the local tables hold. */
    fun requestAnyData(moduleId: Int) {
        // A shared flow does not drop equal values, so emitting Unit again still reruns the
        // combined query.
        requestFlow.tryEmit(Unit)
    }

    /** Reads the filter the other list screens may have changed. */
    fun requestSharedData() {
        // A state flow skips a value equal to its current one. A filter read back equal to the
        // last one therefore neither requeries the list nor refreshes the tags; the same holds for
        // each change method below.
        filterState.value = sharedFilterRepository.filter
    }

    fun requestToolbar(moduleId: Int) {
        viewModelScope.launch {
            // With no module description, the title is empty.
            val title = moduleProvider.getModuleDescription(moduleId)?.title.orEmpty()
            toolbarState.emit(ToolbarState(title, isNewEntityRepository.hasIsNew()))
        }
    }

    /** Fetches the module's items from the server (when online), then shows them again. */
    fun requestContent(moduleId: Int, byUser: Boolean) {
        viewModelScope.launch {
            // Offline, the fetch is skipped, but the signal below is still emitted, so whatever
            // the local tables hold is shown.
            if (networkStateProvider.isConnected) {
                try {
                    withContext(Dispatchers.IO) { repository.fetch(moduleId) }
                } catch (t: Throwable) {
                    // A failed fetch is only logged; the list is still requeried from local data.
                    t.printStackTrace()
                }
            }
            requestFlow.emit(Unit)
        }
    }

    fun resetFilter() {
        sharedFilterRepository.reset()
        filterState.value = sharedFilterRepository.filter
    }

    fun onFilterChanged(options: List<FilterOption>) {
        // Changes go to the shared repository first and are then read back, so this screen shows
        // the same filter the repository holds for the other list screens.
        sharedFilterRepository.setFilter(options)
        filterState.value = sharedFilterRepository.filter
    }

    fun onTagClick(tag: TagModel) {
        sharedFilterRepository.toggleTag(tag)
        filterState.value = sharedFilterRepository.filter
    }

    fun onTagClearClick() {
        sharedFilterRepository.clearTags()
        filterState.value = sharedFilterRepository.filter
    }

    fun onItemClick(moduleId: Int, item: LearningItemModel) {
        // Any other content type makes the click do nothing.
        when (item.contentType) {
            "trajectory" -> navigate(LearningProgramsRouter.toTrajecotryScreen(moduleId, item.id))
            "learning_programs" -> navigate(LearningProgramsRouter.toProgramScreen(item.id))
        }
    }

    fun onSearchClick(moduleId: Int) {
        navigate(LearningProgramsRouter.toSearchScreen(moduleId))
    }

    fun onMoreClick(moduleId: Int, category: CategoryModel) {
        navigate(LearningProgramsRouter.toMoreScreen(moduleId, category.id))
    }

    fun onFavoriteClick(moduleId: Int, item: LearningItemModel, value: Boolean) {
        viewModelScope.launch {
            val moduleName = moduleProvider.getModuleDescription(moduleId)?.title.orEmpty()
            val image = item.image?.origin?.let { Image(it.url) }
            // Tracks and programs are saved with different favorite builders: a missing deadline
            // or warning becomes 0 for a track but stays null for a program.
            withContext(Dispatchers.IO) {
                favoritesService.updateFavorite(
                    when (item.contentType) {
                        "trajectory" -> learningTrackFavorite(
                            item.id, item.name, moduleId, moduleName, image, item.category.id, item.category.name,
                            item.deadline?.time?.toLong() ?: 0L, item.deadline?.warning?.toLong() ?: 0L, value
                        )
                        else -> learningProgramFavorite(
                            item.id, item.name, moduleId, moduleName, image, item.category.id, item.category.name,
                            item.deadline?.time?.toLong(), item.deadline?.warning?.toLong(), null, null, null, value
                        )
                    }
                )
            }
        }
    }

    /** The chosen filter options and tags as a query of the local tables. */
    private fun toQuery(state: LearningItemSharedFilterRepository.FilterState?, categoryId: Int?) =
        LearningItemFilterQuery().apply {
            this.categoryId = categoryId
            val options = state?.filter.orEmpty()
            // Without a required option, required keeps the query's default value.
            if (options.any { it is RequiredFilter.RequiredOption }) required = true
            // Each option group replaces the query's default only when at least one option of that
            // kind is chosen.
            options.filterIsInstance<ContentTypeFilter.ContentTypeOption>().map { it.type }
                .takeIf { it.isNotEmpty() }?.let { contentType = it }
            options.filterIsInstance<StatusFilter.StatusOption>().map { it.status }
                .takeIf { it.isNotEmpty() }?.let { status = it }
            // Deadline options of type 1 map to PASSED and type 2 to FAILURE, and any other type
            // is dropped; for example, types 1 and 3 give only PASSED.
            options.filterIsInstance<DeadlineFilter.DeadlineStatusOption>().mapNotNull {
                when (it.type) {
                    1 -> StatusMaterial.PASSED
                    2 -> StatusMaterial.FAILURE
                    else -> null
                }
            }.takeIf { it.isNotEmpty() }?.let { deadline = it }
            // Only the last sort option counts; no sort option, or an unknown type, gives Default.
            sort = when (options.filterIsInstance<SortFilter.SortOption>().lastOrNull()?.type) {
                SortFilter.BY_DEADLINE -> LearningItemFilterQuery.Sort.Deadline
                SortFilter.BY_NEW -> LearningItemFilterQuery.Sort.NewFirst
                SortFilter.BY_NAME -> LearningItemFilterQuery.Sort.Alphabet
                SortFilter.BY_RATING -> LearningItemFilterQuery.Sort.Mark
                else -> LearningItemFilterQuery.Sort.Default
            }
            // Tag ids are sent only when at least one tag is chosen.
            state?.tags?.map { it.id }?.takeIf { it.isNotEmpty() }?.let { tags = it }
        }
}
