/*
 * Stand-in for the core part of the app's backend (see StandInServer): company settings, modules
 * and branding, token refresh, the company access code, the user's favorites and the one-time
 * external token; the users, whose names the other areas give. Its state comes from data/core.json
 * and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

class CoreArea(private val server: StandInServer) : StandInServer.Area {

    class User(val id: Int, val companyId: Int, val name: String, var accessCodeRequired: Boolean) {
        var attemptsLeft = 0
        var lockedUntil = 0L
    }

    private val data = server.data("core")
    val companies: Map<Int, JsonObject> = data.getAsJsonArray("companies").map { it.asJsonObject }.associateBy { it["id"].asInt }
    val users: MutableMap<Int, User> = data.getAsJsonArray("users").map { it.asJsonObject }.associateTo(HashMap()) {
        val user = User(it["id"].asInt, it["company_id"].asInt, it["name"].asString, it["access_code_required"]?.asBoolean ?: false)
        user.attemptsLeft = attempts(user)
        user.id to user
    }

    /** How the other areas name a user in what they build (a post, a comment, a participant). */
    fun name(id: Int): String = users[id]?.name ?: "User $id"

    /** That name as a card splits it: the first word, then the rest. */
    fun firstName(id: Int): String = name(id).substringBefore(' ')
    fun lastName(id: Int): String = name(id).substringAfter(' ')

    /** What can be made a favorite: entity_type + entity_id and what the list shows of it. */
    private val catalog: List<JsonObject> = data.getAsJsonArray("catalog").map { it.asJsonObject }

    /** Whether the user's favorites hold the item of that type and id (an area's is_favorite). */
    fun isFavorite(user: Int, type: String, id: Int): Boolean =
        favorites[user].orEmpty().any { it["entity_type"].asString == type && it["entity_id"].asInt == id }

    /** Each user's favorites, newest first, as the list answers them. */
    val favorites: MutableMap<Int, MutableList<JsonObject>> = HashMap<Int, MutableList<JsonObject>>().also { map ->
        data.getAsJsonObject("favorites").entrySet().forEach { (userId, items) ->
            map[userId.toInt()] = items.asJsonArray.map { favorite(it.asJsonObject, null) }.toMutableList()
        }
    }

    /** The external tokens handed out, in order. */
    val externalTokens = mutableListOf<String>()

    init {
        data.getAsJsonArray("sessions").map { it.asJsonObject }.forEach {
            server.sessions.put(it["user_id"].asInt, it["access_token"].asString, it["refresh_token"].asString)
        }
    }

    override fun gate(call: ApiCall): MockResponse? {
        val user = users[call.user] ?: return null
        if (!user.accessCodeRequired || call.path in OPEN_PATHS || call.path == "access-code") return null
        return call.fail(ACCESS_CODE_NEEDED, "Access code required", accessLog(user))
    }

    override fun handle(call: ApiCall): MockResponse? = when {
        call.isCall("POST", "settings") -> settings(call)
        call.isCall("GET", "branding") -> branding(call)
        call.isCall("POST", "auth/refresh") -> refresh(call)
        call.isCall("GET", "modules") -> signedIn(call) { user ->
            call.ok(company(user.companyId)?.getAsJsonArray("modules") ?: JsonArray())
        }
        call.isCall("POST", "access-code") -> signedIn(call) { user -> accessCode(call, user) }
        call.isCall("GET", "favorites") -> signedIn(call) { user ->
            val type = call.query("type")
            val items = favorites[user.id].orEmpty().filter { type == null || it["entity_type"].asString == type }
            call.ok(JsonObject().apply { add("items", JsonArray().apply { items.forEach { add(it) } }) })
        }
        call.isCall("POST", "favorites/update") -> signedIn(call) { user -> updateFavorites(call, user) }
        call.isCall("GET", "external-token") -> signedIn(call) {
            val token = UUID.randomUUID().toString()
            externalTokens += token
            call.ok(JsonObject().apply { addProperty("token", token) })
        }
        else -> null
    }

    private fun signedIn(call: ApiCall, answer: (User) -> MockResponse): MockResponse =
        users[call.user]?.let(answer) ?: call.unauthorized()

    private fun company(id: Int): JsonObject? = companies[id]

    /** Body {"company_id"}; without one, the signed-in user's company. */
    private fun settings(call: ApiCall): MockResponse {
        val id = call.body["company_id"]?.takeIf { !it.isJsonNull }?.asInt ?: users[call.user]?.companyId
        val company = id?.let(::company) ?: return call.fail(NOT_FOUND, "Company not found")
        return call.ok(company.getAsJsonObject("settings"))
    }

    private fun branding(call: ApiCall): MockResponse {
        val domain = call.query("domain") ?: return call.fail(BAD_REQUEST, "domain is required")
        val company = companies.values.firstOrNull {
            it.getAsJsonObject("settings").getAsJsonObject("branding")?.get("domain")?.asString.equals(domain, ignoreCase = true)
        } ?: return call.fail(NOT_FOUND, "Domain not found")
        return call.ok(company.getAsJsonObject("settings").getAsJsonObject("branding"))
    }

    /** Body {"refresh_token"}; the old pair stops working. */
    private fun refresh(call: ApiCall): MockResponse {
        val refreshToken = call.body["refresh_token"]?.takeIf { !it.isJsonNull }?.asString
        val tokens = refreshToken?.let { server.sessions.refresh(it) }
            ?: return call.fail(401, "Invalid refresh token", status = 401)
        return call.ok(JsonObject().apply {
            addProperty("access_token", tokens.accessToken)
            addProperty("refresh_token", tokens.refreshToken)
        })
    }

    /**
     * Body {"code"}. The right code answers 1 and lifts the requirement; a wrong one costs an
     * attempt (4010, with the attempts left); the last one locks input for the company's lock time
     * (4011, with the seconds left).
     */
    private fun accessCode(call: ApiCall, user: User): MockResponse {
        val now = System.currentTimeMillis()
        if (user.lockedUntil > now) return call.fail(ACCESS_CODE_LOCKED, "Too many attempts", accessLog(user))
        if (user.lockedUntil != 0L) {
            user.lockedUntil = 0L
            user.attemptsLeft = attempts(user)
        }
        val company = company(user.companyId)
        if (call.body["code"]?.takeIf { !it.isJsonNull }?.asString == company?.get("access_code")?.asString) {
            user.accessCodeRequired = false
            user.attemptsLeft = attempts(user)
            return call.ok(1)
        }
        user.attemptsLeft--
        if (user.attemptsLeft > 0) return call.fail(ACCESS_CODE_WRONG, "Wrong access code", accessLog(user))
        user.lockedUntil = now + (company?.get("access_code_lock_seconds")?.asLong ?: 300L) * 1000
        return call.fail(ACCESS_CODE_LOCKED, "Too many attempts", accessLog(user))
    }

    private fun attempts(user: User) = company(user.companyId)?.get("access_code_attempts")?.asInt ?: 3

    private fun accessLog(user: User) = JsonObject().apply {
        addProperty("attempts", if (user.lockedUntil > System.currentTimeMillis()) 0 else user.attemptsLeft)
        addProperty("expires_in", ((user.lockedUntil - System.currentTimeMillis()).coerceAtLeast(0) / 1000).toInt())
    }

    /**
     * Body {"type", "items": [{"id", "is_favorite": 0|1, "created_at"}], "context"?: {"entity_id",
     * "entity_type"}}: 1 adds the item (once), 0 removes it.
     */
    private fun updateFavorites(call: ApiCall, user: User): MockResponse {
        val type = call.body["type"]?.takeIf { !it.isJsonNull }?.asString
            ?: return call.fail(BAD_REQUEST, "type is required")
        val items = call.body.getAsJsonArray("items") ?: return call.fail(BAD_REQUEST, "items are required")
        val context = call.body.getAsJsonObject("context")
        val list = favorites.getOrPut(user.id) { mutableListOf() }
        items.map { it.asJsonObject }.forEach { item ->
            val id = item["id"].asInt
            list.removeIf { it["entity_type"].asString == type && it["entity_id"].asInt == id }
            if (item["is_favorite"]?.asInt == 1) {
                val favorite = JsonObject().apply {
                    addProperty("entity_type", type)
                    addProperty("entity_id", id)
                    addProperty("created_at", item["created_at"]?.takeIf { !it.isJsonNull }?.asInt
                        ?: (System.currentTimeMillis() / 1000).toInt())
                }
                list.add(0, favorite(favorite, context))
            }
        }
        return call.ok(JsonObject())
    }

    /** A favorite as the list shows it: what the catalog knows of the item (a colleague by their user name), plus when and where. */
    private fun favorite(item: JsonObject, context: JsonObject?): JsonObject {
        val type = item["entity_type"].asString
        val id = item["entity_id"].asInt
        val entry = catalog.firstOrNull { it["entity_type"].asString == type && it["entity_id"].asInt == id }
        return (entry?.deepCopy() ?: JsonObject().apply {
            addProperty("entity_type", type)
            addProperty("entity_id", id)
        }).apply {
            addProperty("created_at", item["created_at"].asInt)
            entry?.get("chief_id")?.let { addProperty("chief_name", name(it.asInt)) }
            if (type == "team") addProperty("name", name(id))
            context?.let {
                add("context", JsonObject().apply {
                    add("entity_id", it["entity_id"])
                    add("entity_name", it["entity_type"])
                })
            }
        }
    }

    companion object {
        const val BAD_REQUEST = 400
        const val NOT_FOUND = 404
        const val ACCESS_CODE_NEEDED = 4009
        const val ACCESS_CODE_WRONG = 4010
        const val ACCESS_CODE_LOCKED = 4011

        /** Calls a user who still owes the access code may make. */
        val OPEN_PATHS = setOf("settings", "branding", "auth/refresh")
    }
}
