/*
 * Stand-in for the services part of the app's backend (see StandInServer): the newest build of the
 * app (update check), the devices' push tokens, the reminder settings, reports on user content
 * and the user's last activity. Its state comes from data/services.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class ServicesArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("services")
    /** The newest builds, per company and kind of build. */
    val builds: MutableList<JsonObject> = data.getAsJsonArray("builds").map { it.asJsonObject }.toMutableList()
    private val reminders: JsonObject = data.getAsJsonObject("reminders")

    /** The push tokens registered, in order: each body the app sent, with the user's id. */
    val pushTokens: MutableList<JsonObject> = data.getAsJsonArray("push_tokens").map { it.asJsonObject }.toMutableList()

    /** The reports sent on user content, in order, with the reporting user's id. */
    val complaints: MutableList<JsonObject> = data.getAsJsonArray("complaints").map { it.asJsonObject }.toMutableList()

    /** Each user's last reported activity time. */
    val lastActive = HashMap<Int, Long>()

    /** The material files offered for download, by name. */
    val files: Map<String, JsonObject> = data.getAsJsonArray("files").associate { it.asJsonObject["name"].asString to it.asJsonObject }

    override fun handle(call: ApiCall): MockResponse? = when {
        call.isCall("POST", "check-version") -> checkVersion(call)
        call.isCall("POST", "push/token") -> signedIn(call) { user -> pushToken(call, user) }
        call.isCall("GET", "notifications/reminders") -> signedIn(call) { user ->
            val config = reminders.getAsJsonArray(user.companyId.toString()) ?: JsonArray()
            call.ok(JsonObject().apply { add("config", config) })
        }
        call.isCall("POST", "complaints") -> signedIn(call) { user -> addComplaint(call, user) }
        call.isCall("GET", "complaints") -> signedIn(call) { user -> complaintsOf(call, user) }
        call.isCall("POST", "user/activity") -> signedIn(call) { user ->
            val time = call.body["last_active"]?.asLong ?: return@signedIn call.fail(422, "last_active is required")
            lastActive[user.id] = time
            call.ok(1)
        }
        call.method == "GET" && call.segments.size == 2 && call.segments[0] == "files" -> file(call, call.segments[1])
        else -> null
    }

    /**
     * The bytes of a material file (GET files/{name}, as links to files need no sign-in); a file
     * with a speed limit comes at that speed.
     */
    private fun file(call: ApiCall, name: String): MockResponse {
        val file = files[name] ?: return call.fail(404, "No such file", status = 404)
        val size = file["size"].asInt
        val bytes = ByteArray(size) { (it % 251).toByte() }
        val response = MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/octet-stream")
            .setBody(Buffer().write(bytes))
        file["bytes_per_second"]?.asLong?.let { response.throttleBody(it / 10, 100, TimeUnit.MILLISECONDS) }
        return response
    }

    /** The url of a material file on this server. */
    fun fileUrl(name: String): String = server.baseUrl + "files/" + name

    private fun signedIn(call: ApiCall, answer: (CoreArea.User) -> MockResponse): MockResponse =
        server.core.users[call.user]?.let(answer) ?: call.unauthorized()

    /** Body {os, company_id, is_market, is_united_build}: the newest build of that kind, or an error. */
    private fun checkVersion(call: ApiCall): MockResponse {
        val body = call.body
        if (body["os"]?.asString != "android") return call.fail(422, "Unsupported os")
        val companyId = body["company_id"]?.asInt ?: return call.fail(422, "company_id is required")
        val isMarket = body["is_market"]?.asInt ?: 1
        val isUnited = body["is_united_build"]?.asInt ?: 0
        val build = builds.firstOrNull {
            it["company_id"].asInt == companyId && it["is_market"].asInt == isMarket && it["is_united_build"].asInt == isUnited
        } ?: return call.fail(404, "No build for this company")
        return call.ok(JsonObject().apply {
            listOf("version", "url", "filesize", "description", "image").forEach { add(it, build[it]) }
        })
    }

    /** Body {app_id, token, service, os, version}; a token sent again replaces the earlier entry. */
    private fun pushToken(call: ApiCall, user: CoreArea.User): MockResponse {
        val body = call.body
        val missing = listOf("app_id", "token", "service", "os", "version").filter { body[it]?.asString.isNullOrEmpty() }
        if (missing.isNotEmpty()) return call.fail(422, "Missing: ${missing.joinToString()}")
        pushTokens.removeIf { it["token"].asString == body["token"].asString }
        pushTokens += body.deepCopy().apply { addProperty("user_id", user.id) }
        return call.ok(1)
    }

    /** Body {entity_type, entity_id, comment_type, comment_id, reason_value, reason_text}. */
    private fun addComplaint(call: ApiCall, user: CoreArea.User): MockResponse {
        val body = call.body
        if (body["entity_type"]?.asString.isNullOrEmpty() || body["entity_id"] == null || body["comment_id"] == null) {
            return call.fail(422, "entity_type, entity_id and comment_id are required")
        }
        if (body["reason_value"]?.asString.isNullOrEmpty() && body["reason_text"]?.asString.isNullOrEmpty()) {
            return call.fail(422, "A reason is required")
        }
        complaints += body.deepCopy().apply { addProperty("user_id", user.id) }
        return call.ok(1)
    }

    /** Query type, type_id: the user's reports on that item's content. */
    private fun complaintsOf(call: ApiCall, user: CoreArea.User): MockResponse {
        val type = call.query("type")
        val typeId = call.query("type_id")?.toIntOrNull()
        val list = complaints.filter {
            it["user_id"].asInt == user.id && it["entity_type"].asString == type && it["entity_id"].asInt == typeId
        }.map {
            JsonObject().apply {
                add("message_id", it["comment_id"])
                add("message_type", it["comment_type"])
            }
        }
        return call.ok(JsonArray().apply { list.forEach { add(it) } })
    }
}
