/*
 * Serves one tab of the events list from two flows of state. The search text and filter options
 * sit in a StateFlow, and request() fires a replayed signal; getEventsRequestFlow combines the
 * two, so each request or filter change builds new paged flows for the tab. combine emits nothing
 * until request() has run at least once, because requestFlow starts empty. Favorite taps and
 * sign-ups run on IO and then report on shared flows, which the screen's collectors apply to the
 * list adapters.
 */
package com.elberex.events.screens.home.list

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.events.data.filter.EventStatusFilter
import com.elberex.events.data.filter.EventTypeFilter
import com.elberex.events.data.models.EventStatus
import com.elberex.events.data.models.EventTab
import com.elberex.events.data.repository.EventModel
import com.elberex.events.data.repository.EventTypeModel
import com.elberex.events.data.repository.EventsRepository
import com.elberex.events.message.EventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One tab of the events list: two lists of one request (the undated "plans" and the dated events),
 * searched and filtered by the user, with favorite marks and sign-up.
 */
class EventsListViewModel(
    private val repository: EventsRepository,
    private val favoritesService: FavoritesService,
    private val isNewEntityRepository: IsNewEntityRepository
) : ElberexViewModel() {

    /** The pages of one request: the plans (null when the tab has none) and the events. */
    class EventListState(
        val plans: Flow<PagedSource.ResultPage<Int, EventModel>?>,
        val events: Flow<PagedSource.ResultPage<Int, EventModel>?>
    )

    /** The search text and the chosen filter options. */
    data class FilterState(val query: String?, val options: List<FilterOption>)

    /**
     * Emitted only after favoritesService has stored the change.
     */
    class FavoriteUpdate(val eventId: Int, val isFavorite: Boolean)

    /**
     * The starting state has no query and no options, so the first createState sends isDefault =
     * true.
     */
    private val filterState = MutableStateFlow(FilterState(null, emptyList()))
    /**
     * Because of replay = 1, a getEventsRequestFlow collected after request() still gets the last
     * signal. The extra slot gives tryEmit room when a collector is busy, so the signal is not
     * dropped.
     */
    private val requestFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * The last loaded type list is replayed to a filter opened later.
     */
    private val mutableEventTypes = MutableSharedFlow<List<EventTypeModel>>(replay = 1)
    /**
     * There is no replay, so an update emitted while nothing collects is lost; up to 16 can queue
     * behind a slow collector.
     */
    private val mutableFavoriteUpdates = MutableSharedFlow<FavoriteUpdate>(extraBufferCapacity = 16)
    private val mutableReloadPage = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val eventTypesFlow: SharedFlow<List<EventTypeModel>> get() = mutableEventTypes
    val favoriteUpdateFlow: SharedFlow<FavoriteUpdate> get() = mutableFavoriteUpdates
    val reloadPageFlow: SharedFlow<Unit> get() = mutableReloadPage
    val filterFLow: StateFlow<FilterState> get() = filterState

    /** Loads the lists again from their first pages, and the event types for the filter. */
    fun request() {
        // tryEmit is used because request() does not suspend.
        requestFlow.tryEmit(Unit)
        viewModelScope.launch {
            // The types load on IO and are emitted from the view model scope;
            // isNewEntityRepository.update() runs only after they arrive.
            mutableEventTypes.emit(withContext(Dispatchers.IO) { repository.getEventTypes() })
            isNewEntityRepository.update()
        }
    }

    fun onQueryChange(query: String?) {
        // Blank text becomes null, so "", "  " and null are one state. The check skips the copy
        // when the query did not change.
        val value = query?.takeIf { it.isNotBlank() }
        if (filterState.value.query != value) filterState.value = filterState.value.copy(query = value)
    }

    fun onFilterChange(options: List<FilterOption>) {
        // toList copies the caller's list, so later changes to that list cannot alter the stored
        // state.
        filterState.value = filterState.value.copy(options = options.toList())
    }

    /** A new state for every request and every change of the search or filter. */
    fun getEventsRequestFlow(tab: EventTab): Flow<EventListState> =
        combine(requestFlow, filterState) { _, state -> createState(tab, state) }

    /**
     * A chosen status narrows the list and replaces the tab's default statuses. For example,
     * Assigned with only StatusOption(Requested) asks for [Requested] instead of ASSIGNED, and
     * with no status options it asks for ASSIGNED. isDefault holds only with no options and no
     * query, and a null query is sent as "".
     */
    private fun createState(tab: EventTab, state: FilterState): EventListState {
        val isRequired = state.options.any { it is RequiredFilter.RequiredOption }
        val typeIds = state.options.filterIsInstance<EventTypeFilter.EventTypeOption>().map { it.id }
        val chosenStatuses = state.options.filterIsInstance<EventStatusFilter.StatusOption>()
            .map { it.status.toEventStatus() }
        val isDefault = state.options.isEmpty() && state.query == null
        fun filter(isClosed: Boolean, withDate: Boolean?, statuses: List<EventStatus>) = EventsRepository.Filter(
            isClosed = isClosed,
            withDate = withDate,
            isRequired = isRequired,
            statuses = chosenStatuses.ifEmpty { statuses },
            typeIds = typeIds,
            search = state.query.orEmpty(),
            isDefault = isDefault
        )
        // Assigned and Available split one filter by withDate (false for plans, true for events).
        // Completed gives plans as flowOf(null), so the screen sees a null page there.
        return when (tab) {
            EventTab.Assigned -> EventListState(
                plans = pages(filter(false, false, ASSIGNED)),
                events = pages(filter(false, true, ASSIGNED))
            )
            EventTab.Available -> EventListState(
                plans = pages(filter(false, false, AVAILABLE)),
                events = pages(filter(false, true, AVAILABLE))
            )
            // Completed sends isClosed = true and withDate = null, as a single list.
            EventTab.Completed -> EventListState(
                plans = flowOf(null),
                events = pages(filter(true, null, COMPLETED))
            )
        }
    }

    /**
     * getPagedList is called for each new state, so a new state starts again from the first page;
     * flowOn puts the loading upstream on IO.
     */
    private fun pages(filter: EventsRepository.Filter): Flow<PagedSource.ResultPage<Int, EventModel>?> =
        repository.getPagedList(filter).getFlow().flowOn(Dispatchers.IO)

    /**
     * If updateFavorite throws, the coroutine ends before the emit, and the adapters keep the old
     * mark.
     */
    fun onFavoriteClick(event: EventModel, isFavorite: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                favoritesService.updateFavorite(FavoriteOfflineBean().apply {
                    id = EntityKey(FavoriteBean.TYPE_EVENT, event.id)
                    this.isFavorite = isFavorite
                    name = event.name
                })
            }
            mutableFavoriteUpdates.emit(FavoriteUpdate(event.id, isFavorite))
        }
    }

    /** Signs the user up for a single-session event, then shows the lists again. */
    fun onJoinClick(moduleId: Int, event: EventModel) {
        viewModelScope.launch {
            try {
                // The reload is emitted only if join returns; any failure goes to message()
                // instead.
                withContext(Dispatchers.IO) { repository.join(event.id, null) }
                mutableReloadPage.emit(Unit)
            } catch (t: Throwable) {
                message(EventMessage.error(t))
            }
        }
    }

    /**
     * Participating is the only status whose name changes in the mapping (to Confirmed); the
     * others map to the same name.
     */
    private fun EventStatusFilter.Status.toEventStatus(): EventStatus = when (this) {
        EventStatusFilter.Status.Participating -> EventStatus.Confirmed
        EventStatusFilter.Status.Requested -> EventStatus.Requested
        EventStatusFilter.Status.Participated -> EventStatus.Participated
        EventStatusFilter.Status.Missed -> EventStatus.Missed
        EventStatusFilter.Status.Rejected -> EventStatus.Rejected
        EventStatusFilter.Status.WaitConfirm -> EventStatus.WaitConfirm
    }

    /**
     * These are the statuses each tab asks for when the user chose none in the filter.
     */
    private companion object {
        val ASSIGNED = listOf(EventStatus.Requested, EventStatus.Confirmed)
        val AVAILABLE = listOf(EventStatus.Available)
        val COMPLETED = listOf(EventStatus.Participated, EventStatus.Missed, EventStatus.Rejected, EventStatus.WaitConfirm)
    }
}
