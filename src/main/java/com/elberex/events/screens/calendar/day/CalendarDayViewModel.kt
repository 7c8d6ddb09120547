/*
 * Turns day requests into streams of paged day data. requestDay pushes a value into a state flow,
 * and pageFlow maps each new value to a fresh repository page flow that runs on the IO dispatcher.
 */
package com.elberex.events.screens.calendar.day

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.events.data.models.CalendarDayUiModel
import com.elberex.events.data.repository.CalendarRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CalendarDayViewModel(val repository: CalendarRepository) : ElberexViewModel() {

    // Requested day as epoch seconds, starting with the current time
    private val requestFlow = MutableStateFlow((System.currentTimeMillis() / 1000).toInt())

    /**
     * A new inner flow is built for each request, so a collector that keeps only the latest inner
     * flow shows just the current day.
     */
    val pageFlow: Flow<Flow<PagedSource.ResultPage<Int, CalendarDayUiModel>>> = requestFlow.map { day ->
        repository.getDayPageFlow(day)
            .flowOn(Dispatchers.IO)
    }

    fun requestDay(date: Int) {
        viewModelScope.launch {
            // A StateFlow skips a value equal to its current one, so requesting the same day twice
            // builds no new page flow.
            requestFlow.emit(date)
        }
    }
}
