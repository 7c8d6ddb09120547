/*
 * Turns each query string into the page flow the screen collects, or into null, which makes the
 * screen stop collecting the previous query's pages.
 */
package com.elberex.profile.screens.search.page

import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.core.paging.PagedSource
import com.elberex.profile.data.models.SearchItemModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GlobalSearchViewModelItemsCollector(
    private val downstream: FlowCollector<Flow<PagedSource.ResultPage<Int, SearchItemModel>>?>,
    private val model: GlobalSearchViewModel,
    private val type: ModuleType?
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        // Trimmed length decides: "  ab " gives null and saves nothing, while "abc" is saved in
        // trimmed form before its pages are requested.
        val page = if (value.trim().length < 3) {
            null
        } else {
            model.repository.saveQuery(value.trim())
            model.repository.getPageByType(type, value)
        }
        downstream.emit(page)
    }
}
