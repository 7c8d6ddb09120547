/*
 * Loads events, their sessions and event types from EventsApi, stores what it receives in local
 * table providers, and in several methods falls back to those cached rows when the network call
 * throws. The event list and the sessions are served through PagedSource pages that start at 1.
 * Only event lists for default filters are cached, keyed by the filter's hashCode. Private mappers
 * turn DTOs into table rows and rows into models, working out the displayed status from userStatus
 * and registration timestamps. Join and leave raise server errors as CodeException and store the
 * updated event they get back.
 */
package com.elberex.events.data.repository

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.app.BaseApp
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.core.services.MaterialDoesNotExistsException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.takeNotEmpty
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.events.EventModuleSettings
import com.elberex.events.data.api.EventDto
import com.elberex.events.data.api.EventTypeDto
import com.elberex.events.data.api.EventsApi
import com.elberex.events.data.api.EventsPostDto
import com.elberex.events.data.api.EventsResponse
import com.elberex.events.data.api.JoinPostDto
import com.elberex.events.data.api.ZoomConfigResponse
import com.elberex.events.data.db.providers.DaysProvider
import com.elberex.events.data.db.providers.EventTypesProvider
import com.elberex.events.data.db.providers.EventsListProvider
import com.elberex.events.data.db.providers.EventsProvider
import com.elberex.events.data.db.providers.SessionsProvider
import com.elberex.events.data.db.tables.DayTable
import com.elberex.events.data.db.tables.EventListTable
import com.elberex.events.data.db.tables.EventTable
import com.elberex.events.data.db.tables.EventTypeTable
import com.elberex.events.data.db.tables.SessionTable
import com.elberex.events.data.models.EventStatus

class EventsRepository(
    //Api
    private val eventsApi: EventsApi,
    //Providers
    private val eventsProvider: EventsProvider,
    private val eventsListProvider: EventsListProvider,
    private val sessionsProvider: SessionsProvider,
    private val eventTypesProvider: EventTypesProvider,
    private val daysProvider: DaysProvider,
    private val calendarManager: CalendarManager,
    private val configManager: ConfigurationManager,
    private val favoriteRepository: FavoritesCompoundProvider
) {

    /**
     * Asks for 20 events per page. Each page's rows are also turned into models whose offline flag
     * is true for events that already have cached sessions.
     */
    fun getPagedList(filter: Filter): PagedSource<Int, EventModel> = PagedSource(1) { page ->
        try {
            // Holds only the success part of the API reply. When it is null, the page has no items
            // and next is null, which ends paging.
            val response = getEventsListResponse(filter, page, 20)
            val tables = response?.events?.map { it.toListTable() }.orEmpty()
            val ids = tables.map { it.id }
            // The ids of events with cached sessions are mapped to true and passed to toModel as
            // offlineMap, so only those events get a true offline flag.
            val hasSessionsIds = sessionsProvider.getKnownEventIds(ids).toSet()
            val result = tables.map { it.toModel(hasSessionsIds.associateWith { true }) }

            if (filter.isDefault) {
                // Filter is a data class, so its hashCode covers every field, isDefault included;
                // changing any field gives a different cache key.
                val filterHash = filter.hashCode()
                if (page <= 1) {
                    // The first page replaces the cached rows for this filter, so stale rows from
                    // an earlier load don't mix with new pages.
                    eventsListProvider.clearByFilterHash(filterHash)
                }
                tables.forEachIndexed { index, it ->
                    it.order = index + (response?.meta?.pagination?.perPage ?: 0) * page
                    it.filterHash = filterHash
                }
                eventsListProvider.addList(tables)
            }

            // Page 1 gets no prev because 0 fails the check.
            return@PagedSource PagedSource.Page(
                items = result,
                next = response?.meta?.nextPage(),
                prev = (page - 1).takeIf { it > 0 }
            )
        } catch (tr: Throwable) {
            // Only default filters are cached, so only they can fall back offline, and only for the
            // first page; any other failure returns an empty final page.
            if (filter.isDefault && page <= 1) {
                // The fallback serves every cached row for this filter as one final page; next is
                // null, so no further pages are requested.
                tr.printStackTrace()

                val filterHash = filter.hashCode()
                val tables = eventsListProvider.getByFilterHash(filterHash)
                val ids = tables.map { it.id }
                val hasSessionsIds = sessionsProvider.getKnownEventIds(ids).toSet()

                // Favorite flags are read from the favorites store with type "event", because the
                // cached list rows are used instead of fresh server data.
                val favorites = favoriteRepository.getFavorites("event", ids).associate { it.entityId to true }
                val result = tables.map {
                    // Events missing from the favorites map are marked as not favorite.
                    it.isFavorite = favorites[it.id] ?: false
                    it.toModel(hasSessionsIds.associateWith { true })
                }
                return@PagedSource PagedSource.Page(
                    items = result,
                    next = null,
                    prev = null
                )
            }
            // Pages other than the first, and filters that aren't default, give an empty final
            // page on failure.
            return@PagedSource PagedSource.Page(
                items = emptyList(),
                next = null,
                prev = null
            )
        }
    }

    /**
     * Fetches one event, stores it and maps it with an empty offline map, so its offline flag is
     * false. A reply without an event throws CodeException with the server error code, or 0 when
     * there is none.
     */
    suspend fun getEvent(id: Int): EventModel {
        try {
            val response = eventsApi.getEvent(id)

            return response.success?.event?.toTable()?.let {
                eventsProvider.addObject(it)
                it.toModel(emptyMap())
            } ?: throw CodeException(response.error?.code ?: 0)
        } catch (tr: Throwable) {
            // A CodeException means the server answered with an error, so it is passed on
            // unchanged; only other failures, such as network errors, try the cache.
            if (tr is CodeException) {
                throw tr
            } else {
                val table = eventsProvider.getObject(id)
                // The cached event is returned only if the event has cached sessions; otherwise
                // MaterialDoesNotExistsException is thrown with the id.
                val sessionIdInList = sessionsProvider.getKnownEventIds(listOf(id)).firstOrNull()
                if (sessionIdInList != null && sessionIdInList == id) {
                    val favoriteEntity = favoriteRepository.getFavorites("event", listOf(id)).firstOrNull()
                    // isFavorite becomes true only when a favorite record for this exact id
                    // exists.
                    table.isFavorite = favoriteEntity?.entityId == id

                    return table.toModel(emptyMap())
                } else {
                    throw MaterialDoesNotExistsException(id)
                }
            }
        }
    }

    /**
     * Loads an event's sessions 20 per page. Each SessionTable is tagged with the event id, so
     * getByEventId and deleteByEventId can find it later.
     */
    fun getSessionsByEvent(id: Int) = PagedSource(1) { page ->
        try {
            val response = eventsApi.getSessions(id, page, 20)
            val sessions = response.success?.sessions?.map { SessionTable(it, id) }.orEmpty()
            val days = mutableListOf<DayTable>()
            // Sessions without an id contribute no days, because a day row needs its session id.
            response.success?.sessions?.forEach { session -> session.days?.forEach { day -> session.id?.let { days.add(DayTable(day, it)) } } }

            // Cached sessions of the event are deleted on the first page load; later pages only
            // append. The ids returned are the removed sessions, whose days are then deleted before
            // the new days are stored.
            if (page <= 1) {
                val sessionIds = sessionsProvider.deleteByEventId(id)
                daysProvider.deleteBySessionIds(sessionIds)
            }
            sessionsProvider.addList(sessions)
            daysProvider.addList(days)

            // Each session model gets only the days whose sessionId matches the session's id.
            PagedSource.Page(
                items = sessions.map { it.toModel(days.map { it.toModel() }.groupBy { it.sessionId }[it.id].orEmpty()) },
                next = response.success?.meta?.nextPage(),
                prev = (page - 1).takeIf { it > 0 }
            )
        } catch (tr: Throwable) {
            // On any failure, whatever the page, all cached sessions of the event are returned
            // with their days as one page with no next or prev.
            tr.printStackTrace()
            val sessions = sessionsProvider.getByEventId(id)
            val days = daysProvider.getDaysBySessionIds(sessions.map { it.id }).map { it.toModel() }.groupBy { it.sessionId }

            PagedSource.Page(
                items = sessions.map { it.toModel(days[it.id].orEmpty()) },
                next = null,
                prev = null
            )
        }
    }

    /**
     * Reads the event and day from the cache, so getEvent and getSessionsByEvent must have stored
     * them first. Failures while reading the cache happen before the try block and are thrown to
     * the caller; failures inside the try are only printed.
     */
    suspend fun addToCalendar(eventId: Int, dayId: Int, link: String?) {
        val event = eventsProvider.getObject(eventId)
        val day = daysProvider.getObject(dayId)
        try {
            // Day type codes: 1 is offline, 2 is online, 3 is Zoom, and anything else, including a
            // missing day, is NONE.
            val type = when (day?.type) {
                1 -> CalendarManager.Type.OFFLINE
                2 -> CalendarManager.Type.ONLINE
                3 -> CalendarManager.Type.ZOOM
                else -> CalendarManager.Type.NONE
            }
            // The location is the street address for offline days and the URL for online days;
            // Zoom and other days get an empty string.
            val address = if (day?.type == 1) {
                day.address
            } else if (day?.type == 2) {
                day.url
            } else {
                ""
            }

            // A null link is passed as an empty string.
            calendarManager.addEventToCalendar(
                type,
                event.typeName,
                event.name,
                event.description,
                day.startDate,
                day.endDate,
                event.confirmVisit,
                address,
                event.trainerName,
                event.schedule,
                link.orEmpty()
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Joins the event, with a session id only when one is given. A reply error becomes
     * CodeException with its code (0 if absent) and message; on success the returned event
     * overwrites the stored one.
     */
    suspend fun join(id: Int, sessionId: Int?) {
        val response = eventsApi.join(id, JoinPostDto(sessionId))

        val error = response.error
        if (error != null) throw CodeException(error.code ?: 0, error.message)

        response.success?.event?.let {
            eventsProvider.updateEvent(it.toTable())
        }
    }

    /**
     * Same error handling and store update as join, without a session.
     */
    suspend fun leave(id: Int) {
        val response = eventsApi.leave(id)

        val error = response.error
        if (error != null) throw CodeException(error.code ?: 0, error.message)

        response.success?.event?.let {
            eventsProvider.updateEvent(it.toTable())
        }
    }

    /**
     * Merges the day's Zoom configuration from the server with the key and secret taken from the
     * module's default settings.
     */
    suspend fun getZoomParams(moduleId: Int, dayId: Int): ZoomParams {
        val response = eventsApi.getZoomConfig(dayId)
        val config = (response.success as ZoomConfigResponse).configuration

        val module = configManager.getModuleConfiguration(moduleId)
        // The module's default settings are turned into JSON and read back as EventModuleSettings
        // with the parser's Gson. When the module or its settings are missing, key and secret are
        // empty strings.
        val parser = module?.let { BaseApp.application.assembly.getInstance(ModuleSettingsParser::class.java) }
        val settings = module?.defaultSettings?.let {
            parser?.gson?.fromJson(parser.gson.toJson(it), EventModuleSettings::class.java)
        }
        val key = settings?.key.orEmpty()
        val secret = settings?.secret.orEmpty()
        // Missing string fields from the server become empty strings.
        return ZoomParams(
            key = key,
            secret = secret,
            meetingId = config.meetingId.orEmpty(),
            password = config.password.orEmpty(),
            userName = config.userName.orEmpty(),
            userId = config.userId.orEmpty(),
            userToken = config.userToken.orEmpty(),
            zoomAccessToken = config.zoomAccessToken.orEmpty(),
            isHost = config.isHost.toBoolean(),
            url = config.url.orEmpty()
        )
    }

    /**
     * On success the cached event types are replaced as a whole. A reply without types returns an
     * empty list and leaves the cache unchanged. A thrown error returns the cached list.
     */
    suspend fun getEventTypes(): List<EventTypeModel> {
        try {
            val data = eventsApi.getEventTypes()
            data.success?.types?.let { types ->
                val tables = types.map { it.toTable() }
                eventTypesProvider.set(tables)
                return tables.map { it.toModel() }
            }
            return emptyList()
        } catch (tr: Throwable) {
            // falls back to the cached event types below
        }

        return eventTypesProvider.getList().map { it.toModel() }
    }

    /**
     * Builds the request body. isClosed is always sent; isRequired only when true; isAvailable is
     * the negation of withDate and is left out when withDate is null or the filter is closed.
     * Empty status or type lists and an empty search are left out, too.
     */
    private suspend fun getEventsListResponse(filter: Filter, page: Int, perPage: Int): EventsResponse? {
        val eventsPostDto = EventsPostDto(
            filter = EventsPostDto.Filter(
                isClosed = filter.isClosed.toInt(),
                isRequired = if (filter.isRequired) true.toInt() else null,
                isAvailable = filter.withDate?.takeIf { !filter.isClosed }?.not()?.toInt(),
                status = filter.statuses.map {
                    // These codes are the same 0 to 6 codes that the EventDto mapper reads back
                    // into EventTable.Status.
                    when (it) {
                        is EventStatus.Available -> 0
                        is EventStatus.Requested -> 1
                        is EventStatus.Confirmed -> 2
                        is EventStatus.WaitConfirm -> 3
                        is EventStatus.Participated -> 4
                        is EventStatus.Rejected -> 5
                        is EventStatus.Missed -> 6
                    }
                }.takeIf { it.isNotEmpty() },
                typeId = filter.typeIds.takeIf { it.isNotEmpty() }
            ),
            s = filter.search.takeNotEmpty()
        )
        // Any error part of the reply is dropped; callers only see a null result.
        return eventsApi.getEvents(eventsPostDto, page, perPage).success
    }

    /**
     * Requests page 1 with one item per page and reads only the total count from the pagination
     * meta. A missing count or any thrown error gives 0.
     */
    suspend fun getEventsCount(filter: Filter): Int {
        return try {
            val response = getEventsListResponse(filter, 1, 1)
            try {
                response?.meta?.pagination?.totalCount
            } catch (t: Throwable) {
                t.printStackTrace()
                0
            } ?: 0
        } catch (t: Throwable) {
            t.printStackTrace()
            0
        }
    }

    /**
     * Mappers
     */

    private fun EventTypeDto.toTable() = EventTypeTable().also {
        // Null DTO fields leave the table's default values in place.
        it.id = id ?: it.id
        it.name = name ?: it.name
    }

    private fun EventTypeTable.toModel() = EventTypeModel(id, name)

    private fun EventDto.toTable(): EventTable = toTable(EventTable())
    /**
     * EventListTable is a subtype of EventTable, so both row types share the one generic mapper
     * below.
     */
    private fun EventDto.toListTable(): EventListTable = toTable(EventListTable())

    private fun <T : EventTable> EventDto.toTable(table: T): T = table.also {
        it.id = id ?: it.id
        it.name = name ?: it.name
        it.typeId = type?.id ?: it.typeId
        it.typeName = type?.name ?: it.typeName
        it.withoutDate = withoutDate.toBoolean()
        it.confirmVisit = confirmVisit.toBoolean()
        // An event counts as required only when visitType is 1.
        it.isRequired = visitType == 1
        it.registerEndDate = registerEndDate ?: it.registerEndDate
        // An unknown or missing status code keeps the table's default userStatus.
        it.userStatus = when (userStatus) {
            0 -> EventTable.Status.Available
            1 -> EventTable.Status.Requested
            2 -> EventTable.Status.Confirmed
            3 -> EventTable.Status.WaitConfirm
            4 -> EventTable.Status.Participated
            5 -> EventTable.Status.Rejected
            6 -> EventTable.Status.Missed
            else -> it.userStatus
        }
        it.adminComment = adminComment ?: it.adminComment
        it.url = deeplink ?: it.url
        it.trainerName = trainerName ?: it.trainerName
        it.trainerOrganization = trainerOrganization ?: it.trainerOrganization
        it.description = description ?: it.description
        it.schedule = schedule ?: it.schedule
        it.isNew = isNew.toBoolean()
        // Materials are kept only when the PDF has a non-blank URL.
        it.materials = materials?.pdf?.takeIf { it.url?.isNotBlank() == true }?.let { FileModel(it) }
        // PDF sharing is allowed only when the custom setting "allow_pdf_sharing" is the string
        // "1".
        it.isShareMaterials = customSettings?.get("allow_pdf_sharing") == "1"
        it.isFavorite = isFavorite.toBoolean()
        it.isRating = isRating.toBoolean()
        it.points = points ?: it.points
        it.maxPoints = maxPoints ?: it.maxPoints
        it.isLimitReached = isLimitReached.toBoolean()
        it.nextDate = nextDate ?: it.nextDate
        it.daysCount = dayCount ?: it.daysCount
        it.dayIndex = nextDayNumber ?: it.dayIndex
        it.hasMultipleSessions = hasMultipleSessions.toBoolean()
        it.isRegistrationAvailable = isRegistrationAvailable.toBoolean()
    }

    private fun EventTable.toModel(offlineMap: Map<Int, Boolean>): EventModel {
        // Time is in seconds, the unit the registerEndDate comparisons below use.
        val currentTimeStamp = System.currentTimeMillis() / 1000
        return EventModel(
            id,
            name,
            description.takeNotEmpty(),
            schedule.takeNotEmpty(),
            isFavorite,
            eventTime,
            EventTypeModel(
                typeId,
                typeName
            ),
            EventModel.Status(
                when (userStatus) {
                    // With now at 1000: a deadline of 900 or a reached limit gives
                    // RegistrationOver; 1500 gives Available with a 1500 deadline; 0 gives
                    // Available with no deadline. Events without a date only check the limit.
                    EventTable.Status.Available -> {
                        val date = when {
                            withoutDate -> {
                                if (isLimitReached) {
                                    EventModel.Status.State.RegistrationOver()
                                } else {
                                    EventModel.Status.State.Available(null)
                                }
                            }
                            else -> when {
                                isLimitReached || registerEndDate in 1..currentTimeStamp -> {
                                    EventModel.Status.State.RegistrationOver()
                                }
                                registerEndDate >= currentTimeStamp -> {
                                    EventModel.Status.State.Available(EventModel.Status.State.Available.Registration(registerEndDate))
                                }
                                else -> EventModel.Status.State.Available(null)
                            }
                        }
                        date
                    }
                    EventTable.Status.Requested -> {
                        EventModel.Status.State.Requested()
                    }
                    EventTable.Status.WaitConfirm -> {
                        EventModel.Status.State.WaitConfirm()
                    }
                    EventTable.Status.Confirmed -> {
                        EventModel.Status.State.Confirmed()
                    }
                    EventTable.Status.Participated -> {
                        EventModel.Status.State.Participated()
                    }
                    EventTable.Status.Rejected -> {
                        EventModel.Status.State.Rejected()
                    }
                    EventTable.Status.Missed -> {
                        EventModel.Status.State.Missed()
                    }
                },
                isNew,
                confirmVisit,
                isLimitReached
            ),
            EventModel.SessionProgress(
                hasMultipleSessions,
                dayIndex,
                daysCount
            ),
            when {
                // Events without a date get no Date. For the others, the closed flag follows the
                // same past-deadline-or-limit rule as the status.
                withoutDate -> null
                else -> {
                    EventModel.Date(
                        nextDate,
                        registerEndDate,
                        (registerEndDate in 1..currentTimeStamp) || isLimitReached
                    )
                }
            },
            if (isRating) {
                EventModel.Rating(
                    points,
                    maxPoints
                )
            } else null,
            if (trainerName.isNotEmpty()) {
                EventModel.Speaker(
                    trainerName,
                    trainerOrganization
                )
            } else null,
            materials?.let {
                EventModel.File(
                    it,
                    isShareMaterials
                )
            },
            isRequired,
            adminComment,
            scores,
            offlineMap[id] ?: false
        )
    }

    private fun SessionTable.toModel(days: List<DayModel>) = SessionModel(
        id = id,
        title = name,
        registerEnd = registerEndDate,
        isRegistrationClosed = isLimitReached,
        days = days
    )

    private fun DayTable.toModel() = DayModel(
        id = id,
        sessionId = sessionId,
        type = when (type) {
            1 -> DayModel.Type.OFFLINE
            2 -> DayModel.Type.ONLINE
            3 -> DayModel.Type.ZOOM
            else -> DayModel.Type.NONE
        },
        startDate = startDate,
        endDate = endDate,
        address = address,
        url = url,
        isHost = isHost
    )

    /**
     * Its data-class hashCode is the cache key for default event lists, so every field takes part
     * in it.
     */
    data class Filter(
        val isClosed: Boolean,
        val withDate: Boolean?,
        val isRequired: Boolean,
        val statuses: List<EventStatus>,
        val typeIds: List<Int>,
        val search: String,
        val isDefault: Boolean
    )

    class ZoomParams(
        val key: String,
        val secret: String,
        val meetingId: String,
        val password: String,
        val userName: String,
        val userId: String,
        val userToken: String,
        val zoomAccessToken: String,
        val isHost: Boolean,
        val url: String
    )
}
