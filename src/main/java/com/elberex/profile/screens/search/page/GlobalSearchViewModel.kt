package com.elberex.profile.screens.search.page

import androidx.lifecycle.viewModelScope
import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.profile.data.GlobalSearchRepository
import com.elberex.profile.data.models.SearchItemModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * One page of the global search: each query sent through [query] becomes a flow of result pages
 * of one kind (null: all kinds), or null while the query is too short.
 */
class GlobalSearchViewModel(internal val repository: GlobalSearchRepository) : ElberexViewModel() {

    // The last query is replayed, so a query sent before the screen collects is not lost.
    private val queryFlow = MutableSharedFlow<String>(replay = 1)

    fun query(value: String) {
        viewModelScope.launch {
            queryFlow.emit(value)
        }
    }

    fun getItems(type: ModuleType?): Flow<Flow<PagedSource.ResultPage<Int, SearchItemModel>>?> = flow {
        queryFlow.collect(GlobalSearchViewModelItemsCollector(this, this@GlobalSearchViewModel, type))
    }
}
