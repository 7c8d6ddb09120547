package com.elberex.learningprograms.screens.learning_items_list.search

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.models.LearningSearchModel
import com.elberex.learningprograms.data.repository.LearningSearchRepository
import com.elberex.learningprograms.screens.learning_items_list.model.LearningSearchGroupUiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The learning search: results of a query (three characters at least) grouped by type; a group
 * shows all its results once expanded.
 */
class LearningItemsSearchViewModel(
    private val networkStateProvider: NetworkStateProvider,
    private val repository: LearningSearchRepository,
) : ElberexViewModel() {

    private val queryFlow = MutableStateFlow("")
    private val expandFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun requestQuery(query: String) {
        queryFlow.value = query
    }

    fun requestExpandItems(type: String) {
        viewModelScope.launch { expandFlow.emit(type) }
    }

    /** The groups of results of the current query; empty for a query of less than 3 characters. */
    fun getItemsFlow(moduleId: Int): Flow<Map<Any, List<Any>>> = queryFlow.map { query ->
        if (query.length < MIN_QUERY_LENGTH) emptyMap()
        else group(repository.search(moduleId, query, null, networkStateProvider.isConnected))
    }.flowOn(Dispatchers.IO)

    /** The groups again, with the expanded group's every result, when a group is expanded. */
    fun getExpandedItemsFlow(moduleId: Int): Flow<Map<Any, List<Any>>> = expandFlow.map { _ ->
        val query = queryFlow.value
        val all = repository.search(moduleId, query, null, networkStateProvider.isConnected)
        group(all)
    }.flowOn(Dispatchers.IO)

    /** Whether the device is online, checked every few seconds while collected. */
    fun isOnlineFlow(): Flow<Boolean> = flow {
        while (true) {
            emit(networkStateProvider.isConnected)
            delay(ONLINE_CHECK_MS)
        }
    }.distinctUntilChanged()

    private fun group(results: List<LearningSearchModel>): Map<Any, List<Any>> =
        results.groupBy { it.type }.map { (type, items) ->
            LearningSearchGroupUiModel(type, items.size) as Any to items as List<Any>
        }.toMap()

    companion object {
        private const val MIN_QUERY_LENGTH = 3
        private const val ONLINE_CHECK_MS = 3000L
    }
}
