/*
 * Stand-in for the learning part of the app's backend (see StandInServer): a learning module's
 * categories and tags, its learning items (tracks and programs) with their update lists and the
 * signed-in user's statistic, and the search over learning items. Its state comes from data/learning.json and is kept in memory.
 * Lists are paged by "page" (from 1) and "per_page" (20 unless given).
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class LearningArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("learning")
    val modules: Map<Int, JsonObject> = data.getAsJsonArray("modules").map { it.asJsonObject }.associateBy { it["id"].asInt }

    override fun handle(call: ApiCall): MockResponse? = when {
        call.isCall("GET", "categories") && call.query("type") != null -> signedIn(call) {
            module(call)?.let { page(call, "categories", it.getAsJsonArray("categories")) } ?: noModule(call)
        }
        call.isCall("GET", "learning-items/tags") -> signedIn(call) {
            module(call)?.let { page(call, "tags", it.getAsJsonArray("tags")) } ?: noModule(call)
        }
        call.isCall("GET", "learning-items/updates") -> signedIn(call) {
            module(call)?.let { page(call, "learning_items", JsonArray().apply { items(it).forEach { item -> add(update(item)) } }) } ?: noModule(call)
        }
        call.isCall("POST", "learning-items") -> signedIn(call) {
            module(call)?.let { module ->
                val ids = ids(call)
                page(call, "learning_items", JsonArray().apply { items(module).filter { it["id"].asString in ids }.forEach { add(it) } })
            } ?: noModule(call)
        }
        call.isCall("GET", "learning-items/stat/updates") -> signedIn(call) { user ->
            module(call)?.let { page(call, "learning_items", JsonArray().apply { statistics(it, user).forEach { item -> add(update(item, "learning_item_id")) } }) } ?: noModule(call)
        }
        call.isCall("POST", "learning-items/stat") -> signedIn(call) { user ->
            module(call)?.let { module ->
                val ids = ids(call)
                page(call, "learning_items", JsonArray().apply { statistics(module, user).filter { it["learning_item_id"].asString in ids }.forEach { add(it) } })
            } ?: noModule(call)
        }
        call.isCall("GET", "search") -> signedIn(call) { search(call) }
        else -> null
    }

    /**
     * The search over the learning items of every module: items whose name holds "query"
     * (case-insensitive), of "type" when given (learning_track, learning_program), paged; each as
     * entity_id, entity_type, title and snippet (its description).
     */
    private fun search(call: ApiCall): MockResponse {
        val query = call.query("query")?.trim()?.lowercase().orEmpty()
        val type = call.query("type")
        val found = modules.values.flatMap { items(it) }.filter {
            query.isNotEmpty() && it["name"].asString.lowercase().contains(query) &&
                (type == null || it["entity_type"].asString == type)
        }
        val perPage = call.query("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = call.query("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        return call.ok(JsonArray().apply {
            found.drop((page - 1) * perPage).take(perPage).forEach { item ->
                add(JsonObject().apply {
                    add("entity_id", item["entity_id"])
                    add("entity_type", item["entity_type"])
                    add("title", item["name"])
                    add("snippet", item["description"])
                })
            }
        })
    }

    private fun signedIn(call: ApiCall, answer: (Int) -> MockResponse): MockResponse =
        call.user?.let(answer) ?: call.unauthorized()

    private fun module(call: ApiCall): JsonObject? = call.query("module_id")?.toIntOrNull()?.let { modules[it] }

    private fun noModule(call: ApiCall) = call.fail(NOT_FOUND, "Module not found")

    private fun items(module: JsonObject): List<JsonObject> = module.getAsJsonArray("items").map { it.asJsonObject }

    private fun statistics(module: JsonObject, user: Int): List<JsonObject> =
        module.getAsJsonObject("statistics")?.getAsJsonArray(user.toString())?.map { it.asJsonObject }.orEmpty()

    private fun update(item: JsonObject, idField: String = "id") = JsonObject().apply {
        addProperty("learning_item_id", item[idField].asString)
        add("updated_at", item["updated_at"])
    }

    /** The ids a POST asks for: body {"learning_item_ids": [...]}. */
    private fun ids(call: ApiCall): Set<String> =
        call.body.getAsJsonArray("learning_item_ids")?.map { it.asString }?.toSet().orEmpty()

    /** One page of [all] under [key], with the envelope's meta.pagination. */
    private fun page(call: ApiCall, key: String, all: JsonArray): MockResponse {
        val perPage = call.query("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = call.query("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val pages = maxOf(1, (all.size() + perPage - 1) / perPage)
        val slice = JsonArray().apply { all.drop((page - 1) * perPage).take(perPage).forEach { add(it as JsonElement) } }
        return call.ok(JsonObject().apply {
            add(key, slice)
            add("meta", JsonObject().apply {
                add("pagination", JsonObject().apply {
                    addProperty("current_page", page)
                    addProperty("pages_count", pages)
                    addProperty("per_page", perPage)
                    addProperty("total_count", all.size())
                })
            })
        })
    }

    companion object {
        const val NOT_FOUND = 404
    }
}
