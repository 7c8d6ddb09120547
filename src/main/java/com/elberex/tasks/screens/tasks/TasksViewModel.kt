package com.elberex.tasks.screens.tasks

import androidx.lifecycle.viewModelScope
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.filter.data.CategoryFilter
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.services.CategoriesRepository
import com.elberex.tasks.services.TaskDraftRepository
import com.elberex.tasks.services.TaskRepository
import com.elberex.tasks.usecase.GetCategoriesUseCase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The tasks tab: the categories (for the filter), the pages of tasks of the chosen categories,
 * the drafts kept on the device and the number of answers sent back for rework.
 */
class TasksViewModel @Inject constructor(
    internal val taskRepository: TaskRepository,
    categoriesRepository: CategoriesRepository,
    private val draftRepository: TaskDraftRepository,
    private val networkStateProvider: NetworkStateProvider
) : ElberexViewModel() {

    private val getCategoriesUseCase = GetCategoriesUseCase(categoriesRepository)
    // Each load is given on, equal or not: the tab then hands the filter's pick on to selectedCategoryIds
    private val categories = MutableSharedFlow<List<CategoryModel>?>(replay = 1)
    private val selectedCategoryIds = MutableStateFlow<List<Int>>(emptyList())
    private val draftsTrigger = MutableStateFlow(0)
    private val improvementCountState = MutableStateFlow(0)
    private val categoriesError = MutableStateFlow<Throwable?>(null)

    /** The categories as filter options. */
    val categoriesFlow: Flow<List<CategoryFilter.CategoryOption>> = categories.filterNotNull().map { list ->
        list.sortedBy { it.order }.map { CategoryFilter.CategoryOption(id = it.id, value = it.name) }
    }

    /** A source of task pages for each change of the shown categories; one that fails when the categories can't be loaded. */
    @Suppress("UNCHECKED_CAST")
    val pageFlow: Flow<Flow<PagedSource.ResultPage<Int, Any>>> = merge(flow<Any?> {
        categories.filterNotNull()
            .combine(selectedCategoryIds) { all, ids -> if (ids.isEmpty()) all else all.filter { it.id in ids } }
            .distinctUntilChanged()
            .collect(TaskCategoryPageCollector(this, this@TasksViewModel))
    }.map { it as Flow<PagedSource.ResultPage<Int, Any>> },
        categoriesError.filterNotNull().map { e -> flow<PagedSource.ResultPage<Int, Any>> { throw e } })

    val improvementCount: StateFlow<Int> get() = improvementCountState

    /** Loads the categories and the rework count anew, and reloads the drafts. */
    fun request() {
        viewModelScope.launch {
            try {
                categories.emit(getCategoriesUseCase.execute(Unit).data)
                categoriesError.value = null
            } catch (e: Throwable) {
                categoriesError.value = e
            }
        }
        viewModelScope.launch {
            improvementCountState.value = runCatching { taskRepository.getImprovementCount() }.getOrDefault(0)
        }
        draftsTrigger.value++
    }

    fun getDrafts(): Flow<List<TaskDraftModel>> = draftsTrigger.map {
        draftRepository.getDrafts()
    }.flowOn(Dispatchers.IO)

    fun clearAnalyticSentFlag(ids: List<Int>) {
        viewModelScope.launch(Dispatchers.IO) { draftRepository.clearAnalyticSentFlag(ids) }
    }

    fun deleteDraft(id: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { draftRepository.deleteDraft(id) }
            draftsTrigger.value++
        }
    }

    /** Deletes what the device keeps of the task: its drafts. */
    fun deleteTask(id: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { draftRepository.deleteDraftsOfTask(id) }
            draftsTrigger.value++
        }
    }

    fun isOnline(): Boolean = networkStateProvider.isConnected()

    /** Shows only the tasks of these categories (all when empty). */
    fun onFilterChange(ids: List<Int>) {
        selectedCategoryIds.value = ids
    }
}
