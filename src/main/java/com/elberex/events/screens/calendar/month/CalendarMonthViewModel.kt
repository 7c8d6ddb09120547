/*
 * Hands the repository's paged month flow to the screen. flowOn moves the upstream repository work
 * onto Dispatchers.IO, while collection stays in the collector's scope.
 */
package com.elberex.events.screens.calendar.month

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.events.data.models.CalendarMonthUiModel
import com.elberex.events.data.repository.CalendarRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class CalendarMonthViewModel(
    val repository: CalendarRepository
) : ElberexViewModel() {

    fun getPageFlow(): Flow<PagedSource.ResultPage<Int,CalendarMonthUiModel>> = repository.getMonthPageFlow().flowOn(Dispatchers.IO)
}
