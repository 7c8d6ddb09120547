/*
 * Stand-in for the tasks part of the app's backend (see StandInServer): task categories, the tasks
 * (paged and filtered by category) with their fields, each user's sent answers (checked against the
 * task's required fields and answers limit, recorded, paged and filtered by category and status,
 * reworked when sent back), the rework counter, "new" marks, the server time, file uploads and the
 * tasks' images.
 * Its state comes from data/tasks.json and is kept in memory; core names the reviewers.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

/**
 * Routes a call by checking first whether it is one of the shared calls outside the tasks path or
 * starts with the tasks segment. Task image files are answered before the sign-in check, and every
 * other call only for a signed-in user. Each user's answer list is created on that user's first
 * call under the tasks path, and the paging, detail, counter and send paths all share it, so a
 * sent answer shows up at once in later pages. A new answer goes at the head of its list and takes
 * the next id from a counter, while a rework overwrites the fields of the answer it targets in
 * place. Tasks are answered as deep copies, so the added limit flag and the absolute image link
 * never change the stored task.
 */
class TasksArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("tasks")
    val categories: List<JsonObject> = data.getAsJsonArray("categories").map { it.asJsonObject }
    val tasks: Map<Int, JsonObject> = data.getAsJsonArray("tasks").map { it.asJsonObject }.associateBy { it.id }

    /** Each user's answers, newest first. */
    val answers: MutableMap<Int, MutableList<JsonObject>> = data.getAsJsonObject("answers").entrySet().associate { (user, list) ->
        user.toInt() to list.asJsonArray.map { it.asJsonObject }.sortedByDescending { it["created_at"].asLong }.toMutableList()
    }.toMutableMap()

    /** The files uploaded, by id: name and size. */
    val uploads = mutableMapOf<Int, Pair<String, Long>>()
    private var nextAnswerId = 1000
    private var nextFileId = 500

    override fun handle(call: ApiCall): MockResponse? {
        val s = call.segments
        val shared = call.isCall("GET", "time") || call.isCall("GET", "file/token") || call.isCall("POST", "file/upload") ||
            (call.isCall("POST", "categories") && call.body["type"]?.asString == "task")
        if (!shared && s.firstOrNull() != "tasks") return null
        // A task's image (GET tasks/files/{name})
        if (call.method == "GET" && s.size == 3 && s[1] == "files") return call.image(tasks.values.any { imageUrl(it) == call.path })
        val user = call.user ?: return call.unauthorized()
        when {
            call.isCall("GET", "time") -> return call.ok(JsonObject().apply { addProperty("time", now()) })
            call.isCall("POST", "categories") -> return categoryPage(call)
            call.isCall("GET", "file/token") -> return call.ok(JsonObject().apply { addProperty("token", "file-token") })
            call.isCall("POST", "file/upload") -> return upload(call)
        }
        val mine = answers.getOrPut(user) { mutableListOf() }
        return when {
            call.isCall("POST", "tasks") -> taskPage(call, user)
            call.isCall("POST", "tasks/answers") -> answerPage(call, mine)
            call.isCall("GET", "tasks/refinement-count-widget") ->
                call.ok(JsonObject().apply { addProperty("count", mine.count { it["status"].asString == "refinement" }) })
            call.isCall("POST", "tasks/answers/statuses/clear-is-new") -> {
                val ids = call.body.getAsJsonArray("task_answers")?.map { it.asInt }.orEmpty()
                mine.filter { it.id in ids }.forEach { it.addProperty("has_status_changed", 0) }
                call.ok(1)
            }
            call.method == "GET" && s.size == 3 && s[1] == "answers" ->
                mine.firstOrNull { it.id == s[2].toIntOrNull() }?.let { call.ok(JsonObject().apply { add("answer", details(it)) }) }
                    ?: call.fail(19003, "No such answer")
            call.method == "GET" && s.size == 2 ->
                tasks[s[1].toIntOrNull()]?.let { call.ok(JsonObject().apply { add("task", task(it, user)) }) }
                    ?: call.fail(19001, "The task is unavailable")
            call.method == "POST" && s.size == 5 && s[2] == "answers" && s[4] == "validate" -> call.ok(1)
            call.method == "POST" && s.size == 3 && s[2] == "answers" -> send(call, user, mine, tasks[s[1].toIntOrNull()], null)
            call.method == "PUT" && s.size == 4 && s[2] == "answers" ->
                send(call, user, mine, tasks[s[1].toIntOrNull()], mine.firstOrNull { it.id == s[3].toIntOrNull() } ?: return call.fail(19003, "No such answer"))
            else -> null
        }
    }

    private fun categoryPage(call: ApiCall): MockResponse {
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = 20
        return call.answerData(JsonObject().apply {
            add("items", JsonArray().apply { categories.drop((page - 1) * perPage).take(perPage).forEach { add(it) } })
        }, meta(categories.size, page, perPage))
    }

    private fun taskPage(call: ApiCall, user: Int): MockResponse {
        val ids = call.body.getAsJsonArray("categories")?.map { it.asInt }.orEmpty()
        val list = tasks.values.filter { ids.isEmpty() || it["category_id"].asInt in ids }.sortedBy { it.id }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per-page")?.toIntOrNull() ?: 20
        return call.ok(JsonObject().apply {
            add("tasks", JsonArray().apply { list.drop((page - 1) * perPage).take(perPage).forEach { add(task(it, user)) } })
            add("meta", meta(list.size, page, perPage))
        })
    }

    private fun answerPage(call: ApiCall, mine: List<JsonObject>): MockResponse {
        val ids = call.body.getAsJsonArray("categories")?.map { it.asInt }.orEmpty()
        val statuses = call.body.getAsJsonArray("statuses")?.map { it.asString }.orEmpty()
        val list = mine.filter {
            (ids.isEmpty() || tasks[it["task_id"].asInt]?.get("category_id")?.asInt in ids) &&
                (statuses.isEmpty() || it["status"].asString in statuses)
        }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per-page")?.toIntOrNull() ?: 20
        return call.ok(JsonObject().apply {
            add("answers", JsonArray().apply { list.drop((page - 1) * perPage).take(perPage).forEach { add(summary(it)) } })
            add("meta", meta(list.size, page, perPage).apply {
                addProperty("has_changed_statuses", mine.any { it["has_status_changed"]?.asInt == 1 })
            })
        })
    }

    /**
     * Checks the answer (a required field left empty fails with 19002, an answers limit reached
     * with 19009), records it (or the rework of [rework]) and gives the task back.
     */
    private fun send(call: ApiCall, user: Int, mine: MutableList<JsonObject>, task: JsonObject?, rework: JsonObject?): MockResponse {
        task ?: return call.fail(19001, "The task is unavailable")
        if (rework == null && limitReached(task, user)) return call.fail(19009, "The answers limit is reached")
        val sent = call.body.getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty().associateBy { it["id"].asInt }
        val fields = task.getAsJsonArray("fields").map { it.asJsonObject }
        val missing = fields.filter { it["is_required"].asInt == 1 && isEmpty(sent[it.id]) }
        if (missing.isNotEmpty()) {
            return call.ok(JsonObject().apply {
                add("task", task(task, user))
                add("errors", JsonArray().apply {
                    missing.forEach { add(JsonObject().apply { addProperty("field_id", it.id); addProperty("message", "Required") }) }
                })
            })
        }
        val status = if (task["completion_type"].asString == "check") "checking" else "completed"
        val answer = rework ?: JsonObject().apply {
            addProperty("id", nextAnswerId++)
            addProperty("task_id", task.id)
            mine.add(0, this)
        }
        answer.addProperty("status", status)
        answer.addProperty("created_at", now())
        answer.addProperty("has_status_changed", 0)
        answer.add("start_time", call.body["start_time"])
        answer.add("start_geolocation", call.body["start_geolocation"])
        answer.add("send_geolocation", call.body["send_geolocation"])
        answer.add("values", JsonArray().apply { sent.values.forEach { add(it) } })
        return call.ok(JsonObject().apply { add("task", task(task, user)) })
    }

    private fun upload(call: ApiCall): MockResponse {
        val id = nextFileId++
        val size = call.request.bodySize
        uploads[id] = "file$id" to size
        return call.ok(JsonObject().apply {
            addProperty("id", id)
            addProperty("name", "file$id")
            addProperty("url", "${server.baseUrl}files/$id")
            addProperty("size", size)
        })
    }

    private fun isEmpty(answer: JsonObject?): Boolean {
        answer ?: return true
        val value = answer["value"]?.takeIf { !it.isJsonNull }?.asString
        val options = answer["option_ids"]?.takeIf { it.isJsonArray }?.asJsonArray
        return value.isNullOrEmpty() && (options == null || options.size() == 0)
    }

    private fun limitReached(task: JsonObject, user: Int): Boolean {
        val limit = task["answers_limit"]?.asInt ?: 0
        return limit > 0 && answers[user].orEmpty().count { it["task_id"].asInt == task.id } >= limit
    }

    private fun task(task: JsonObject, user: Int) = task.deepCopy().apply {
        addProperty("is_answers_limit_reached", if (limitReached(task, user)) 1 else 0)
        remove("answers_limit")
        imageUrl(task)?.let { getAsJsonObject("image").getAsJsonObject("origin").addProperty("url", server.baseUrl + it) }
    }

    private fun imageUrl(task: JsonObject): String? =
        task["image"]?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("origin")?.get("url")?.asString

    private fun summary(answer: JsonObject) = JsonObject().apply {
        val task = tasks.getValue(answer["task_id"].asInt)
        addProperty("id", answer.id)
        addProperty("status", answer["status"].asString)
        addProperty("created_at", answer["created_at"].asLong)
        addProperty("has_comment", if (answer["comment"]?.isJsonNull == false) 1 else 0)
        addProperty("has_status_changed", answer["has_status_changed"]?.asInt ?: 0)
        add("answer_points", answer["answer_points"])
        add("task", JsonObject().apply {
            addProperty("id", task.id)
            addProperty("category_id", task["category_id"].asInt)
            addProperty("name", task["name"].asString)
            addProperty("is_rating", task["is_rating"]?.asInt ?: 0)
            addProperty("max_points", task["max_points"]?.asInt ?: 0)
        })
    }

    private fun details(answer: JsonObject) = summary(answer).apply {
        val task = tasks.getValue(answer["task_id"].asInt)
        add("reviewer", named(answer["reviewer"]))
        addProperty("review_date", answer["review_date"]?.asLong ?: 0)
        add("comment", answer["comment"])
        val values = answer.getAsJsonArray("values")?.map { it.asJsonObject }.orEmpty().associateBy { it["id"].asInt }
        add("fields", JsonArray().apply {
            task.getAsJsonArray("fields").map { it.asJsonObject }.forEach { field ->
                val value = values[field.id]
                add(JsonObject().apply {
                    addProperty("id", field.id)
                    addProperty("name", field["name"].asString)
                    // A choice, single or multiple, is told as "multiple_choice" with its flag.
                    addProperty("type", if (field["type"].asString == "single_choice") "multiple_choice" else field["type"].asString)
                    add("value", value?.get("value"))
                    add("file_size", value?.get("file_size"))
                    add("comment", value?.get("comment"))
                    add("option_ids", value?.get("option_ids"))
                    add("options", field["options"])
                    addProperty("is_multiple_choice_allowed", if (field["type"].asString == "multiple_choice") 1 else 0)
                    add("reviewer_comments", answer.getAsJsonObject("field_comments")?.get(field.id.toString())
                        ?.also { comments -> comments.asJsonArray.forEach { named(it.asJsonObject["user"]) } })
                })
            }
        })
    }

    /** A reviewer (of an answer, of a comment) with core's name for him. */
    private fun named(reviewer: JsonElement?) = reviewer?.apply { if (isJsonObject) asJsonObject.addProperty("name", server.core.name(asJsonObject.id)) }

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total_count", total)
            addProperty("pages_count", maxOf(1, (total + perPage - 1) / perPage))
            addProperty("current_page", page)
            addProperty("per_page", perPage)
        })
    }

    /** The paged form of `categories`: data and meta at the top. */
    private fun ApiCall.answerData(data: JsonObject, meta: JsonObject) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(server.gson.toJson(JsonObject().apply {
            add("data", data)
            add("meta", meta)
        }))

    private fun now() = System.currentTimeMillis() / 1000

    private val JsonObject.id: Int get() = this["id"].asInt
}
