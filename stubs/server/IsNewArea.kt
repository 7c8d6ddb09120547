/*
 * Stand-in for the new-item counters of the app's backend (see StandInServer): GET is-new/counts
 * (a path chosen here; no code names one) answers, for each module of the user's company, how
 * many items its area holds as new for the user, by kind (the app's EventCountTable.Name): the
 * knowledge base's new categories and materials, the discover materials not viewed, the messages
 * not read, the events marked new (by the tab they are listed in), the gift store's new orders,
 * the new badges, the tasks and answer statuses marked new, and the tests, surveys and competency
 * tests new for the user (marked new, with no result of the user's yet). It keeps no state: each
 * area records what the user opened or sent, so a count falls.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class IsNewArea(private val server: StandInServer) : StandInServer.Area {

    override fun handle(call: ApiCall): MockResponse? {
        if (!call.isCall("GET", "is-new/counts")) return null
        val user = server.core.users[call.user] ?: return call.unauthorized()
        val modules = server.core.companies[user.companyId]?.getAsJsonArray("modules")?.map { it.asJsonObject }.orEmpty()
        return call.ok(JsonArray().apply {
            modules.forEach { module ->
                counts(module["type"].asString, user.id).filterValues { it > 0 }.forEach { (name, count) ->
                    add(JsonObject().apply {
                        addProperty("module_id", module["id"].asInt)
                        addProperty("name", name)
                        addProperty("count", count)
                    })
                }
            }
        })
    }

    /** A module type's counts for [user], by kind. */
    private fun counts(type: String, user: Int): Map<String, Int> = when (type) {
        "infos" -> mapOf(
            "InfoCategories" to server.info.newCategories[user].orEmpty().size,
            "Infos" to server.info.newMaterials[user].orEmpty().size
        )
        "discovers" -> mapOf("Discovers" to server.discover.discovers.count { (id, item) ->
            item["is_new"]?.asInt == 1 && user !in server.discover.views[id].orEmpty()
        })
        "messages" -> mapOf("Messages" to server.messages.messages.keys.count { user !in server.messages.readBy[it].orEmpty() })
        "events" -> server.events.events.filter { it["is_new"]?.asInt == 1 && (it["closed"]?.asInt ?: 0) == 0 }.let { new ->
            val status = { event: JsonObject -> server.events.status(user, event["id"].asInt) }
            mapOf(
                "EventsAssigned" to new.count { status(it) == EventsArea.REQUESTED || status(it) == EventsArea.CONFIRMED },
                "EventsAvailable" to new.count { status(it) == EventsArea.AVAILABLE }
            )
        }
        "shop" -> mapOf("ShopOrders" to server.giftStore.shoppers[user]?.orders.orEmpty().count { it.isNew == 1 })
        "achievements" -> mapOf("BadgesAssignments" to server.rating.assignments.count { it.userId == user && it.isNew })
        "tasks" -> mapOf(
            "Tasks" to server.tasks.tasks.values.count { it["is_new"]?.asInt == 1 },
            "TaskAnswerStatuses" to server.tasks.answers[user].orEmpty().count { it["has_status_changed"]?.asInt == 1 }
        )
        "evaluations" -> mapOf(
            "Tests" to server.evaluations.tests.count { server.evaluations.isNew("tests", it, user) },
            "Interviews" to server.evaluations.interviews.count { server.evaluations.isNew("interviews", it, user) },
            "CompetencyTests" to server.evaluations.competencyTests.count { server.evaluations.isNew("competencies", it, user) }
        )
        else -> emptyMap()
    }
}
