/*
 * Drives the event details screen. Each requestData call emits on a shared flow, and requestEvent
 * maps that emission to a fresh load of the event and a paged flow of its sessions. The screen
 * must therefore collect requestEvent before calling requestData, or the request is lost. Sign-up
 * changes run on IO and then request a reload. The favorite mark is a state flow, set by each load
 * and set at once by clicks. Failures of user actions become messages, while load failures pass
 * through the returned flow.
 */
package com.elberex.events.screens.details

import androidx.lifecycle.viewModelScope
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.map
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.data.beans.EntityKey
import com.elberex.events.data.models.DayUiModel
import com.elberex.events.data.models.EventDetailsUiModel
import com.elberex.events.data.models.SessionUiModel
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.data.repository.EventsRepository
import com.elberex.events.data.repository.SessionModel
import com.elberex.events.data.repository.ZoomManager
import com.elberex.events.message.EventMessage
import com.elberex.events.services.EventsAnalyticService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An event's details: the event and its sessions, sign-up and cancelling, the favorite mark, adding
 * a day to the device calendar, the online meeting of a day and the event's materials.
 */
class EventDetailsViewModel(
    private val isNewRepository: IsNewEntityRepository,
    private val repository: EventsRepository,
    private val analyticService: EventsAnalyticService,
    private val zoomManager: ZoomManager,
    private val supportRepository: SupportRepository,
    private val favoritesService: FavoritesService
) : ElberexViewModel() {

    /** No replay: a failed load is tried again on the next request, not at once. */
    private val requestFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Set from every loaded event, and set at once on a click before the stored mark is written.
     */
    private val mutableFavorite = MutableStateFlow(false)

    val favoriteFlow: StateFlow<Boolean> get() = mutableFavorite

    fun onScreenStart() {
        analyticService.sendEventOpenEvent()
    }

    /**
     * tryEmit never suspends. With no collector the request is lost, and while one request waits
     * in the one-slot buffer a further one is dropped.
     */
    fun requestData() {
        requestFlow.tryEmit(Unit)
    }

    /** The event and its sessions, loaded again on every request; failures are thrown. */
    fun requestEvent(moduleId: Int, id: Int): Flow<EventDetailsUiModel> = requestFlow.map {
        // Only the fetch runs on IO; the favorite and is-new steps run in the collector's context.
        val event = withContext(Dispatchers.IO) { repository.getEvent(id) }
        mutableFavorite.value = event.isFavorite
        if (event.status.isNew) {
            isNewRepository.addIsNew(moduleId, id, FavoriteBean.TYPE_EVENT)
        }
        // The sessions are mapped with the event of this load, so their rows follow a changed
        // sign-up state only after a reload.
        EventDetailsUiModel(event, sessions(event))
    }

    private fun sessions(event: EventModel) = repository.getSessionsByEvent(event.id).getFlow()
        .map { page -> page.map { it.toUiModel(event) } }
        .flowOn(Dispatchers.IO)

    private fun SessionModel.toUiModel(event: EventModel): SessionUiModel {
        val state = event.status.userState
        // These four states count as signed up. Available, Rejected or Missed give isParticipate
        // false on every session.
        val isJoined = state is EventModel.Status.State.Requested ||
                state is EventModel.Status.State.Confirmed ||
                state is EventModel.Status.State.WaitConfirm ||
                state is EventModel.Status.State.Participated
        // With several sessions the user's one is that of the event's next day
        val isParticipate = isJoined && (!event.sessionProgress.hasMultipleSessions ||
                days.any { it.startDate == event.date?.nextDate })
        // The address is hidden outside the user's session. It is also hidden while a request is
        // still pending on an event whose visit must be confirmed.
        val showAddress = isParticipate && (state !is EventModel.Status.State.Requested || !event.status.confirmVisit)
        // Epoch seconds, the unit of the days' dates.
        val now = System.currentTimeMillis() / 1000
        return SessionUiModel(
            session = this,
            days = days.map { day ->
                val status = when {
                    // A bound of 0 never matches its test, so a day with both dates 0 stays
                    // NOT_STARTED. With now 1000: end 900 gives COMPLETED; start 950 and end 1100
                    // give IN_PROGRESS; start 1200 gives NOT_STARTED; end exactly 1000 with start
                    // 950 gives IN_PROGRESS.
                    day.endDate in 1 until now -> DayModel.Status.COMPLETED
                    day.startDate in 1..now -> DayModel.Status.IN_PROGRESS
                    else -> DayModel.Status.NOT_STARTED
                }
                DayUiModel(day, status, showAddress)
            },
            isParticipate = isParticipate,
            withConfirmation = event.status.confirmVisit,
            status = state
        )
    }

    /** The support contacts when there are any, else null. */
    fun requestSupport(): Flow<Any?> = flow {
        // Any failure of the request becomes a null value, so this flow emits once instead of
        // failing.
        emit(
            try {
                withContext(Dispatchers.IO) { supportRepository.getSupport() }
            } catch (t: Throwable) {
                null
            }
        )
    }

    fun join(eventId: Int, sessionId: Int?) {
        // The analytics event goes out before the change, whether or not the change succeeds.
        analyticService.sendParticipateClickEvent()
        change { repository.join(eventId, sessionId) }
    }

    fun leave(eventId: Int) {
        analyticService.sendCancelParticipationClickEvent()
        change { repository.leave(eventId) }
    }

    /** Runs a sign-up change, then loads the event again; errors are shown. */
    private fun change(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { block() }
                requestData()
            } catch (t: Throwable) {
                message(EventMessage.error(t))
            }
        }
    }

    fun addToCalendar(eventId: Int, dayId: Int, link: String) {
        analyticService.sendAddToCalendarClickEvent()
        viewModelScope.launch {
            try {
                // No reload follows this step; only a failure reaches the screen, as a message.
                withContext(Dispatchers.IO) { repository.addToCalendar(eventId, dayId, link) }
            } catch (t: Throwable) {
                message(EventMessage.error(t))
            }
        }
    }

    fun onStartZoomClick(moduleId: Int, dayId: Int) {
        viewModelScope.launch {
            try {
                // The meeting data are fetched on IO, but startOrJoin runs on the scope's main
                // dispatcher. Any throwable becomes a message. The analytics event is sent only
                // after a start or join that did not throw.
                val params = withContext(Dispatchers.IO) { repository.getZoomParams(moduleId, dayId) }
                zoomManager.startOrJoin(params)
                if (params.isHost) analyticService.sendZoomOrganizerStartEvent() else analyticService.sendZoomLinkClickEvent()
            } catch (t: Throwable) {
                message(EventMessage.error(t))
            }
        }
    }

    fun onFavoriteClick(id: Int, name: String, isFavorite: Boolean) {
        // Only marking sends the analytics event; unmarking sends none.
        if (isFavorite) analyticService.sendAddToFavoriteEvent()
        mutableFavorite.value = isFavorite
        // The screen already shows the new mark; a later load sets it again from the event.
        viewModelScope.launch(Dispatchers.IO) {
            favoritesService.updateFavorite(FavoriteOfflineBean().apply {
                this.id = EntityKey(FavoriteBean.TYPE_EVENT, id)
                this.isFavorite = isFavorite
                this.name = name
            })
        }
    }

    fun onShareClick(moduleId: Int, eventId: Int) {
        analyticService.sendShareClick()
    }

    /** Opens the event's PDF, with sharing when the event allows it. */
    fun onMaterialClick(url: String, allowShare: Boolean) {
        // The last path segment names the PDF, so a/b/guide.pdf gives guide.pdf. The callback
        // sends the open analytics event.
        navigate(
            BaseRouter.toPdfScreen(url.substringAfterLast('/'), url, allowShare) {
                analyticService.sendPdfOpenEvent()
            }
        )
    }
}
