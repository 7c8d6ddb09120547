/*
 * Stand-in for the profile and dashboard part of the app's backend (see StandInServer): the global
 * search (its kinds and a paged search by query and kind of the info and learning areas' items), the learning
 * items with a deadline (paged), the dashboard's widgets (the user's rating as the rating area has it, Due soon's
 * items as the evaluations and learning areas have them, Pay attention's count of the learning items with a deadline,
 * the discover widget's materials and the month focus discover card's likes and views as the discover area has them,
 * the user's favorites as the core area keeps them), checking and changing the signed-in user's password, the
 * profile change (avatar) and likes (a discover material's moves the discover area's counter). Its state comes from
 * data/profile.json and is kept in memory; passwords are the auth area's accounts.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

class ProfileArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("profile")
    private val searchTypes = data.getAsJsonArray("search_types")
    private val deadlinePerPage = data["deadline_per_page"].asInt
    val widgets = data.getAsJsonArray("widgets")
    private val minPassword = data["min_password"].asInt

    /** The searches asked for (query, kind, page), the likes sent ({id, like}) and avatars set, by user. */
    val searches = mutableListOf<Triple<String, String?, Int>>()
    val likes = mutableListOf<JsonObject>()
    val avatars = mutableMapOf<Int, String>()

    override fun handle(call: ApiCall): MockResponse? = when {
        call.isCall("GET", "search/types") -> signedIn(call) {
            call.ok(JsonObject().apply { add("types", searchTypes.deepCopy()) })
        }
        call.isCall("GET", "search") -> signedIn(call) { account -> search(call, account.userId) }
        call.isCall("GET", "learning-items/with-deadline") -> signedIn(call) { deadlines(call) }
        call.isCall("GET", "dashboard") -> signedIn(call) { account ->
            // The rating widget names its rating; the user's place and points in it are the rating area's
            val widgets = widgets.deepCopy()
            fun ofType(type: String) = widgets.map { it.asJsonObject }.filter { it["type"].asString == type }
            ofType("rating").forEach { it.add("data", server.rating.widget(it.getAsJsonObject("data")["id"].asInt, account.userId)) }
            ofType("entities_with_passing_date").forEach { it.add("data", dueSoon(account.userId)) }
            // Pay attention counts the learning items its list shows
            ofType("pay_attention").forEach {
                it.getAsJsonObject("data").getAsJsonObject("learning_items").addProperty("count", learningItemsWithDeadline().size)
            }
            // A month focus discover card has the discover item's likes and views, as the user has them
            ofType("month_focus").flatMap { it.getAsJsonArray("data").map { card -> card.asJsonObject } }
                .filter { it["entity_type"].asString == "discover" }.forEach { card ->
                    val item = server.discover.item(server.discover.discovers.getValue(card["entity_id"].asInt), account.userId)
                    card.add("likes", item["likes"])
                    card.add("liked", item["is_liked"])
                    card.add("views", item["views"])
                    card.add("viewed", item["is_viewed"])
                }
            // The discover widget lists the discover area's materials, with their likes and views as the user has them
            ofType("discover").forEach { widget ->
                widget.add("data", JsonObject().apply {
                    add("discovers", JsonArray().apply {
                        server.discover.discovers.values.map { server.discover.item(it, account.userId) }.forEach { item ->
                            add(JsonObject().apply {
                                add("id", item["id"])
                                add("name", item["name"])
                                item["image"]?.let { add("image", it) }
                                add("likes", item["likes"])
                                add("liked", item["is_liked"])
                                add("views", item["views"])
                                add("viewed", item["is_viewed"])
                            })
                        }
                    })
                })
            }
            // The favorites widget lists the user's favorites, as the core area keeps them
            ofType("favorites").forEach { widget ->
                widget.add("data", JsonArray().apply { server.core.favorites[account.userId].orEmpty().forEach { add(it.deepCopy()) } })
            }
            call.ok(JsonObject().apply { add("widgets", widgets) })
        }
        call.isCall("POST", "user/password/validate") -> signedIn(call) { account ->
            if (account.password == call.body["password"]?.asString) call.ok(1)
            else call.fail(WRONG_PASSWORD, "Wrong password")
        }
        call.isCall("POST", "profile/password/validate") -> signedIn(call) {
            call.ok(JsonObject().apply { add("validation_result", passwordRules(call.body["password"]?.asString.orEmpty())) })
        }
        call.isCall("POST", "user/password/update") -> signedIn(call) { account -> updatePassword(call, account) }
        call.isCall("POST", "user/profile/change") -> signedIn(call) { account -> changeProfile(call, account) }
        call.isCall("POST", "user/likes") -> signedIn(call) { account ->
            call.body.getAsJsonArray("likes")?.map { it.asJsonObject }?.forEach { like ->
                likes += like
                // A discover material's like is the discover area's, as its own like call makes it
                if (like["id"].asInt in server.discover.discovers) server.discover.like(like, account.userId)
            }
            call.ok(1)
        }
        else -> null
    }

    private fun signedIn(call: ApiCall, block: (AuthArea.Account) -> MockResponse): MockResponse {
        val user = call.user ?: return call.unauthorized()
        val account = server.auth.accounts.firstOrNull { it.userId == user } ?: return call.unauthorized()
        return block(account)
    }

    /** Items whose title or snippet holds the query (any case), of one kind or all, a page at a time. */
    private fun search(call: ApiCall, user: Int): MockResponse {
        val query = call.query("query").orEmpty().trim()
        val type = call.query("type")
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: PAGE_SIZE
        searches += Triple(query, type, page)
        val found = searchItems(user).filter { item ->
            (type == null || item["kind"].asString == type) &&
                (item["title"].asString.contains(query, true) || item["snippet"]?.asString?.contains(query, true) == true)
        }
        val items = JsonArray()
        found.drop((page - 1) * perPage).take(perPage).forEach { item ->
            items.add(item.deepCopy().apply { remove("kind") })
        }
        return call.ok(items)
    }

    /**
     * What the search looks in, as the areas hold it: the info area's categories and materials and the learning
     * area's programs and their materials, in the user's company's modules; each with its kind and the link that
     * opens it in the app (the company's web address, then the module and the item, as the app's module links name them).
     */
    private fun searchItems(user: Int): List<JsonObject> {
        val company = server.core.users[user]?.let { server.core.companies[it.companyId] } ?: return emptyList()
        val web = "https://${company.getAsJsonObject("settings").getAsJsonObject("branding")["domain"].asString}/${company["id"].asInt}"
        val modules = company.getAsJsonArray("modules").map { it.asJsonObject }
        fun item(kind: String, id: Int, type: String, title: String, snippet: String?, url: String) = JsonObject().apply {
            addProperty("kind", kind)
            addProperty("entity_id", id)
            addProperty("entity_type", type)
            addProperty("title", title)
            snippet?.let { addProperty("snippet", it) }
            addProperty("url", url)
        }
        val infos = modules.filter { it["type"].asString == "infos" }.flatMap { module ->
            val link = "$web/infos/${module["id"].asInt}"
            server.info.categories.map {
                // An interactive category opens its catalog
                val path = if (it["html"]?.isJsonObject == true) "html" else "category"
                item("infos", it["id"].asInt, "info_category", it["title"].asString, null, "$link/$path/${it["id"].asInt}")
            } + server.info.materials.map {
                item("infos", it["id"].asInt, "info", it["name"].asString, it["description"]?.asString,
                    "$link/category/${it["category_id"].asInt}/material/${it["id"].asInt}")
            }
        }
        val learning = modules.filter { it["type"].asString == "learning_items" }.mapNotNull { server.learning.modules[it["id"].asInt] }.flatMap { module ->
            module.getAsJsonArray("programs").map { it.asJsonObject }.flatMap { program ->
                val link = "$web/learning_items/${module["id"].asInt}/program/${program["id"].asInt}"
                val ids = program.getAsJsonArray("sections").flatMap { section -> section.asJsonObject.getAsJsonArray("materials").map { it.asJsonObject["id"].asInt } }
                listOf(item("learning_materials", program["id"].asInt, "learning_program", program["name"].asString, program["description"]?.asString, link)) +
                    server.learning.materials.filter { it["id"].asInt in ids }.map {
                        item("learning_materials", it["id"].asInt, "material_${it["type"].asString}", it["name"].asString, null, "$link/material/${it["id"].asInt}")
                    }
            }
        }
        return infos + learning
    }

    /** The learning items with a deadline, of every learning module, soonest first, as the learning area has them. */
    private fun learningItemsWithDeadline(): List<JsonObject> = server.learning.modules.values.distinct()
        .flatMap { server.learning.items(it) }
        .filter { (it["deadline_for_passing_at"]?.asLong ?: 0) > 0 }.sortedBy { it["deadline_for_passing_at"].asLong }

    /**
     * Due soon: the tests and learning items with a deadline, soonest first, each with its name, module and
     * deadline and the user's status of it and when they finished it (from their statistic; appointed while they have none).
     */
    private fun dueSoon(user: Int): JsonArray {
        val evaluations = server.core.users[user]?.let { server.core.companies[it.companyId] }?.getAsJsonArray("modules")
            ?.map { it.asJsonObject }?.firstOrNull { it["type"].asString == "evaluations" }
        val tests = server.evaluations.tests.filter { (it["deadline_for_passing_at"]?.asLong ?: 0) > 0 }.map { test ->
            val statistic = server.evaluations.stats("tests", user)[test["id"].asInt]
            val status = when {
                statistic == null -> "appointed"
                statistic["is_checking"]?.asBoolean == true -> "checking"
                statistic["completed"]?.asInt == 1 -> "completed"
                else -> "in_progress"
            }
            dueItem(test, test["id"].asInt, "test", evaluations?.get("id")?.asInt, evaluations?.get("title")?.asString, status, statistic?.get("complete_date")?.asLong)
        }
        val items = learningItemsWithDeadline().map { item ->
            val statistic = server.learning.modules[item["module_id"].asInt]?.let { server.learning.statistics(it, user) }
                ?.firstOrNull { it["learning_item_id"].asString == item["id"].asString }
            dueItem(item, item["entity_id"].asInt, item["entity_type"].asString, item["module_id"].asInt, item["module_name"]?.asString,
                statistic?.get("status")?.asString ?: "appointed", statistic?.get("end_time")?.asLong)
        }
        return JsonArray().apply { (tests + items).sortedBy { it["deadline_for_passing_at"].asLong }.forEach { add(it) } }
    }

    private fun dueItem(item: JsonObject, id: Int, type: String, moduleId: Int?, moduleName: String?, status: String, endTime: Long?) = JsonObject().apply {
        addProperty("entity_id", id)
        addProperty("entity_type", type)
        addProperty("name", item["name"].asString)
        addProperty("module_id", moduleId)
        addProperty("module_name", moduleName)
        addProperty("deadline_for_passing_at", item["deadline_for_passing_at"].asLong)
        addProperty("progress_status", status)
        addProperty("end_time", endTime ?: 0)
    }

    /** Learning items with a deadline, [deadlinePerPage] a page; meta tells the next page while there is one. */
    private fun deadlines(call: ApiCall): MockResponse {
        val deadlineItems = learningItemsWithDeadline()
        val page = call.query("page")?.toIntOrNull() ?: 1
        val items = JsonArray()
        deadlineItems.drop((page - 1) * deadlinePerPage).take(deadlinePerPage).forEach { items.add(it.deepCopy()) }
        val pages = (deadlineItems.size + deadlinePerPage - 1) / deadlinePerPage
        return call.ok(JsonObject().apply {
            add("learning_items", items)
            add("meta", JsonObject().apply {
                add("pagination", JsonObject().apply {
                    addProperty("current_page", page)
                    addProperty("pages_count", pages)
                    addProperty("per_page", deadlinePerPage)
                    addProperty("total_count", deadlineItems.size)
                })
            })
        })
    }

    /** Checks the old password and the rules (length, not the same, not the login); then new tokens. */
    private fun updatePassword(call: ApiCall, account: AuthArea.Account): MockResponse {
        val old = call.body["old_password"]?.asString
        val new = call.body["new_password"]?.asString.orEmpty()
        return when {
            old != account.password -> call.fail(WRONG_PASSWORD, "Wrong password")
            new.length < minPassword -> call.fail(PASSWORD_RULES, "Password does not meet the rules", JsonObject().apply {
                add("password_validation_result", passwordRules(new))
            })
            new == old -> call.fail(PASSWORD_NOT_NEW, "The password is the same as before")
            new.equals(account.login, true) || new.equals(account.email, true) ->
                call.fail(PASSWORD_AS_LOGIN, "The password matches the login or e-mail")
            else -> {
                account.password = new
                val tokens = server.sessions.issue(account.userId)
                call.ok(JsonObject().apply {
                    addProperty("access_token", tokens.accessToken)
                    addProperty("refresh_token", tokens.refreshToken)
                    addProperty("settings_updated_at", System.currentTimeMillis() / 1000)
                })
            }
        }
    }

    /** The company's password rule (its length, a pattern the app shows by its hint) and whether [password] keeps it. */
    private fun passwordRules(password: String) = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("type", "regexp")
            addProperty("hint", "At least $minPassword characters")
            addProperty("success", if (password.length < minPassword) 0 else 1)
        })
    }

    /** A new password or avatar (base64); the answer is the changed profile with the avatar's address. */
    private fun changeProfile(call: ApiCall, account: AuthArea.Account): MockResponse {
        call.body["pass"]?.takeIf { !it.isJsonNull }?.asString?.let { account.password = it }
        call.body["avatar"]?.takeIf { !it.isJsonNull }?.asString?.let { avatars[account.userId] = it }
        val avatar = avatars[account.userId]?.let { "https://elberex.test/avatars/${account.userId}-${UUID.nameUUIDFromBytes(it.toByteArray())}.png" }
        return call.ok(JsonObject().apply {
            add("profile", JsonObject().apply {
                addProperty("id", account.userId)
                addProperty("login", account.login)
                addProperty("email", account.email)
                addProperty("first_name", account.json["first_name"]?.asString)
                addProperty("last_name", account.json["last_name"]?.asString)
                avatar?.let { url -> add("avatar", JsonObject().apply { addProperty("url", url) }) }
            })
        })
    }

    companion object {
        const val WRONG_PASSWORD = 2015
        const val PASSWORD_RULES = 2004
        const val PASSWORD_NOT_NEW = 2005
        const val PASSWORD_AS_LOGIN = 2006
        const val PAGE_SIZE = 20
    }
}
