/*
 * Stand-in for the chat vendor's server (Carrot quest / Dashly: REST and WebSocket), for tests on
 * loopback. It checks the app's key and id and the user's token, keeps users' properties,
 * conversations and messages in memory, pages messages by "after", and pushes socket events
 * (an operator's reply, a removed message) to the user's connected WebSocket.
 */
package chatvendor

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class ChatVendorServer(
    val apiKey: String = "api-key",
    val appId: String = "app-id",
    val userAuthKey: String = "auth-key",
) : Dispatcher() {

    class Part(
        val id: String, val conversation: String, val body: String, val fromId: String, val admin: Boolean,
        val randomId: String?, val created: Long, val file: Pair<String, Long>?,
    )

    class Conversation(val id: String, val userId: String, val parts: MutableList<Part> = mutableListOf()) {
        var unread = 0
    }

    private val server = MockWebServer().also { it.dispatcher = this; it.start() }
    private val tokens = HashMap<String, String>()
    private var ids = 0
    private var tag = 0
    val properties = HashMap<String, MutableMap<String, String>>()
    val conversations = LinkedHashMap<String, Conversation>()
    val sockets = HashMap<String, WebSocket>()
    /** The query of each socket connection, in order. */
    val socketQueries = mutableListOf<String>()
    var pageSize = 20

    /** The next this-many replies of the user answer 500. */
    var failReplies = 0

    val url: String get() = server.url("/v1/").toString()

    fun close() {
        synchronized(this) { sockets.values.forEach { it.close(1000, null) } }
        server.shutdown()
    }

    @Synchronized
    fun conversation(userId: String, body: String, admin: Boolean = false): Conversation {
        val conversation = Conversation(nextId("c"), userId)
        conversations[conversation.id] = conversation
        addPart(conversation, body, admin, null, null)
        return conversation
    }

    /** An operator's reply: stored, counted unread and pushed to the user's socket. */
    @Synchronized
    fun adminReply(conversationId: String, body: String): Part {
        val conversation = conversations.getValue(conversationId)
        val part = addPart(conversation, body, true, null, null)
        push(conversation.userId, "conversation_reply", part.json())
        return part
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.getHeader("X-Api-Key") != apiKey || request.getHeader("X-App-Id") != appId) {
            if (request.path?.startsWith("/v1/ws") != true) return error(401, "bad api key")
        }
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/v1/").split("/")
        val method = request.method.orEmpty()
        if (path == listOf("auth") && method == "POST") return auth(form(request))
        if (path == listOf("ws")) {
            socketQueries += url.query.orEmpty()
            val user = tokens[url.queryParameter("token")]
            if (url.queryParameter("app_id") != appId || user == null || user != url.queryParameter("user_id")) {
                return error(401, "bad socket token")
            }
            return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    synchronized(this@ChatVendorServer) { sockets[user] = webSocket }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                    synchronized(this@ChatVendorServer) { sockets.values.remove(webSocket) }
                }
            })
        }
        val user = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]
            ?: return error(401, "bad token")
        return when {
            path[0] == "users" && path[1] != user -> error(403, "not this user")
            path.size == 3 && path[2] == "props" && method == "POST" -> {
                val props = JsonParser.parseString(form(request)["props"]).asJsonArray
                val stored = properties.getOrPut(user) { mutableMapOf() }
                props.map { it.asJsonObject }.forEach { stored[it["key"].asString] = it["value"].asString }
                ok(JsonObject())
            }
            path.size == 3 && path[2] == "conversations" && method == "GET" ->
                ok(JsonArray().apply {
                    conversations.values.filter { it.userId == user }.reversed().forEach { add(it.json()) }
                })
            path.size == 3 && path[2] == "conversations" && method == "POST" -> {
                val conversation = Conversation(nextId("c"), user)
                conversations[conversation.id] = conversation
                val file = file(request)
                addPart(conversation, file?.let { "" } ?: form(request).getValue("body"), false, null, file)
                ok(JsonObject().apply { addProperty("conversation_id", conversation.id) })
            }
            path[0] != "conversations" -> error(404, "no such call")
            else -> {
                val conversation = conversations[path[1]]?.takeIf { it.userId == user }
                    ?: return error(404, "no conversation ${path[1]}")
                conversationCall(conversation, path.drop(2), method, request)
            }
        }
    }

    private fun conversationCall(conversation: Conversation, path: List<String>, method: String, request: RecordedRequest) =
        when {
            path.isEmpty() && method == "GET" -> ok(conversation.json())
            path == listOf("parts") && method == "GET" -> {
                val parts = conversation.parts
                val end = request.requestUrl!!.queryParameter("after")
                    ?.let { after -> parts.indexOfFirst { it.id == after } } ?: parts.size
                val start = maxOf(0, end - pageSize)
                val page = JsonArray().apply { parts.subList(start, maxOf(start, end)).forEach { add(it.json()) } }
                ok(page, if (start > 0) parts[start].id else null)
            }
            path == listOf("reply") && method == "POST" -> when {
                failReplies > 0 -> { failReplies--; error(500, "server error") }
                else -> {
                    val file = file(request)
                    val form = if (file == null) form(request) else emptyMap()
                    val part = addPart(conversation, form["body"] ?: "", false, form["random_id"], file)
                    if (file == null) ok(part.json())
                    else ok(JsonObject().apply { add("attachment", part.json()["attachments"].asJsonArray[0]) })
                }
            }
            path == listOf("markread") && method == "POST" -> { conversation.unread = 0; ok(JsonObject()) }
            path.size == 2 && path[0] == "parts" && method == "DELETE" -> {
                if (conversation.parts.removeIf { it.id == path[1] }) {
                    push(conversation.userId, "conversation_part_removed", JsonObject().apply {
                        addProperty("id", path[1]); addProperty("conversation", conversation.id)
                    })
                    ok(JsonObject())
                } else error(404, "no message ${path[1]}")
            }
            else -> error(404, "no such call")
        }

    private fun auth(form: Map<String, String>): MockResponse {
        if (form["app_id"] != appId) return error(401, "bad app id")
        val userId = form["user_id"]
        if (userId != null && form["user_hash"] != hmac(userId)) return error(403, "bad user hash")
        val id = userId ?: nextId("anon")
        val token = UUID.randomUUID().toString()
        tokens[token] = id
        return ok(JsonObject().apply { addProperty("id", id); addProperty("token", token) })
    }

    private fun addPart(conversation: Conversation, body: String, admin: Boolean, randomId: String?, file: Pair<String, Long>?): Part {
        val part = Part(nextId("m"), conversation.id, body, if (admin) "admin" else conversation.userId, admin,
            randomId, System.currentTimeMillis() / 1000 + ids, file)
        conversation.parts += part
        if (admin) conversation.unread++
        return part
    }

    private fun push(userId: String, event: String, data: JsonElement) {
        sockets[userId]?.send(JsonObject().apply {
            addProperty("event", event)
            add("data", data)
            addProperty("tag", (++tag).toString())
            addProperty("time", (System.currentTimeMillis() / 1000).toString())
        }.toString())
    }

    private fun Part.json() = JsonObject().apply {
        addProperty("id", id)
        addProperty("random_id", randomId)
        addProperty("conversation", conversation)
        addProperty("body", body)
        addProperty("created", created.toString())
        addProperty("type", if (admin) "reply_admin" else "reply_user")
        addProperty("direction", if (admin) "a2u" else "u2a")
        add("from", JsonObject().apply { addProperty("id", fromId); addProperty("type", if (admin) "admin" else "user") })
        add("attachments", JsonArray().apply {
            file?.let { (name, size) ->
                add(JsonObject().apply {
                    addProperty("url", server.url("/files/$id/$name").toString())
                    addProperty("filename", name)
                    addProperty("size", size)
                })
            }
        })
    }

    private fun Conversation.json() = JsonObject().apply {
        addProperty("id", id)
        addProperty("unread_parts_count", unread)
        addProperty("parts_count", parts.size)
        addProperty("last_update", parts.lastOrNull()?.created?.toString())
        parts.lastOrNull()?.let { add("part_last", it.json()) }
    }

    private fun nextId(prefix: String) = prefix + (++ids)

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.clone().readUtf8().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    /** The "file" part of a multipart request: its name and size. */
    private fun file(request: RecordedRequest): Pair<String, Long>? {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() }
            ?: return null
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: return null
                val disposition = part.headers["Content-Disposition"].orEmpty()
                if ("name=\"file\"" in disposition) {
                    return disposition.substringAfter("filename=\"").substringBefore("\"") to part.body.readByteArray().size.toLong()
                }
            }
        }
    }

    private fun hmac(value: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(userAuthKey.toByteArray(), "HmacSHA256"))
        return mac.doFinal(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun ok(data: JsonElement, nextAfter: String? = null) = answer(200, null, data, nextAfter)

    private fun error(status: Int, message: String) = answer(status, message, null, null)

    private fun answer(status: Int, error: String?, data: JsonElement?, nextAfter: String?) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(
            JsonObject().apply {
                add("meta", JsonObject().apply {
                    addProperty("status", status)
                    addProperty("error", error)
                    addProperty("next_after", nextAfter)
                })
                add("data", data)
            }.toString()
        )
}
