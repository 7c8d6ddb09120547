/*
 * Stand-in for the knowledge base part of the app's backend (see StandInServer): categories,
 * subcategories and materials (whole, changed, by ids, or paged with filters), and the user's
 * views and new marks, which it records. Its data comes from data/info.json; state is in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class InfoArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("info")
    val categories: List<JsonObject> = data.getAsJsonArray("categories").map { it.asJsonObject }
    val subcategories: List<JsonObject> = data.getAsJsonArray("subcategories").map { it.asJsonObject }
    val materials: List<JsonObject> = data.getAsJsonArray("materials").map { it.asJsonObject }

    /** Each user's new categories and materials (ids); cleared ones leave. */
    val newCategories = HashMap<Int, MutableSet<Int>>()
    val newMaterials = HashMap<Int, MutableSet<Int>>()

    /** The views each user reported: "category:id" or "material:id" to the view date. */
    val views = HashMap<Int, MutableMap<String, Int>>()

    /** The new marks each user cleared, in order: "category:id" or "material:id". */
    val cleared = HashMap<Int, MutableList<String>>()

    init {
        data.getAsJsonObject("new")?.entrySet()?.forEach { (userId, marks) ->
            val user = userId.toInt()
            newCategories[user] = marks.asJsonObject.getAsJsonArray("categories").map { it.asInt }.toMutableSet()
            newMaterials[user] = marks.asJsonObject.getAsJsonArray("materials").map { it.asInt }.toMutableSet()
        }
    }

    override fun handle(call: ApiCall): MockResponse? {
        if (call.method == "GET" && call.segments.size == 2 && call.segments[0] == "files") return file(call.segments[1])
        if (call.segments.firstOrNull() != "infos") return null
        val user = call.user ?: return call.unauthorized()
        return when {
            call.isCall("GET", "infos") || call.isCall("GET", "infos/updates") ->
                call.ok(all(user, categories, subcategories, materials))
            call.isCall("POST", "infos/by-ids") -> call.ok(
                all(
                    user,
                    categories.filter { it.id in ids(call.body, "categories") },
                    subcategories.filter { it.id in ids(call.body, "subcategories") },
                    materials.filter { it.id in ids(call.body, "materials") }
                )
            )
            call.isCall("POST", "infos/views") -> {
                val userViews = views.getOrPut(user) { LinkedHashMap() }
                listOf("categories" to "category", "materials" to "material").forEach { (key, kind) ->
                    call.body.getAsJsonArray(key)?.forEach { view ->
                        val item = view.asJsonObject
                        userViews["$kind:${item["id"].asInt}"] = item["view_date"]?.asInt ?: 0
                    }
                }
                call.ok(JsonObject())
            }
            call.isCall("POST", "infos/clear-is-new") -> {
                val log = cleared.getOrPut(user) { mutableListOf() }
                ids(call.body, "html_categories").forEach { id ->
                    newCategories[user]?.remove(id)
                    log += "category:$id"
                }
                ids(call.body, "materials").forEach { id ->
                    newMaterials[user]?.remove(id)
                    log += "material:$id"
                }
                call.ok(log.size)
            }
            call.isCall("POST", "infos/categories") -> paged(call, categories.filter { category ->
                call.body.has("ids").not() || category.id in ids(call.body, "ids")
            }.filter { category ->
                call.body["parent_id"]?.takeIf { !it.isJsonNull }?.asInt?.let { category.intOrNull("parent_id") == it } ?: true
            }.filter { category ->
                call.body["is_html"]?.takeIf { !it.isJsonNull }?.asBoolean?.let { (category["html"]?.isJsonObject == true) == it } ?: true
            }.map { category(user, it) })
            call.isCall("POST", "infos/subcategories") -> paged(call, subcategories.filter { sub ->
                sub.intOrNull("category_id") == call.body["parent_id"]?.asInt &&
                    (call.body.has("ids").not() || sub.id in ids(call.body, "ids"))
            })
            call.isCall("POST", "infos/subcategories/all") -> paged(call, subcategories.filter { sub ->
                call.body.has("ids").not() || sub.id in ids(call.body, "ids")
            })
            call.isCall("POST", "infos/materials") -> paged(call, materials.filter { material ->
                (call.body.has("ids").not() || material.id in ids(call.body, "ids")) &&
                    (call.body.has("category_ids").not() || material.intOrNull("category_id") in ids(call.body, "category_ids")) &&
                    (call.body.has("subcategory_ids").not() || material.intOrNull("subcategory_id") in ids(call.body, "subcategory_ids"))
            }.map { material(user, it) })
            else -> null
        }
    }

    private val JsonObject.id: Int get() = this["id"].asInt

    /**
     * A file of the knowledge base (GET files/{name}, no sign-in, as the app's downloads fetch
     * them): a material's file of its size (at its speed limit, if it has one), or a catalog's
     * site, zipped: its index.html and a page, both titled with the catalog, filled up to the
     * archive's size by the zip's comment. Null for other files.
     */
    private fun file(name: String): MockResponse? {
        materials.mapNotNull { it["file"]?.takeIf { f -> f.isJsonObject }?.asJsonObject }
            .firstOrNull { it["url"].asString == "files/$name" }?.let { file ->
                val bytes = ByteArray(file["size"].asInt) { (it % 251).toByte() }
                return MockResponse().setResponseCode(200)
                    .setHeader("Content-Type", "application/octet-stream")
                    .setBody(Buffer().write(bytes))
                    .apply { file["bytes_per_second"]?.asLong?.let { throttleBody(it / 10, 100, TimeUnit.MILLISECONDS) } }
            }
        val archive = categories.firstNotNullOfOrNull { category ->
            category["html"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.map { it.value.asJsonObject }
                ?.firstOrNull { it["url"].asString == "files/$name" }?.let { category to it["size"].asInt }
        } ?: return null
        val title = archive.first["title"].asString
        fun zip(comment: String) = ByteArrayOutputStream().also { zip ->
            ZipOutputStream(zip).use { out ->
                out.putNextEntry(ZipEntry("index.html"))
                out.write("<html><head><title>$title</title></head><body><h1>$title</h1><a href=\"pages/shelves.html\">Shelves</a></body></html>".toByteArray())
                out.putNextEntry(ZipEntry("pages/shelves.html"))
                out.write("<html><body><h1>$title: shelves</h1></body></html>".toByteArray())
                out.setComment(comment)
            }
        }.toByteArray()
        return MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/zip")
            .setBody(Buffer().write(zip(" ".repeat(maxOf(0, archive.second - zip("").size)))))
    }

    /** The full address of a file of this server (the data names them by their path). */
    private fun absolute(url: JsonObject?) {
        val path = url?.get("url")?.asString ?: return
        if (!path.contains("://")) url.addProperty("url", server.baseUrl + path)
    }

    private fun JsonObject.intOrNull(name: String): Int? = this[name]?.takeIf { !it.isJsonNull }?.asInt

    private fun ids(body: JsonObject, name: String): Set<Int> =
        body.getAsJsonArray(name)?.map { it.asInt }?.toSet() ?: emptySet()

    private fun all(user: Int, categories: List<JsonObject>, subcategories: List<JsonObject>, materials: List<JsonObject>) =
        JsonObject().apply {
            add("categories", JsonArray().apply { categories.forEach { add(category(user, it)) } })
            add("subcategories", JsonArray().apply { subcategories.forEach { add(it) } })
            add("materials", JsonArray().apply { materials.forEach { add(material(user, it)) } })
        }

    /** The category with the user's new mark, view date and count of new materials. */
    private fun category(user: Int, category: JsonObject) = category.deepCopy().apply {
        get("html")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { absolute(it.value.asJsonObject) }
        addProperty("is_new", newCategories[user]?.contains(category.id) == true)
        addProperty("view_date", views[user]?.get("category:${category.id}") ?: 0)
        addProperty("new_materials_count", materials.count {
            it.intOrNull("category_id") == category.id && newMaterials[user]?.contains(it.id) == true
        })
    }

    private fun material(user: Int, material: JsonObject) = material.deepCopy().apply {
        absolute(get("file")?.takeIf { it.isJsonObject }?.asJsonObject)
        addProperty("is_new", newMaterials[user]?.contains(material.id) == true)
        addProperty("view_date", views[user]?.get("material:${material.id}") ?: 0)
    }

    /** A page of [items] by the query's page and per_page, in the paged envelope. */
    private fun paged(call: ApiCall, items: List<JsonElement>): MockResponse {
        val perPage = call.query("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = call.query("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val pages = maxOf(1, (items.size + perPage - 1) / perPage)
        val body = JsonObject().apply {
            add("data", JsonArray().apply { items.drop((page - 1) * perPage).take(perPage).forEach { add(it) } })
            add("meta", JsonObject().apply {
                add("pagination", JsonObject().apply {
                    addProperty("total_count", items.size)
                    addProperty("pages_count", pages)
                    addProperty("current_page", page)
                    addProperty("per_page", perPage)
                })
            })
            add("error", JsonNull.INSTANCE)
        }
        return MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(server.gson.toJson(body))
    }
}
