/*
 * Feeds each result page of a query into the adapter; the submitData callback then moves the empty
 * view from Loading to Search, visible only while the list stays empty.
 */
package com.elberex.profile.screens.search.page

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.paging.PagedSource
import com.elberex.profile.data.models.SearchItemModel
import kotlinx.coroutines.flow.FlowCollector

internal class GlobalSearchScreenPageCollector(
    private val adapter: SearchItemsPagedAdapter,
    private val emptyView: EmptyFrameView
) : FlowCollector<PagedSource.ResultPage<Int, SearchItemModel>> {
    override suspend fun emit(value: PagedSource.ResultPage<Int, SearchItemModel>) {
        adapter.submitData(value) {
            emptyView.setState(EmptyFrameView.State.Search)
        }
    }
}
