/*
 * Backs the global search pager. request() signals a shared flow, and each collector of types
 * reloads the module types through TypesCollector on every signal. Query history is loaded
 * separately and emitted into historyFlow.
 */
package com.elberex.profile.screens.search

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.profile.data.GlobalSearchRepository
import com.elberex.profile.data.models.SearchHistoryItemModel
import com.elberex.profile.data.models.SearchModuleType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class GlobalSearchPagerViewModel(internal val repository: GlobalSearchRepository) :
    ElberexViewModel() {

    /**
     * This flow keeps no replay, so a signal sent while nothing collects types is dropped.
     */
    private val requestFlow = MutableSharedFlow<Unit>()
    fun request() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
        }
    }

    /**
     * Each access builds a new cold flow, so every collector gets its own TypesCollector.
     */
    val types: Flow<List<SearchModuleType>>
        get() = requestFlow.modules()


    val historyFlow = MutableSharedFlow<List<SearchHistoryItemModel>>()
    fun requestQueryHistory() {
        viewModelScope.launch {
            // Sorted by descending id, so ids 1, 3, 2 become 3, 2, 1.
            val list = repository.getHistory().sortedByDescending { it.id }
            historyFlow.emit(
                list
            )
        }
    }

    fun deleteAllQuery() {
        viewModelScope.launch {
            repository.deleteAllQuery()
            // The reload runs only after the delete finishes, so the emitted list reflects the
            // cleared history.
            requestQueryHistory()
        }
    }

    // Each request signal is turned into a fresh load of the module types
    private fun SharedFlow<Unit>.modules() = flow<List<SearchModuleType>> {
        val c = TypesCollector(
            collector = this@flow,
            viewModel = this@GlobalSearchPagerViewModel
        )
        this@modules.collect(c)
    }

}
