/*
 * Handles one request signal from GlobalSearchPagerViewModel by loading module types from the
 * repository and emitting them to the types flow.
 */
package com.elberex.profile.screens.search

import com.elberex.core.services.CodeException
import com.elberex.profile.data.models.SearchModuleType
import kotlinx.coroutines.flow.FlowCollector

internal class TypesCollector(
    private val collector: FlowCollector<List<SearchModuleType>>,
    private val viewModel: GlobalSearchPagerViewModel
) : FlowCollector<Unit> {
    // Failures other than CodeException are logged and replaced by an empty list
    override suspend fun emit(value: Unit) {
        kotlin.runCatching {
            viewModel.repository.getTypes()
        }.onFailure {
            it.printStackTrace()
            // Rethrowing here skips getOrDefault and ends the collection of the types flow.
            if (it is CodeException) throw it
        }.getOrDefault(emptyList())
            .let {
                collector.emit(it)
            }
    }
}
