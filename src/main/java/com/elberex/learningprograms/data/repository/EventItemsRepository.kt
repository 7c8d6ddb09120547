/*
 * Keeps a local table of events in step with the server and turns stored rows into event models
 * with a computed user state. fetch pulls every page for the given ids and replaces those rows
 * only when at least one page answered with a success body. getEvents reads whatever fetch last
 * stored, with no network call. getEventStatus turns the stored status and registration end time
 * into a display state.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.commonresources.ext.receivePages
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.post.EventsPostDto
import com.elberex.learningprograms.data.api.response.EventListResponseDto
import com.elberex.learningprograms.data.db.providers.EventItemsProvider
import com.elberex.learningprograms.data.db.tables.EventItemTable
import com.elberex.learningprograms.data.models.EventItemModel

class EventItemsRepository(
    private val api: LearningItemsApi,
    private val db: EventItemsProvider
) {

    suspend fun fetch(ids: List<Int>) {
        if (ids.isNullOrEmpty()) {
            return
        }

        // Set once any page returns a non-null success body; without it a failed fetch would
        // delete the cached rows and store nothing.
        var received = false
        // The block appends each page's events to acc and returns meta's nextPage(), which is null
        // when success or meta is missing.
        val events = receivePages { acc: MutableList<EventListResponseDto.EventDto>, page: Int ->
            api.getEvents(EventsPostDto(EventsPostDto.EventsFilterDto(ids)), page)
                .success.also { success ->
                    if (success != null) received = true
                    success?.events?.let { acc.addAll(it) }
                }?.meta?.nextPage()
        }

        if (!received) {
            return
        }
        // Old rows for these ids go first, so events the server no longer returns for them drop
        // out of the cache.
        db.deleteByIds(ids)
        db.addList(events.map { EventItemTable(it) })
    }

    /**
     * The third Date argument is always false here, and rows keep the order getListByIds returns.
     */
    suspend fun getEvents(ids: List<Int>) =
        db.getListByIds(ids).map { eventItem ->
            EventItemModel(
                id = eventItem.id,
                name = eventItem.name,
                isFavorite = eventItem.isFavorite,
                status = EventItemModel.Status(
                    userState = getEventStatus(eventItem),
                    isNew = eventItem.isNew,
                    confirmVisit = eventItem.confirmVisit,
                    isLimitReached = eventItem.isLimitReached
                ),
                sessionProgress = EventItemModel.SessionProgress(
                    hasMultipleSessions = eventItem.hasMultipleSessions,
                    passed = eventItem.nextDayNumber,
                    total = eventItem.dayCount
                ),
                date = EventItemModel.Date(
                    nextDate = eventItem.nextDate,
                    registerEndDate = eventItem.registerEndDate,
                    false
                ),
                rating = EventItemModel.Rating(
                    points = eventItem.points,
                    maxPoints = eventItem.maxPoints
                ),
                scores = eventItem.scores
            )
        }

    /**
     * Only Available needs time logic; every other stored status maps one to one to a model state.
     */
    private fun getEventStatus(item: EventItemTable): EventItemModel.Status.State {
        // Timestamps are compared in seconds
        val now = System.currentTimeMillis() / 1000

        return when (item.userStatus) {
            EventItemTable.Status.Available -> {
                // Rows without a date ignore registerEndDate entirely, so only the attendee limit
                // can close registration.
                val isInfinityRegistrationTime = item.withoutDate
                if (isInfinityRegistrationTime) {
                    if (item.isLimitReached) {
                        EventItemModel.Status.State.RegistrationOver()
                    } else {
                        EventItemModel.Status.State.Available(null)
                    }
                } else {
                    val registerEndDateTimestamp = item.registerEndDate
                    // A registerEndDate of 0 or below counts as unset: with now = 1000, an end of
                    // 500 closes registration, while 0 or 1500 does not.
                    val isRegistrationOver =
                        registerEndDateTimestamp in 1..now || item.isLimitReached
                    if (isRegistrationOver) {
                        EventItemModel.Status.State.RegistrationOver()
                    } else {
                        // Reached only when registerEndDate is outside 1..now, so below now means
                        // 0 or negative: Available with no deadline; otherwise the future end time
                        // is carried along.
                        if (item.registerEndDate < now) {
                            EventItemModel.Status.State.Available(null)
                        } else {
                            EventItemModel.Status.State.Available(
                                EventItemModel.Status.State.Available.Registration(
                                    item.registerEndDate
                                )
                            )
                        }
                    }
                }
            }
            EventItemTable.Status.Requested -> EventItemModel.Status.State.Requested()
            EventItemTable.Status.WaitConfirm -> EventItemModel.Status.State.WaitConfirm()
            EventItemTable.Status.Confirmed -> EventItemModel.Status.State.Confirmed()
            EventItemTable.Status.Participated -> EventItemModel.Status.State.Participated()
            EventItemTable.Status.Rejected -> EventItemModel.Status.State.Rejected()
            EventItemTable.Status.Missed -> EventItemModel.Status.State.Missed()
        }
    }
}
