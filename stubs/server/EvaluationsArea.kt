/*
 * Stand-in for the evaluations part of the app's backend (see StandInServer): tests and surveys
 * (interviews) with their levels and questions, the user's statistics of both (read and posted
 * after each attempt), and the competency tests: the list, by ids, updates, questions, statistics
 * and a posted attempt (scored here: the percent of questions answered exactly right). Data from
 * data/evaluations.json; the posted statistics are kept in memory per user. An item the data marks
 * new stays new for a user until the user sends a result for it.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class EvaluationsArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("evaluations")
    private val testLevels = data.getAsJsonArray("test_levels")
    val tests: List<JsonObject> = data.getAsJsonArray("tests").map { it.asJsonObject }
    private val interviewLevels = data.getAsJsonArray("interview_levels")
    val interviews: List<JsonObject> = data.getAsJsonArray("interviews").map { it.asJsonObject }
    val competencyTests: List<JsonObject> = data.getAsJsonArray("competency_tests").map { it.asJsonObject }

    /** Statistics by kind ("tests", "interviews", "competencies"), then user id, then item id. */
    val statistics = HashMap<String, HashMap<Int, MutableMap<Int, JsonObject>>>()

    /** Every posted attempt in order: "tests 101", "interviews 201", "competencies 301". */
    val posts = mutableListOf<String>()

    init {
        for (kind in listOf("tests", "interviews", "competencies")) {
            val byUser = HashMap<Int, MutableMap<Int, JsonObject>>()
            data.getAsJsonObject("${kind}_statistic")?.entrySet()?.forEach { (user, items) ->
                byUser[user.toInt()] = items.asJsonArray.map { it.asJsonObject }.associateBy { it["id"].asInt }.toMutableMap()
            }
            statistics[kind] = byUser
        }
    }

    override fun handle(call: ApiCall): MockResponse? {
        val s = call.segments
        if (s.firstOrNull() !in setOf("tests", "interviews", "competencies")) return null
        val user = call.user ?: return call.unauthorized()
        return when {
            call.isCall("GET", "tests") -> call.ok(JsonObject().apply {
                add("levels", testLevels)
                add("tests", array(forUser(tests, "tests", user)))
            })
            call.isCall("GET", "interviews") -> call.ok(JsonObject().apply {
                add("levels", interviewLevels)
                add("interviews", array(forUser(interviews, "interviews", user)))
            })
            call.isCall("GET", "tests/statistic") -> call.ok(array(stats("tests", user).values))
            call.isCall("GET", "interviews/statistic") -> call.ok(array(stats("interviews", user).values))
            call.isCall("POST", "tests/statistic") -> postStatistic(call, user, "tests", tests)
            call.isCall("POST", "interviews/statistic") -> postStatistic(call, user, "interviews", interviews)
            call.isCall("GET", "competencies/tests") -> call.ok(testsObject(forUser(competencyTests, "competencies", user)))
            call.isCall("POST", "competencies/tests/by-ids") -> {
                val ids = call.body.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
                call.ok(testsObject(forUser(competencyTests.filter { it["id"].asInt in ids }, "competencies", user)))
            }
            call.isCall("GET", "competencies/tests/updates") -> call.ok(JsonObject().apply {
                add("tests", array(forUser(competencyTests, "competencies", user).map { test ->
                    JsonObject().apply {
                        addProperty("id", test["id"].asInt)
                        addProperty("updated_at", test["updated_at"].asLong)
                    }
                }))
            })
            call.isCall("GET", "competencies/statistic") -> call.ok(statisticObject(stats("competencies", user).values))
            call.isCall("POST", "competencies/statistic") -> {
                val ids = call.body.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
                call.ok(statisticObject(stats("competencies", user).values.filter { it["id"].asInt in ids }))
            }
            call.method == "GET" && s.size == 4 && s[1] == "tests" && s[3] == "questions" ->
                competency(s[2])?.let { test ->
                    call.ok(JsonObject().apply {
                        add("questions", test.getAsJsonArray("questions"))
                        addProperty("timestamp", System.currentTimeMillis() / 1000)
                    })
                } ?: call.fail(NOT_FOUND, "No such test")
            call.method == "POST" && s.size == 4 && s[1] == "tests" && s[3] == "statistic" ->
                competency(s[2])?.let { postCompetencyStatistic(call, user, it) } ?: call.fail(NOT_FOUND, "No such test")
            else -> null
        }
    }

    fun stats(kind: String, user: Int): MutableMap<Int, JsonObject> =
        statistics.getValue(kind).getOrPut(user) { LinkedHashMap() }

    /** An item its data marks new is new for a user until the user sends a result (a statistic) for it. */
    fun isNew(kind: String, item: JsonObject, user: Int): Boolean =
        item["is_new"]?.asBoolean == true && item["id"].asInt !in stats(kind, user)

    /**
     * Items as [user] has them: is_new as [isNew] says; an item that stopped being new for the user is
     * updated at the time of the user's result, as the app stores a listed item again only when that changes.
     */
    private fun forUser(items: List<JsonObject>, kind: String, user: Int): List<JsonObject> = items.map { item ->
        val result = stats(kind, user)[item["id"].asInt]
        item.deepCopy().apply {
            addProperty("is_new", isNew(kind, item, user))
            if (item["is_new"]?.asBoolean == true && result != null) {
                addProperty("updated_at", maxOf(item["updated_at"]?.asLong ?: 0L, result["timestamp"]?.asLong ?: 0L))
            }
        }
    }

    private fun competency(id: String): JsonObject? = id.toIntOrNull()?.let { wanted -> competencyTests.firstOrNull { it["id"].asInt == wanted } }

    /**
     * A finished attempt of a test or a survey. The attempt is kept as sent; a test with an open
     * question goes on checking until a person checks it; the best score is kept in user_scores.
     */
    private fun postStatistic(call: ApiCall, user: Int, kind: String, items: List<JsonObject>): MockResponse {
        val id = call.body["id"]?.takeIf { !it.isJsonNull }?.asInt ?: return call.fail(BAD_REQUEST, "No id")
        val item = items.firstOrNull { it["id"].asInt == id } ?: return call.fail(NOT_FOUND, "No such $kind item")
        val previous = stats(kind, user)[id]
        val stat = call.body.deepCopy()
        val scores = stat["user_scores"]?.asInt ?: 0
        stat.addProperty("last_user_scores", scores)
        stat.addProperty("user_scores", maxOf(scores, previous?.get("user_scores")?.asInt ?: 0))
        stat.addProperty("timestamp", System.currentTimeMillis() / 1000)
        if (kind == "tests") {
            val hasOpen = item.getAsJsonArray("questions").any { it.asJsonObject["type"]?.asString == "open-question" }
            stat.addProperty("is_checking", hasOpen && (stat["completed"]?.asInt ?: 0) == 1)
        }
        stats(kind, user)[id] = stat
        posts += "$kind $id"
        return call.ok(stat)
    }

    /** A competency attempt: the percent is the share of questions whose chosen options are exactly the right ones. */
    private fun postCompetencyStatistic(call: ApiCall, user: Int, test: JsonObject): MockResponse {
        val id = test["id"].asInt
        val questions = test.getAsJsonArray("questions").map { it.asJsonObject }
        val results = call.body.getAsJsonArray("user_results")?.map { it.asJsonObject }.orEmpty()
        val right = questions.count { question ->
            val chosen = results.firstOrNull { it["id"].asInt == question["id"].asInt }
                ?.getAsJsonArray("user_answers")?.map { it.asJsonObject }
                ?.filter { (it["checked"]?.asInt ?: 0) == 1 }?.map { it["id"].asInt }?.toSet().orEmpty()
            val correct = question.getAsJsonArray("options").map { it.asJsonObject }
                .filter { (it["correct"]?.asInt ?: 0) == 1 }.map { it["id"].asInt }.toSet()
            chosen.isNotEmpty() && chosen == correct
        }
        val previous = stats("competencies", user)[id]
        val stat = JsonObject().apply {
            addProperty("id", id)
            addProperty("current_turn", call.body["current_turn"]?.asInt ?: 0)
            addProperty("completed_current_turns", (previous?.get("completed_current_turns")?.asInt ?: 0) + 1)
            addProperty("percent", if (questions.isEmpty()) 0 else right * 100 / questions.size)
            addProperty("timestamp", call.body["complete_date"]?.asLong ?: System.currentTimeMillis() / 1000)
            add("user_results", JsonArray().apply { results.forEach { add(it) } })
        }
        stats("competencies", user)[id] = stat
        posts += "competencies $id"
        return call.ok(JsonObject().apply {
            listOf("id", "completed_current_turns", "current_turn", "percent", "timestamp").forEach { add(it, stat[it]) }
        })
    }

    /**
     * Competency tests as listed: each question named by its id, text and type; their options come by
     * competencies/tests/{id}/questions.
     */
    private fun testsObject(items: List<JsonObject>) = JsonObject().apply {
        add("tests", array(items.map { test ->
            test.deepCopy().apply {
                add("questions", array(test.getAsJsonArray("questions").map { it.asJsonObject }.map { question ->
                    JsonObject().apply { add("id", question["id"]); add("text", question["question"]); add("type", question["type"]) }
                }))
            }
        }))
    }

    private fun statisticObject(items: Collection<JsonObject>) = JsonObject().apply { add("statistic", array(items)) }

    private fun array(items: Collection<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private companion object {
        const val NOT_FOUND = 404
        const val BAD_REQUEST = 400
    }
}
