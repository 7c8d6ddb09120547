package com.elberex.events.screens.home.list

import kotlinx.coroutines.flow.FlowCollector

/** Loads the shown pages of both lists again (after a sign-up). */
internal class ReloadPageCollector(
    private val plansAdapter: EventListAdapter,
    private val eventAdapter: EventListAdapter
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        plansAdapter.reloadCurrentPage()
        eventAdapter.reloadCurrentPage()
    }
}
