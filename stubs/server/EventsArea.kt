/*
 * Stand-in for the events part of the app's backend (see StandInServer): the events list with its
 * filters, search and paging, an event and its sessions with their days, signing up (for a
 * session) and cancelling, the meeting data of an online (Zoom) day, the event types and the
 * calendar of days, and the events' PDF materials. Data from data/events.json; the users' sign-ups are kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class EventsArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("events")
    val startedAt = System.currentTimeMillis() / 1000
    val types: List<JsonObject> = data.getAsJsonArray("types").map { it.asJsonObject }
    val events: List<JsonObject> = data.getAsJsonArray("events").map { it.asJsonObject }

    /** Each user's status in each event: userStatus codes, by user id, then event id. */
    val statuses = HashMap<Int, MutableMap<Int, Int>>()

    /** The session each user signed up for, by user id, then event id. */
    val sessionChoices = HashMap<Int, MutableMap<Int, Int?>>()

    /** Sign-ups and cancellations in order: "join 1 11", "leave 1" (user 1 implied per map). */
    val actions = HashMap<Int, MutableList<String>>()

    init {
        events.forEach { event ->
            event.getAsJsonObject("status")?.entrySet()?.forEach { (user, status) ->
                statuses.getOrPut(user.toInt()) { HashMap() }[event.id] = status.asInt
            }
        }
    }

    override fun handle(call: ApiCall): MockResponse? {
        if (call.segments.firstOrNull() != "events") return null
        val s = call.segments
        // An event's material file (GET events/files/{name}; links to files need no sign-in).
        if (call.method == "GET" && s.size == 3 && s[1] == "files") return file(call, s[2])
        val user = call.user ?: return call.unauthorized()
        return when {
            call.isCall("POST", "events/list") -> list(call, user)
            call.isCall("GET", "events/types") -> call.ok(JsonObject().apply {
                add("types", JsonArray().apply { types.forEach { add(it) } })
            })
            call.isCall("GET", "events/calendar") -> calendar(call, user)
            call.method == "GET" && s.size == 4 && s[1] == "days" && s[3] == "zoom" -> zoom(call, user, s[2].toIntOrNull())
            call.method == "GET" && s.size == 2 -> event(s[1])?.let { call.ok(JsonObject().apply { add("event", dto(it, user)) }) }
                ?: notFound(call)
            call.method == "GET" && s.size == 3 && s[2] == "sessions" -> event(s[1])?.let { sessions(call, it) } ?: notFound(call)
            call.method == "POST" && s.size == 3 && s[2] == "join" -> event(s[1])?.let { join(call, user, it) } ?: notFound(call)
            call.method == "POST" && s.size == 3 && s[2] == "leave" -> event(s[1])?.let { leave(call, user, it) } ?: notFound(call)
            else -> null
        }
    }

    /** The PDF an event's materials name, of its size. */
    private fun file(call: ApiCall, name: String): MockResponse {
        val pdf = events.mapNotNull { it.getAsJsonObject("materials")?.getAsJsonObject("pdf") }
            .firstOrNull { it["url"].asString == "/events/files/$name" } ?: return call.fail(404, "No such file", status = 404)
        // The body is only a PDF header line naming the file, padded with spaces to the listed
        // size, so a PDF reader cannot open it as a document.
        val head = "%PDF-1.4\n% ${name}\n".toByteArray()
        val bytes = ByteArray(pdf["size"].asInt) { if (it < head.size) head[it] else ' '.code.toByte() }
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "application/pdf").setBody(Buffer().write(bytes))
    }

    private fun event(id: String): JsonObject? = id.toIntOrNull()?.let { wanted -> events.firstOrNull { it.id == wanted } }

    private fun notFound(call: ApiCall) = call.fail(NOT_FOUND, "No such event")

    fun status(user: Int, eventId: Int): Int = statuses[user]?.get(eventId) ?: AVAILABLE

    /** Body {"filter": {is_closed, is_required, is_available, status[], type_id[]}, "s"}; page, per_page. */
    private fun list(call: ApiCall, user: Int): MockResponse {
        val filter = call.body.getAsJsonObject("filter") ?: JsonObject()
        val isClosed = filter.int("is_closed") ?: 0
        val isRequired = filter.int("is_required")
        val isAvailable = filter.int("is_available")
        val statusCodes = filter.getAsJsonArray("status")?.map { it.asInt }
        val typeIds = filter.getAsJsonArray("type_id")?.map { it.asInt }
        val search = call.body.get("s")?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.lowercase()
        val found = events.filter { event ->
            (event.int("closed") ?: 0) == isClosed &&
                (isRequired != 1 || event.int("visit_type") == 1) &&
                // is_available 1: the events without a date, 0: the dated ones
                (isAvailable == null || (event.int("without_date") ?: 0) == isAvailable) &&
                (statusCodes == null || status(user, event.id) in statusCodes) &&
                (typeIds == null || event.int("type_id") in typeIds) &&
                (search.isNullOrEmpty() || event["name"].asString.lowercase().contains(search))
        }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: 20
        return call.ok(JsonObject().apply {
            add("events", JsonArray().apply { found.drop((page - 1) * perPage).take(perPage).forEach { add(dto(it, user)) } })
            add("meta", meta(found.size, page, perPage))
        })
    }

    private fun sessions(call: ApiCall, event: JsonObject): MockResponse {
        val all = sessionsOf(event)
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: 20
        return call.ok(JsonObject().apply {
            add("sessions", JsonArray().apply {
                all.drop((page - 1) * perPage).take(perPage).forEach { session ->
                    add(JsonObject().apply {
                        addProperty("id", session.id)
                        addProperty("name", session["name"].asString)
                        addProperty("register_end_date", session.int("register_end_date") ?: 0)
                        addProperty("is_limit_reached", session.int("is_limit_reached") ?: 0)
                        add("days", JsonArray().apply { daysOf(session).forEach { add(dayDto(it)) } })
                    })
                }
            })
            add("meta", meta(all.size, page, perPage))
        })
    }

    /** Body {"session_id"}: needed when the event has several sessions. */
    private fun join(call: ApiCall, user: Int, event: JsonObject): MockResponse {
        if (status(user, event.id) != AVAILABLE) return call.fail(ALREADY_JOINED, "You have already signed up")
        val sessions = sessionsOf(event)
        val sessionId = call.body.int("session_id")
        val session = when {
            sessionId != null -> sessions.firstOrNull { it.id == sessionId } ?: return call.fail(NOT_FOUND, "No such session")
            sessions.size > 1 -> return call.fail(CHOOSE_SESSION, "Choose a session")
            else -> sessions.firstOrNull()
        }
        if (registrationClosed(event) || session != null && registrationClosed(session)) {
            return call.fail(REGISTRATION_CLOSED, "Registration is closed")
        }
        statuses.getOrPut(user) { HashMap() }[event.id] = if (event.int("confirm_visit") == 1) REQUESTED else CONFIRMED
        sessionChoices.getOrPut(user) { HashMap() }[event.id] = session?.id
        actions.getOrPut(user) { mutableListOf() } += listOfNotNull("join", event.id.toString(), session?.id?.toString()).joinToString(" ")
        return call.ok(JsonObject().apply { add("event", dto(event, user)) })
    }

    private fun leave(call: ApiCall, user: Int, event: JsonObject): MockResponse {
        if (status(user, event.id) !in listOf(REQUESTED, CONFIRMED)) return call.fail(NOT_JOINED, "You are not signed up")
        statuses.getOrPut(user) { HashMap() }[event.id] = AVAILABLE
        sessionChoices[user]?.remove(event.id)
        actions.getOrPut(user) { mutableListOf() } += "leave ${event.id}"
        return call.ok(JsonObject().apply { add("event", dto(event, user)) })
    }

    /** The meeting of a Zoom day, for its host or a confirmed participant. */
    private fun zoom(call: ApiCall, user: Int, dayId: Int?): MockResponse {
        val (event, day) = events.flatMap { event -> sessionsOf(event).flatMap { daysOf(it) }.map { event to it } }
            .firstOrNull { it.second.id == dayId } ?: return call.fail(NOT_FOUND, "No such day")
        val zoom = day.getAsJsonObject("zoom") ?: return call.fail(NOT_ONLINE, "The day has no online meeting")
        val isHost = zoom.int("host_user_id") == user
        if (!isHost && status(user, event.id) != CONFIRMED) return call.fail(NOT_JOINED, "You are not a participant")
        return call.ok(JsonObject().apply {
            add("configuration", JsonObject().apply {
                addProperty("meeting_id", zoom["meeting_id"].asString)
                addProperty("password", zoom["password"]?.asString.orEmpty())
                addProperty("user_name", server.core.name(user))
                addProperty("user_id", user.toString())
                // The user token and, for a host, the zoom_access_token are both built from the
                // user id, whereas real Zoom tokens are issued by Zoom, so Zoom would not accept
                // these for a meeting.
                addProperty("user_token", "token-$user")
                addProperty("zoom_access_token", if (isHost) "zak-$user" else "")
                addProperty("is_host", if (isHost) 1 else 0)
                addProperty("url", zoom["url"]?.asString.orEmpty())
            })
        })
    }

    /** The days of all events that touch [from, to] (seconds). */
    private fun calendar(call: ApiCall, user: Int): MockResponse {
        val from = call.query("from")?.toIntOrNull() ?: 0
        val to = call.query("to")?.toIntOrNull() ?: Int.MAX_VALUE
        return call.ok(JsonObject().apply {
            add("days", JsonArray().apply {
                events.forEach { event ->
                    sessionsOf(event).flatMap { daysOf(it) }.forEach { day ->
                        val start = start(day)
                        val end = end(day)
                        if (start <= to && end >= from) add(JsonObject().apply {
                            addProperty("event_id", event.id)
                            addProperty("name", event["name"].asString)
                            addProperty("start_date", start)
                            addProperty("end_date", end)
                            addProperty("color", if (status(user, event.id) == CONFIRMED) "30A46C" else "3E63DD")
                        })
                    }
                }
            })
        })
    }

    /** The event as the app reads it, with this user's status, favorite mark and next day. */
    private fun dto(event: JsonObject, user: Int): JsonObject = JsonObject().apply {
        val status = status(user, event.id)
        val sessions = sessionsOf(event)
        val chosen = sessionChoices[user]?.get(event.id)?.let { id -> sessions.firstOrNull { it.id == id } }
        val days = (chosen?.let { daysOf(it) } ?: sessions.firstOrNull()?.let { daysOf(it) }).orEmpty()
        val now = System.currentTimeMillis() / 1000
        val nextDay = days.firstOrNull { end(it) >= now } ?: days.lastOrNull()
        addProperty("id", event.id)
        addProperty("name", event["name"].asString)
        add("type", types.firstOrNull { it.id == event.int("type_id") } ?: JsonObject())
        addProperty("deeplink", "events/${event.id}")
        addProperty("without_date", event.int("without_date") ?: 0)
        addProperty("is_registration_available", if (registrationClosed(event)) 0 else 1)
        addProperty("register_end_date", event.int("register_end_date") ?: 0)
        addProperty("visit_type", event.int("visit_type") ?: 0)
        addProperty("confirm_visit", event.int("confirm_visit") ?: 0)
        addProperty("user_status", status)
        addProperty("admin_comment", event["admin_comment"]?.asString.orEmpty())
        addProperty("is_rating", event.int("is_rating") ?: 0)
        addProperty("points", event.int("points") ?: 0)
        addProperty("max_points", event.int("max_points") ?: 0)
        addProperty("trainer_name", event["trainer_name"]?.asString.orEmpty())
        addProperty("trainer_organization", event["trainer_organization"]?.asString.orEmpty())
        addProperty("description", event["description"]?.asString.orEmpty())
        addProperty("schedule", event["schedule"]?.asString.orEmpty())
        event.getAsJsonObject("materials")?.let { materials ->
            add("materials", JsonObject().apply {
                val pdf = materials.getAsJsonObject("pdf")
                add("pdf", JsonObject().apply {
                    addProperty("url", server.baseUrl.removeSuffix("/") + pdf["url"].asString)
                    addProperty("size", pdf["size"].asLong)
                })
            })
        }
        add("custom_settings", event.getAsJsonObject("custom_settings") ?: JsonObject())
        addProperty("is_new", event.int("is_new") ?: 0)
        addProperty("is_favorite", if (server.core.isFavorite(user, "event", event.id)) 1 else 0)
        addProperty("day_count", days.size)
        addProperty("next_date", nextDay?.let { start(it) } ?: 0)
        addProperty("next_day_number", nextDay?.let { days.indexOf(it) + 1 } ?: 0)
        addProperty("has_multiple_sessions", if (sessions.size > 1) 1 else 0)
        addProperty("is_limit_reached", if (sessions.isNotEmpty() && sessions.all { it.int("is_limit_reached") == 1 }) 1 else 0)
    }

    private fun dayDto(day: JsonObject) = JsonObject().apply {
        addProperty("id", day.id)
        addProperty("type", day.int("type") ?: 0)
        addProperty("start_date", start(day))
        addProperty("end_date", end(day))
        addProperty("address", day["address"]?.asString.orEmpty())
        addProperty("url", day["url"]?.asString ?: day.getAsJsonObject("zoom")?.get("url")?.asString.orEmpty())
        addProperty("is_host", 0)
    }

    private fun registrationClosed(item: JsonObject): Boolean {
        val end = item.int("register_end_date") ?: 0
        return end in 1 until System.currentTimeMillis() / 1000 || item.int("is_limit_reached") == 1
    }

    private fun sessionsOf(event: JsonObject): List<JsonObject> = event.getAsJsonArray("sessions")?.map { it.asJsonObject }.orEmpty()

    private fun daysOf(session: JsonObject): List<JsonObject> = session.getAsJsonArray("days")?.map { it.asJsonObject }.orEmpty()

    private fun start(day: JsonObject): Int = (startedAt + (day.int("start_offset_hours") ?: 0) * 3600L).toInt()

    private fun end(day: JsonObject): Int = start(day) + (day.int("duration_hours") ?: 1) * 3600

    private val JsonObject.id: Int get() = this["id"].asInt

    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total_count", total)
            addProperty("pages_count", maxOf(1, (total + perPage - 1) / perPage))
            addProperty("current_page", page)
            addProperty("per_page", perPage)
        })
    }

    companion object {
        const val AVAILABLE = 0
        const val REQUESTED = 1
        const val CONFIRMED = 2
        const val NOT_FOUND = 4300
        const val ALREADY_JOINED = 4301
        const val REGISTRATION_CLOSED = 4302
        const val CHOOSE_SESSION = 4303
        const val NOT_JOINED = 4304
        const val NOT_ONLINE = 4305
    }
}
