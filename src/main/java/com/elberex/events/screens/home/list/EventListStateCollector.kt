/*
 * Bridges paged event data from the view model into two list adapters. The plans and events flows
 * are combined, so every new page from either source is mapped to UI models and resubmitted to
 * both adapters. Each adapter commit runs the shared listener callbacks. Page requests coming back
 * from the adapters are translated from UI models to the underlying events, using a lookup built
 * while the pages are mapped.
 */
package com.elberex.events.screens.home.list

import com.elberex.core.paging.PagedSource
import com.elberex.events.data.repository.EventModel
import com.elberex.events.screens.home.data.EventListUiModel
import kotlinx.coroutines.flow.combine

internal class EventListStateCollector(
    private val state: EventsListViewModel.EventListState,
    private val plansAdapter: EventListAdapter,
    private val eventAdapter: EventListAdapter,
    private val onAdapterCommitListeners: List<() -> Unit>,
) {
    suspend fun collect() {
        // combine waits until both flows have emitted once. After that, an emission from either
        // flow resubmits both the plans page and the events page. A null page is passed to
        // submitData as null.
        val stateFlow = state.plans.combine(state.events) { plansPage, eventsPage ->
            plansAdapter.submitData(plansPage?.toEventsListPage()) {
                // The same listener list runs once per commit for each adapter, so one combined
                // emission can trigger the listeners twice.
                onAdapterCommitListeners.forEach { it() }
            }
            eventAdapter.submitData(eventsPage?.toEventsListPage()) {
                onAdapterCommitListeners.forEach { it() }
            }
        }

        // The empty collector only keeps the combined flow running. The call suspends until the
        // flows complete or the launching job is cancelled.
        stateFlow.collect { }
    }

    private fun PagedSource.ResultPage<Int, EventModel>.toEventsListPage(): PagedSource.ResultPage<Int, EventListUiModel> {
        // Maps the UI models back to their events for page requests
        val stateMap = mutableMapOf<EventListUiModel, EventModel>()
        // Items of the current page are wrapped without being recorded in stateMap. Only items
        // from the pages map can be translated back in request.
        return PagedSource.ResultPage(
            page = PagedSource.Page(
                page.items.map { EventListUiModel(it, it.isFavorite) },
                page.next,
                page.prev,
                page.error,
            ),
            pages = pages.mapValues { entry ->
                PagedSource.Page(
                    entry.value.items.map {
                        // Each wrapped model is keyed to its source event, so a later request
                        // carrying UI models can be turned back into events.
                        EventListUiModel(it, it.isFavorite).also { uiModel ->
                            stateMap[uiModel] = it
                        }
                    },
                    entry.value.next,
                    entry.value.prev,
                    entry.value.error,
                )
            },
            initialKey = initialKey,
            request = {
                request(
                    when (it) {
                        is PagedSource.Request.Next -> PagedSource.Request.Next(it.items.mapNotNull { stateMap[it] })
                        is PagedSource.Request.Prev -> PagedSource.Request.Prev(it.items.mapNotNull { stateMap[it] })
                        is PagedSource.Request.Reload -> PagedSource.Request.Reload(it.items.mapNotNull { stateMap[it] })
                        is PagedSource.Request.Reset -> PagedSource.Request.Reset(it.items.mapNotNull { stateMap[it] })
                    },
                )
            },
        )
    }
}
