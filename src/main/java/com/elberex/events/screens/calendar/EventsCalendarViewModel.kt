/*
 * Emits how many events have the Available status, counted in a single repository round. The
 * result goes to collectors of availableCountFlow.
 */
package com.elberex.events.screens.calendar

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.events.data.models.EventStatus
import com.elberex.events.data.repository.EventsRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class EventsCalendarViewModel(
        val repository: EventsRepository
) : ElberexViewModel() {

    /**
     * A MutableSharedFlow created with no arguments has no replay or buffer, so a count emitted
     * while nobody collects is dropped and never reaches a later collector.
     */
    val availableCountFlow = MutableSharedFlow<Int>()

    /**
     * Sums two counts taken in turn. The two Filter values differ only in their second boolean
     * argument, so the total covers both settings of that flag.
     */
    fun request() {
        viewModelScope.launch {
            availableCountFlow.emit(
                    repository.getEventsCount(
                            EventsRepository.Filter(
                                    false,
                                    false,
                                    false,
                                    mutableListOf(
                                            EventStatus.Available
                                    ),
                                    emptyList(),
                                    "",
                                    true
                            )
                    ) + repository.getEventsCount(EventsRepository.Filter(
                            false,
                            true,
                            false,
                            mutableListOf(
                                    EventStatus.Available
                            ),
                            emptyList(),
                            "",
                            true
                    ))
            )
        }
    }

}
