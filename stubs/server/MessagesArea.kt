/*
 * Stand-in for the messages part of the app's backend (see StandInServer): the company messages
 * (admin channel: tag filter, pages, each user's read marks and likes, comments paged by offset,
 * blocking messages: sent to users, listed in the "block" scope until each user unblocks them, and
 * told at sign-in), contact-us feedback (recorded), and the news feed (pages,
 * posts written, edited and removed by their author, survey votes, likes, watched marks, comments
 * paged by page, uploads). Its state comes from data/messages.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse

class MessagesArea(private val server: StandInServer) : StandInServer.Area {

    class Comment(val id: Int, val userId: Int, val text: String, val time: Long, val parentId: Int?, val readBy: MutableSet<Int>)

    class Post(val id: Int, val ownerId: Int, val ownerName: String, val createdAt: Long, var body: JsonObject, val views: Int, val likes: Int) {
        var editedAt = 0L
        val likedBy = mutableSetOf<Int>()
        val watchedBy = mutableSetOf<Int>()
        /** Each user's chosen answer ids. */
        val votes = mutableMapOf<Int, List<Int>>()
        val comments = mutableListOf<Comment>()
    }

    class Feedback(val userId: Int, val subject: String, val body: String, val info: String)

    private val data = server.data("messages")
    val tags: List<JsonObject> = data.getAsJsonArray("tags").map { it.asJsonObject }
    val messages: Map<Int, JsonObject> = data.getAsJsonArray("messages").map { it.asJsonObject }.associateBy { it["id"].asInt }
    /** Per message: who read it, who liked it, who unblocked it, its comments. */
    val readBy: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    val likedBy: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    val unblockedBy: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    /** Per blocking message (`"blocking": 1`): the users it was sent to ([block]; at first its `"blocking_users"`). */
    val blockedUsers: Map<Int, MutableSet<Int>> = messages.filterValues { it["blocking"]?.asInt == 1 }
        .mapValues { (_, m) -> (m.getAsJsonArray("blocking_users") ?: JsonArray()).map { it.asInt }.toMutableSet() }
    val comments: Map<Int, MutableList<Comment>> = messages.mapValues { (_, m) ->
        (m.getAsJsonArray("comments") ?: JsonArray()).map { it.asJsonObject }.map {
            Comment(it["id"].asInt, it["user_id"].asInt, it["text"].asString, it["send_time"].asLong, null, mutableSetOf())
        }.toMutableList()
    }
    val feedback = mutableListOf<Feedback>()
    val posts: MutableMap<Int, Post> = data.getAsJsonArray("news").map { it.asJsonObject }.associate {
        val owner = it.getAsJsonObject("owner")
        it["id"].asInt to Post(it["id"].asInt, owner["id"].asInt, server.core.name(owner["id"].asInt), it["created_at"].asLong,
            it.getAsJsonObject("body"), it["views"].asInt, it["likes"].asInt).apply {
            (it.getAsJsonArray("comments") ?: JsonArray()).map { c -> c.asJsonObject }.forEach { c ->
                comments += Comment(c["id"].asInt, c["user_id"].asInt, c["text"].asString, c["created_at"].asLong, null, mutableSetOf())
            }
        }
    }.toMutableMap()
    val uploads = mutableListOf<String>()
    private var nextId = 5000

    override fun handle(call: ApiCall): MockResponse? {
        val s = call.segments
        if (s.firstOrNull() !in setOf("messages", "feedback", "news")) return null
        val user = call.user ?: return call.unauthorized()
        return when (s[0]) {
            "feedback" -> if (call.method == "POST") feedback(call, user) else null
            "messages" -> messages(call, user, s)
            else -> news(call, user, s)
        }
    }

    // ---- contact us

    private fun feedback(call: ApiCall, user: Int): MockResponse {
        val subject = call.body["subject"]?.asString.orEmpty()
        val body = call.body["body"]?.asString.orEmpty()
        if (subject.isBlank() || body.isBlank()) return call.fail(422, "Subject and text are required")
        feedback += Feedback(user, subject, body, call.body["info"]?.asString.orEmpty())
        return call.ok(1)
    }

    // ---- admin channel

    private fun messages(call: ApiCall, user: Int, s: List<String>): MockResponse? {
        return when {
        call.isCall("GET", "messages") && call.query("scope") == "block" ->
            call.ok(JsonArray().apply { blockingFor(user).forEach { add(blocking(it, user)) } })
        call.isCall("GET", "messages") -> call.ok(page(user, visible(user), 1, messages.size))
        call.isCall("POST", "messages") -> {
            val tagIds = call.body.getAsJsonArray("tags")?.map { it.asInt }.orEmpty()
            val list = visible(user).filter { m -> tagIds.isEmpty() || m.getAsJsonArray("tags").any { it.asInt in tagIds } }
            call.ok(page(user, list, call.query("page")?.toIntOrNull() ?: 1, PAGE))
        }
        call.isCall("POST", "messages/is-new") -> {
            messages.keys.forEach { readBy.getOrPut(it) { mutableSetOf() } += user }
            call.ok(1)
        }
        else -> {
            val id = s.getOrNull(1)?.toIntOrNull()?.takeIf { it in messages } ?: return call.fail(404, "No such message")
            when {
                call.method == "GET" && s.size == 2 -> call.ok(message(id, user))
                call.method == "POST" && s.size == 3 && s[2] == "like" -> { likedBy.getOrPut(id) { mutableSetOf() } += user; call.ok(message(id, user)) }
                call.method == "POST" && s.size == 3 && s[2] == "unlike" -> { likedBy[id]?.remove(user); call.ok(message(id, user)) }
                call.method == "POST" && s.size == 3 && s[2] == "unblock" -> {
                    unblockedBy.getOrPut(id) { mutableSetOf() } += user
                    readBy.getOrPut(id) { mutableSetOf() } += user
                    call.ok(message(id, user))
                }
                s.size >= 3 && s[2] == "comments" -> messageComments(call, user, id, s)
                else -> null
            }
        }
        }
    }

    /** The company sends blocking message [id] to [users]: they see it before anything else until they unblock it. */
    fun block(id: Int, vararg users: Int) {
        blockedUsers.getValue(id) += users.toList()
        users.forEach { unblockedBy[id]?.remove(it) }
    }

    private fun isBlocked(id: Int, user: Int) = user in blockedUsers[id].orEmpty() && user !in unblockedBy[id].orEmpty()

    /** The blocking messages [user] hasn't unblocked yet, in their order (what the sign-in's has_blocked_messages tells). */
    fun blockingFor(user: Int): List<Int> =
        blockedUsers.keys.filter { isBlocked(it, user) }.sortedBy { messages.getValue(it)["blocking_order"]?.asInt ?: 0 }

    private fun blocking(id: Int, user: Int): JsonObject {
        val m = messages.getValue(id)
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("text", m["text"].asString)
            addProperty("order", m["blocking_order"]?.asInt ?: 0)
            addProperty("is_new", if (user in readBy[id].orEmpty()) 0 else 1)
            addProperty("activated_at", m["send_date"].asLong)
            add("image_wide", m["image"])
            addProperty("is_blocked", 1)
            addProperty("unblock_text", m["unblock_text"]?.asString.orEmpty())
        }
    }

    /** Blocking messages a user hasn't unblocked yet are still listed (they show in the channel too). */
    private fun visible(user: Int): List<JsonObject> = messages.values.sortedByDescending { it["send_date"].asLong }

    private fun page(user: Int, list: List<JsonObject>, page: Int, perPage: Int) = JsonObject().apply {
        val pages = (list.size + perPage - 1) / perPage
        add("messages", JsonArray().apply { list.drop((page - 1) * perPage).take(perPage).forEach { add(message(it["id"].asInt, user)) } })
        add("tags", JsonArray().apply { tags.forEach { add(it) } })
        add("meta", JsonObject().apply {
            add("pagination", JsonObject().apply {
                addProperty("total_count", list.size); addProperty("pages_count", pages)
                addProperty("current_page", page); addProperty("per_page", perPage)
            })
        })
    }

    private fun message(id: Int, user: Int): JsonObject {
        val m = messages.getValue(id)
        val list = comments.getValue(id)
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("text", m["text"].asString)
            addProperty("send_date", m["send_date"].asLong)
            addProperty("is_new", if (user in readBy[id].orEmpty()) 0 else 1)
            addProperty("is_blocked", if (isBlocked(id, user)) 1 else 0)
            m["article"]?.let { add("article", JsonObject().apply { add("text", it) }) }
            add("user", m["user"])
            add("tags", m["tags"])
            add("likes", JsonObject().apply {
                addProperty("count", m["likes"].asInt + likedBy[id].orEmpty().size)
                addProperty("is_liked", if (user in likedBy[id].orEmpty()) 1 else 0)
            })
            if (m["comments_enabled"]?.asInt == 1) add("comments", JsonObject().apply {
                addProperty("count", list.size)
                addProperty("new_count", list.count { user !in it.readBy && it.userId != user })
                addProperty("is_commented", if (list.any { it.userId == user }) 1 else 0)
            })
        }
    }

    private fun messageComments(call: ApiCall, user: Int, id: Int, s: List<String>): MockResponse? {
        val list = comments.getValue(id)
        if (messages.getValue(id)["comments_enabled"]?.asInt != 1) return call.fail(403, "Comments are off")
        return when {
            call.method == "GET" && s.size == 3 -> call.offsetPage("comments", list, PAGE) { comment(it, user, list) }
            call.method == "POST" && s.size == 3 -> {
                val text = call.body["text"]?.asString.orEmpty()
                if (text.isBlank()) return call.fail(422, "Empty comment", mapOf("text" to "The comment is empty"))
                val comment = Comment(nextId++, user, text, System.currentTimeMillis() / 1000, call.body["parent_id"]?.asInt, mutableSetOf(user))
                list += comment
                call.ok(comment.id)
            }
            call.method == "POST" && s.size == 4 && s[3] == "is-new" -> {
                val ids = call.body.getAsJsonArray("comments")?.map { it.asInt }.orEmpty()
                list.filter { it.id in ids }.forEach { it.readBy += user }
                call.ok(1)
            }
            else -> null
        }
    }

    private fun comment(comment: Comment, user: Int, all: List<Comment>) = JsonObject().apply {
        addProperty("id", comment.id)
        addProperty("text", comment.text)
        addProperty("send_time", comment.time)
        addProperty("is_new", if (user in comment.readBy || comment.userId == user) 0 else 1)
        add("user", JsonObject().apply {
            addProperty("id", comment.userId); addProperty("type", "user"); addProperty("name", server.core.name(comment.userId))
        })
        comment.parentId?.let { parentId ->
            val parent = all.firstOrNull { it.id == parentId }
            add("parent_comment", JsonObject().apply {
                addProperty("id", parentId)
                addProperty("username", parent?.let { server.core.name(it.userId) })
                addProperty("type", "user")
                addProperty("text", parent?.text)
            })
        }
    }

    // ---- news feed

    private fun news(call: ApiCall, user: Int, s: List<String>): MockResponse? {
        return when {
        call.isCall("GET", "news") -> {
            val perPage = call.query("per_page")?.toIntOrNull() ?: 20
            val page = call.query("page")?.toIntOrNull() ?: 1
            val list = posts.values.sortedByDescending { it.createdAt }
            call.ok(JsonObject().apply {
                add("news", JsonArray().apply { list.drop((page - 1) * perPage).take(perPage).forEach { add(post(it, user)) } })
                add("meta", meta(list.size, page, perPage))
            })
        }
        call.isCall("POST", "news") -> {
            val body = call.body
            if (isEmptyPost(body)) call.fail(422, "The post is empty")
            else {
                val post = Post(nextId++, user, server.core.name(user), System.currentTimeMillis() / 1000, body, 0, 0)
                posts[post.id] = post
                call.ok(post(post, user))
            }
        }
        call.isCall("POST", "news/watched") -> { arrayBody(call).forEach { posts[it.asInt]?.watchedBy?.add(user) }; call.ok(1) }
        call.isCall("POST", "news/likes") -> {
            arrayBody(call).forEach { id -> posts[id.asInt]?.likedBy?.let { if (!it.add(user)) it.remove(user) } }
            call.ok(1)
        }
        call.method == "POST" && s.size == 3 && s[1] == "upload" -> {
            val url = "${server.url}/files/${nextId++}-${s[2]}"
            uploads += url
            call.ok(JsonObject().apply { addProperty("url", url); addProperty("size", call.request.bodySize) })
        }
        else -> {
            val post = s.getOrNull(1)?.toIntOrNull()?.let { posts[it] } ?: return call.fail(404, "No such post")
            when {
                call.method == "GET" && s.size == 2 -> call.ok(post(post, user))
                call.method == "DELETE" && s.size == 2 ->
                    if (post.ownerId != user) call.fail(403, "Only the author can remove a post")
                    else { posts.remove(post.id); call.ok(1) }
                call.method == "PUT" && s.size == 2 -> when {
                    post.ownerId != user -> call.fail(403, "Only the author can edit a post")
                    isEmptyPost(call.body) -> call.fail(422, "The post is empty")
                    else -> { post.body = call.body; post.editedAt = System.currentTimeMillis() / 1000; call.ok(post(post, user)) }
                }
                call.method == "POST" && s.size == 3 && s[2] == "survey" -> {
                    val answers = arrayBody(call).map { it.asInt }
                    val known = post.body.get("survey")?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("answers")?.map { it.asJsonObject["id"].asInt }.orEmpty()
                    if (answers.isEmpty() || answers.any { it !in known }) call.fail(422, "No such answer")
                    else { post.votes[user] = answers; call.ok(post(post, user)) }
                }
                s.size == 3 && s[2] == "comments" -> postComments(call, user, post)
                else -> null
            }
        }
        }
    }

    private fun arrayBody(call: ApiCall): JsonArray =
        runCatching { JsonParser.parseString(call.request.body.clone().readUtf8()).asJsonArray }.getOrNull() ?: JsonArray()

    private fun isEmptyPost(body: JsonObject): Boolean {
        fun empty(name: String) = body[name]?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0 == 0
        val text = body["text"]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val survey = body["survey"]?.takeIf { it.isJsonObject }?.asJsonObject
        val noSurvey = survey == null || (survey["question"]?.asString.isNullOrEmpty() && (survey.getAsJsonArray("answers")?.size() ?: 0) == 0)
        return text.isBlank() && empty("images") && empty("files") && noSurvey
    }

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        addProperty("total_count", total); addProperty("pages_count", (total + perPage - 1) / perPage)
        addProperty("current_page", page); addProperty("per_page", perPage)
    }

    private fun post(post: Post, user: Int): JsonObject = JsonObject().apply {
        addProperty("id", post.id)
        add("owner", JsonObject().apply { addProperty("id", post.ownerId); addProperty("name", post.ownerName) })
        add("body", body(post, user))
        addProperty("is_new", user !in post.watchedBy && post.ownerId != user)
        addProperty("created_at", post.createdAt)
        addProperty("updated_at", maxOf(post.createdAt, post.editedAt))
        addProperty("edited_at", post.editedAt)
        addProperty("views", post.views + post.watchedBy.size)
        addProperty("likes", post.likes + post.likedBy.size)
        addProperty("is_liked", user in post.likedBy)
        addProperty("comments", post.comments.size)
        addProperty("new_comments", post.comments.count { user !in it.readBy && it.userId != user })
    }

    /** The body with the survey's counts and the user's own choice. */
    private fun body(post: Post, user: Int): JsonElement = post.body.deepCopy().apply {
        get("survey")?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("answers")?.map { it.asJsonObject }?.forEach { answer ->
            val id = answer["id"].asInt
            val base = answer["count"]?.asInt ?: 0
            answer.addProperty("count", base + post.votes.values.count { id in it })
            answer.addProperty("is_choosen", id in post.votes[user].orEmpty())
        }
    }

    private fun postComments(call: ApiCall, user: Int, post: Post): MockResponse? = when (call.method) {
        "GET" -> {
            val perPage = call.query("per_page")?.toIntOrNull() ?: 20
            val page = (call.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val newestFirst = post.comments.sortedByDescending { it.time }
            newestFirst.drop((page - 1) * perPage).take(perPage).forEach { it.readBy += user }
            call.ok(JsonObject().apply {
                add("comments", JsonArray().apply {
                    newestFirst.drop((page - 1) * perPage).take(perPage).forEach { c ->
                        add(JsonObject().apply {
                            addProperty("id", c.id)
                            add("owner", JsonObject().apply { addProperty("id", c.userId); addProperty("name", server.core.name(c.userId)) })
                            add("body", JsonObject().apply { addProperty("message", c.text) })
                            addProperty("created_at", c.time)
                        })
                    }
                })
                add("meta", meta(post.comments.size, page, perPage))
            })
        }
        "POST" -> {
            val text = call.body["message"]?.asString.orEmpty()
            if (post.body.getAsJsonObject("settings")?.get("comments_enabled")?.asBoolean == false) call.fail(403, "Comments are off")
            else if (text.isBlank()) call.fail(422, "Empty comment")
            else {
                val c = Comment(nextId++, user, text, System.currentTimeMillis() / 1000, null, mutableSetOf(user))
                post.comments += c
                call.ok(JsonObject().apply {
                    addProperty("id", c.id)
                    add("owner", JsonObject().apply { addProperty("id", user); addProperty("name", server.core.name(user)) })
                    add("body", JsonObject().apply { addProperty("message", c.text) })
                    addProperty("created_at", c.time)
                })
            }
        }
        else -> null
    }

    companion object {
        const val PAGE = 20
    }
}
