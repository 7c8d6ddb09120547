/*
 * Stand-in for the app's backend, for tests on loopback (127.0.0.1). It serves the base path
 * "/v<service_version>/" (the app's base URL is R.string.url + "/v" + R.string.service_version +
 * "/"), answers in the app's envelope {"success": ..., "error": {"code", "message", "log"}}, checks
 * the Bearer access token, and hands each call to the area handlers (one file and one data file
 * under data/ per area), whose state is kept in memory.
 */
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.Base64
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StandInServer(
    /** Where the areas' data files are; tests run from the project's root. */
    val dataDir: File = File(System.getProperty("stand-in.data") ?: "stubs/server/data"),
    val serviceVersion: String = "1",
) : Dispatcher() {

    /** One area of the backend: answers its own paths, null for any other. */
    interface Area {
        fun handle(call: ApiCall): MockResponse?

        /** An answer that stops a signed-in call of any area before it is handled (e.g. 4009). */
        fun gate(call: ApiCall): MockResponse? = null
    }

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val sessions = Sessions()
    private val server = MockWebServer()
    private val areas = mutableListOf<Area>()

    /** Every call the app made, in order: "METHOD path" (path after the base path). */
    val calls: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    val core = CoreArea(this).also { areas += it }
    val profile = ProfileArea(this).also { areas += it }
    val messages = MessagesArea(this).also { areas += it }
    val myTeam = MyTeamArea(this).also { areas += it }
    val evaluations = EvaluationsArea(this).also { areas += it }
    val rating = RatingArea(this).also { areas += it }
    val results = ResultsArea(this).also { areas += it }
    val discover = DiscoverArea(this).also { areas += it }
    val tasks = TasksArea(this).also { areas += it }
    val shell = ShellArea(this).also { areas += it }
    val info = InfoArea(this).also { areas += it }
    val learning = LearningArea(this).also { areas += it }
    val giftStore = GiftStoreArea(this).also { areas += it }
    val services = ServicesArea(this).also { areas += it }
    val auth = AuthArea(this).also { areas += it }
    val events = EventsArea(this).also { areas += it }
    val orgStructure = OrgStructureArea(this).also { areas += it }
    val isNew = IsNewArea(this).also { areas += it }

    /** The app's base URL: what R.string.url and R.string.service_version must give. */
    val baseUrl: String get() = server.url("/v$serviceVersion/").toString()

    /** The value of R.string.url for this server. */
    val url: String get() = server.url("/").toString().removeSuffix("/")

    /** Starts on loopback, on [port] (0: any free port; the app's own start uses R.string.url's). */
    fun start(port: Int = 0): StandInServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun close() = server.shutdown()

    /** Adds another area's handler; it is asked after the ones added before it. */
    @Synchronized
    fun add(area: Area) {
        areas += area
    }

    /** The data file of one area, e.g. data/core.json. */
    fun data(area: String): JsonObject =
        JsonParser.parseString(File(dataDir, "$area.json").readText()).asJsonObject

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return status(400)
        val base = "/v$serviceVersion/"
        if (!url.encodedPath.startsWith(base)) return status(404)
        val call = ApiCall(this, request, url.encodedPath.removePrefix(base).trimEnd('/'))
        calls += "${call.method} ${call.path}"
        if (call.user != null) {
            areas.firstNotNullOfOrNull { it.gate(call) }?.let { return it }
        }
        return areas.firstNotNullOfOrNull { it.handle(call) } ?: call.fail(404, "No such call: ${call.method} ${call.path}", status = 404)
    }

    private fun status(code: Int) = MockResponse().setResponseCode(code)

    /** Access and refresh tokens of the signed-in users. */
    class Sessions {
        private val access = HashMap<String, Int>()
        private val refresh = HashMap<String, Int>()

        class Tokens(val userId: Int, val accessToken: String, val refreshToken: String)

        @Synchronized
        fun put(userId: Int, accessToken: String, refreshToken: String): Tokens {
            access[accessToken] = userId
            refresh[refreshToken] = userId
            return Tokens(userId, accessToken, refreshToken)
        }

        /** A new pair for a user (after a sign-in). */
        fun issue(userId: Int): Tokens = put(userId, UUID.randomUUID().toString(), UUID.randomUUID().toString())

        @Synchronized
        fun user(accessToken: String?): Int? = accessToken?.let { access[it] }

        /** Swaps a refresh token for a new pair; the old pair stops working. Null for an unknown token. */
        @Synchronized
        fun refresh(refreshToken: String): Tokens? {
            val userId = refresh.remove(refreshToken) ?: return null
            access.entries.removeIf { it.value == userId }
            return issue(userId)
        }

        /** The access token stops working (as when it runs out); its refresh token still works. */
        @Synchronized
        fun expire(accessToken: String) {
            access.remove(accessToken)
        }

        /** Sign-out: all of the user's tokens stop working. */
        @Synchronized
        fun revoke(userId: Int) {
            access.entries.removeIf { it.value == userId }
            refresh.entries.removeIf { it.value == userId }
        }
    }
}

/** One call of the app: its method, its path after the base path, its query, body and user. */
class ApiCall(val server: StandInServer, val request: RecordedRequest, val path: String) {

    val method: String = request.method.orEmpty()

    val segments: List<String> = path.split("/")

    /** The signed-in user of the Bearer access token, or null. */
    val user: Int? = server.sessions.user(request.getHeader("Authorization")?.removePrefix("Bearer "))

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    /** The JSON body (an empty object when there is none or it is not JSON). */
    val body: JsonObject by lazy {
        val text = request.body.clone().readUtf8()
        runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject()
    }

    fun isCall(method: String, path: String) = this.method == method && this.path == path

    fun ok(data: Any?): MockResponse = answer(200, JsonObject().apply {
        add("success", toJson(data) ?: JsonObject())
        add("error", JsonNull.INSTANCE)
    })

    /**
     * One page of [list] from the query's "offset", [limit] rows long, each made by [row]:
     * {[key]: [...], "meta": {"pagination": {"offset", "limit", "total_count"}}}.
     */
    fun <T> offsetPage(key: String, list: List<T>, limit: Int, row: (T) -> JsonElement): MockResponse {
        val offset = query("offset")?.toIntOrNull() ?: 0
        return ok(JsonObject().apply {
            add(key, JsonArray().apply { list.drop(offset).take(limit).forEach { add(row(it)) } })
            add("meta", JsonObject().apply {
                add("pagination", JsonObject().apply {
                    addProperty("offset", offset); addProperty("limit", limit); addProperty("total_count", list.size)
                })
            })
        })
    }

    /** A file of the data's images, when [known]: one grey pixel (links to files need no sign-in); else 404. */
    fun image(known: Boolean): MockResponse = if (known) {
        MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==")))
    } else fail(404, "No such file", status = 404)

    /** An error in the envelope; the app reads it from a 200 answer unless [status] says otherwise. */
    fun fail(code: Int, message: String, log: Any? = null, status: Int = 200): MockResponse = answer(status, JsonObject().apply {
        add("success", JsonNull.INSTANCE)
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("log", toJson(log) ?: JsonNull.INSTANCE)
        })
    })

    /** No valid access token: a plain 401, which makes the app refresh its tokens. */
    fun unauthorized(): MockResponse = fail(401, "Unauthorized", status = 401)

    private fun toJson(data: Any?): JsonElement? = when (data) {
        null -> null
        is JsonElement -> data
        else -> server.gson.toJsonTree(data)
    }

    private fun answer(status: Int, json: JsonObject) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(server.gson.toJson(json))
}
