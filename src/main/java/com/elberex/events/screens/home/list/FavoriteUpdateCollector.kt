/*
 * Applies each favorite change from the view model's favoriteUpdateFlow to the plans adapter and
 * the events adapter.
 */
package com.elberex.events.screens.home.list

import kotlinx.coroutines.flow.FlowCollector

/** Shows a changed favorite mark in whichever list has the event. */
internal class FavoriteUpdateCollector(
    private val plansAdapter: EventListAdapter,
    private val eventAdapter: EventListAdapter,
    private val screen: EventsListScreen
) : FlowCollector<EventsListViewModel.FavoriteUpdate> {
    override suspend fun emit(value: EventsListViewModel.FavoriteUpdate) {
        // Both adapters get every change; this code does not check which list holds the id.
        plansAdapter.updateFavorite(value.eventId, value.isFavorite)
        eventAdapter.updateFavorite(value.eventId, value.isFavorite)
    }
}
