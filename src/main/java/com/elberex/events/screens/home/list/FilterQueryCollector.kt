package com.elberex.events.screens.home.list

import kotlinx.coroutines.flow.FlowCollector

/** Keeps the screen's search text and filter mark in step with the view model's. */
internal class FilterQueryCollector(
    private val screen: EventsListScreen
) : FlowCollector<EventsListViewModel.FilterState> {
    override suspend fun emit(value: EventsListViewModel.FilterState) {
        screen.searchQuery = value.query
        screen.invalidateFilterState(screen.filter)
    }
}
