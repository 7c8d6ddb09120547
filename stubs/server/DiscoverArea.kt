/*
 * Stand-in for the discover part of the app's backend (see StandInServer): the materials and
 * categories of the feed (a material's image file too), each user's likes and views (the counters move with them), and the
 * comments of each material (paged by offset, the new ones marked until read). Its state comes
 * from data/discover.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class DiscoverArea(private val server: StandInServer) : StandInServer.Area {

    class Comment(val id: Int, val userId: Int, val text: String, val sendTime: Long, val parentId: Int?, val readBy: MutableSet<Int>)

    private val data = server.data("discover")
    val categories: List<JsonObject> = data.getAsJsonArray("categories").map { it.asJsonObject }
    val discovers: Map<Int, JsonObject> = data.getAsJsonArray("discovers").map { it.asJsonObject }.associateBy { it["id"].asInt }
    /** Who liked / viewed each material. */
    val likes: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    val views: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    val comments: MutableMap<Int, MutableList<Comment>> = discovers.keys.associateWith { id ->
        (discovers[id]!!.getAsJsonArray("comments") ?: JsonArray()).map { it.asJsonObject }.map {
            Comment(it["id"].asInt, it["user_id"].asInt, it["text"].asString, it["send_time"].asLong, null, mutableSetOf())
        }.toMutableList()
    }.toMutableMap()
    private var nextCommentId = 1000

    override fun handle(call: ApiCall): MockResponse? {
        if (call.segments.firstOrNull() != "discovers") return null
        val s = call.segments
        // A material's image (GET discovers/files/{name})
        if (call.method == "GET" && s.size == 3 && s[1] == "files") return call.image(discovers.values.any { imageUrl(it) == call.path })
        val user = call.user ?: return call.unauthorized()
        return when {
            call.isCall("GET", "discovers") -> call.ok(list(user, discovers.values))
            call.isCall("POST", "discovers") -> {
                val ids = call.body.getAsJsonArray("discovers")?.map { it.asInt }.orEmpty()
                call.ok(list(user, discovers.values.filter { it["id"].asInt in ids }))
            }
            call.isCall("POST", "discovers/like") -> {
                call.body.getAsJsonArray("likes")?.map { it.asJsonObject }?.forEach { like(it, user) }
                call.ok(1)
            }
            call.isCall("POST", "discovers/view") -> {
                call.body.getAsJsonArray("views")?.forEach { views.getOrPut(it.asInt) { mutableSetOf() } += user }
                call.ok(1)
            }
            s.size >= 3 && s[2] == "comments" -> {
                val id = s[1].toIntOrNull()?.takeIf { it in discovers } ?: return call.fail(404, "No such material")
                val list = comments.getValue(id)
                when {
                    call.method == "GET" && s.size == 3 -> call.offsetPage("comments", list, PAGE) { comment(it, user, list) }
                    call.method == "POST" && s.size == 3 -> {
                        val text = call.body["text"]?.asString.orEmpty()
                        if (text.isBlank()) return call.fail(422, "Empty comment", mapOf("text" to "The comment is empty"))
                        val comment = Comment(nextCommentId++, user, text, System.currentTimeMillis() / 1000,
                            call.body["parent_id"]?.asInt, mutableSetOf(user))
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
            else -> null
        }
    }

    private fun list(user: Int, items: Collection<JsonObject>) = JsonObject().apply {
        add("discovers", JsonArray().apply { items.forEach { add(item(it, user)) } })
        add("categories", JsonArray().apply { categories.forEach { add(it) } })
    }

    /** A [user]'s like ({id, like: 1 or 0}) of a material: given or taken back. */
    fun like(like: JsonObject, user: Int) {
        val set = likes.getOrPut(like["id"].asInt) { mutableSetOf() }
        if (like["like"].asInt == 1) set += user else set -= user
    }

    fun item(source: JsonObject, user: Int): JsonObject {
        val id = source["id"].asInt
        val liked = likes[id].orEmpty()
        val viewed = views[id].orEmpty()
        val list = comments[id].orEmpty()
        return source.deepCopy().apply {
            remove("comments")
            imageUrl(source)?.let { getAsJsonObject("image").getAsJsonObject("origin").addProperty("url", server.baseUrl + it) }
            addProperty("likes", source["likes"].asInt + liked.size)
            addProperty("is_liked", if (user in liked) 1 else 0)
            addProperty("views", source["views"].asInt + viewed.size)
            addProperty("is_viewed", if (user in viewed) 1 else 0)
            addProperty("is_new", if (user in viewed) 0 else source["is_new"]?.asInt ?: 0)
            addProperty("count_comments", list.size)
            addProperty("count_new_comments", list.count { user !in it.readBy })
            addProperty("is_commented", if (list.any { it.userId == user }) 1 else 0)
        }
    }

    private fun imageUrl(source: JsonObject): String? = source.getAsJsonObject("image")?.getAsJsonObject("origin")?.get("url")?.asString

    private fun comment(comment: Comment, user: Int, all: List<Comment>) = JsonObject().apply {
        addProperty("id", comment.id)
        addProperty("text", comment.text)
        addProperty("send_time", comment.sendTime)
        addProperty("is_new", if (user in comment.readBy) 0 else 1)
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

    companion object {
        const val PAGE = 20
    }
}
