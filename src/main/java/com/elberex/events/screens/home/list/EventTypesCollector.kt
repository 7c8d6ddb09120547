/*
 * Each emitted list of types replaces the tab's filter options. The screen then refreshes its
 * filter state with its current filter.
 */
package com.elberex.events.screens.home.list

import com.elberex.events.data.repository.EventTypeModel
import kotlinx.coroutines.flow.FlowCollector

/** Puts the event types into the tab's filter. */
internal class EventTypesCollector(
    private val screen: EventsListScreen
) : FlowCollector<List<EventTypeModel>> {
    override suspend fun emit(value: List<EventTypeModel>) {
        screen.updateFilterOptions(value)
        screen.invalidateFilterState(screen.filter)
    }
}
