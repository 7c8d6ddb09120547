package com.elberex.profile.screens.payattention.deadline

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.profile.data.models.PayAttentionDeadlineModel
import com.elberex.profile.data.repository.PayAttentionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.yield

internal class PayAttentionDeadlineViewModel(val repository: PayAttentionRepository):ElberexViewModel() {
    /**
     * A new paged source is requested on every call, so each collector gets its own source.
     */
    fun getDeadlineItemsFlow(): Flow<PagedSource.ResultPage<Int, PayAttentionDeadlineModel>> =
        // The first page is asked for once the screen's onCreate is over: a page already in when
        // its closing resetPage() runs would be dropped, and the next page its rows ask for with it.
        repository.getDeadlinePagedSource().getFlow().onStart { yield() }
}
