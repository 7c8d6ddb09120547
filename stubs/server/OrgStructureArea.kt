/*
 * Stand-in for the company directory part of the app's backend (see StandInServer): the users
 * found by a search (paged), one user's card with the user's group path and chief, and the groups
 * under a group. Data from data/orgstructure.json (core names the users), read-only.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class OrgStructureArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("orgstructure")
    val groups: List<JsonObject> = data.getAsJsonArray("groups").map { it.asJsonObject }
    val users: List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }

    override fun handle(call: ApiCall): MockResponse? {
        if (call.segments.firstOrNull() != "org-structure") return null
        call.user ?: return call.unauthorized()
        val s = call.segments
        return when {
            call.isCall("GET", "org-structure/user") -> search(call)
            call.method == "GET" && s.size == 3 && s[1] == "user" ->
                users.firstOrNull { it["id"].asInt == s[2].toIntOrNull() }?.let { call.ok(card(it)) }
                    ?: MockResponse().setResponseCode(404)
            call.isCall("POST", "org-structure/groups") -> groupsUnder(call)
            else -> null
        }
    }

    /** Users whose name, e-mail or phone holds the query (any case), 20 a page. */
    private fun search(call: ApiCall): MockResponse {
        val query = call.query("query").orEmpty().trim().lowercase()
        val found = users.filter { user ->
            query.isEmpty() || listOf(name(user), user.text("email"), user.text("phone")).any { it.lowercase().contains(query) }
        }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = PER_PAGE
        return call.ok(JsonObject().apply {
            add("items", JsonArray().apply {
                found.drop((page - 1) * perPage).take(perPage).forEach { user ->
                    add(JsonObject().apply {
                        addProperty("id", user["id"].asInt)
                        addProperty("first_name", server.core.firstName(user["id"].asInt))
                        addProperty("last_name", server.core.lastName(user["id"].asInt))
                        addProperty("phone", user.text("phone"))
                        addProperty("email", user.text("email"))
                        add("image", JsonNull.INSTANCE)
                    })
                }
            })
            add("meta", meta(found.size, page, perPage))
        })
    }

    private fun card(user: JsonObject) = JsonObject().apply {
        addProperty("id", user["id"].asInt)
        addProperty("first_name", server.core.firstName(user["id"].asInt))
        addProperty("last_name", server.core.lastName(user["id"].asInt))
        addProperty("phone", user.text("phone"))
        addProperty("email", user.text("email"))
        addProperty("login", user.text("login"))
        addProperty("company_id", 1)
        add("image", JsonNull.INSTANCE)
        // The user's path as one chain: root group -> ... -> the user's own group
        val path = user.getAsJsonArray("groups").map { it.asInt }
        add("groups", JsonArray().apply { chain(path)?.let { add(it) } })
        val chief = users.firstOrNull { it["id"].asInt == user.get("chief_id")?.takeIf { !it.isJsonNull }?.asInt }
        add("chief", chief?.let {
            JsonObject().apply {
                addProperty("id", it["id"].asInt)
                addProperty("name", name(it))
                addProperty("phone", it.text("phone"))
                addProperty("email", it.text("email"))
            }
        } ?: JsonNull.INSTANCE)
    }

    private fun chain(path: List<Int>): JsonObject? {
        val id = path.firstOrNull() ?: return null
        val group = groups.firstOrNull { it["id"].asInt == id } ?: return null
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("name", group.text("name"))
            add("child", chain(path.drop(1)) ?: JsonNull.INSTANCE)
        }
    }

    /** Query root_id, group_id, page: the group and the groups directly under it. */
    private fun groupsUnder(call: ApiCall): MockResponse {
        val groupId = call.query("group_id")?.toIntOrNull() ?: call.query("root_id")?.toIntOrNull()
        val group = groups.firstOrNull { it["id"].asInt == groupId } ?: return call.fail(404, "No such group")
        val children = groups.filter { it.get("parent_id")?.takeIf { !it.isJsonNull }?.asInt == groupId }
        val page = call.query("page")?.toIntOrNull() ?: 1
        return call.ok(JsonObject().apply {
            add("root_group", groupDto(group))
            add("groups", JsonArray().apply { children.drop((page - 1) * PER_PAGE).take(PER_PAGE).forEach { add(groupDto(it)) } })
            add("meta", meta(children.size, page, PER_PAGE))
        })
    }

    private fun groupDto(group: JsonObject) = JsonObject().apply {
        val id = group["id"].asInt
        addProperty("id", id)
        add("parent_id", group.get("parent_id") ?: JsonNull.INSTANCE)
        addProperty("name", group.text("name"))
        addProperty("has_users", if (users.any { id in it.getAsJsonArray("groups").map { g -> g.asInt } }) 1 else 0)
        addProperty("has_children", if (groups.any { it.get("parent_id")?.takeIf { p -> !p.isJsonNull }?.asInt == id }) 1 else 0)
    }

    private fun name(user: JsonObject) = server.core.name(user["id"].asInt)

    private fun JsonObject.text(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total_count", total)
            addProperty("pages_count", maxOf(1, (total + perPage - 1) / perPage))
            addProperty("current_page", page)
            addProperty("per_page", perPage)
        })
    }

    private companion object {
        const val PER_PAGE = 20
    }
}
