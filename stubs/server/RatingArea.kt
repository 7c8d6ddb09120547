/*
 * Stand-in for the rating and rewards part of the app's backend (see StandInServer): the ratings a
 * user takes part in (overall and, for a manager, the team's), their members by points (paged,
 * with the caller's place), a member's details (badges, KPI and materials), the rules, the badge
 * catalogue with each user's awarded badges, and a manager's awarding and revoking of badges
 * (limits per manager; a badge's scores go to the user's rating points), and the "new" marks the
 * user has seen (clear-is-new); and a user's place and points in a rating for the other areas'
 * rating widgets. Its state comes from data/rating.json and is kept in memory; core names the users.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class RatingArea(private val server: StandInServer) : StandInServer.Area {

    class Rating(val id: Int, val name: String, val isTeamRating: Int, val conditions: String, val points: MutableMap<Int, Int>)

    class Assignment(val id: Int, val badgeId: Int, val userId: Int, val assignerId: Int, val assignerType: String,
                     val comment: String?, val awardDate: Long, var isNew: Boolean)

    private val data = server.data("rating")
    private val people: Map<Int, JsonObject> = data.getAsJsonArray("people").map { it.asJsonObject }.associateBy { it["id"].asInt }
    private val teams: List<Pair<Int, List<Int>>> = data.getAsJsonArray("teams").map { it.asJsonObject }.map { team ->
        team["manager_id"].asInt to team.getAsJsonArray("members").map { it.asInt }
    }
    val ratings: Map<Int, Rating> = data.getAsJsonArray("ratings").map { it.asJsonObject }.associate { rating ->
        rating["id"].asInt to Rating(rating["id"].asInt, rating["name"].asString, rating["is_team_rating"].asInt,
            rating["conditions"].asString,
            rating.getAsJsonObject("points").entrySet().associate { it.key.toInt() to it.value.asInt }.toMutableMap())
    }
    private val categories: JsonArray = data.getAsJsonArray("categories")
    private val badges: Map<Int, JsonObject> = data.getAsJsonArray("badges").map { it.asJsonObject }.associateBy { it["id"].asInt }
    val assignments: MutableList<Assignment> = data.getAsJsonArray("assignments").map { it.asJsonObject }.map {
        Assignment(it["id"].asInt, it["badge_id"].asInt, it["user_id"].asInt, it["assigner_id"].asInt,
            it["assigner_type"].asString, it["comment"].stringOrNull(), it["award_date"].asLong, it["is_new"].asBoolean)
    }.toMutableList()
    private val details: JsonObject = data.getAsJsonObject("details")
    private var nextAssignmentId = 1000

    override fun handle(call: ApiCall): MockResponse? {
        val s = call.segments
        if (s.firstOrNull() != "achievements") return null
        val user = call.user ?: return call.unauthorized()
        return when {
            call.isCall("GET", "achievements/ratings") -> call.ok(JsonObject().apply { add("ratings", ratingList(user)) })
            call.method == "GET" && s.size == 4 && s[1] == "ratings" && s[3] == "users" ->
                withRating(call, s[2]) { users(call, user, it) }
            call.method == "GET" && s.size == 4 && s[1] == "ratings" && s[3] == "conditions" ->
                withRating(call, s[2]) { call.ok(JsonObject().apply { addProperty("conditions", it.conditions) }) }
            call.method == "GET" && s.size == 6 && s[1] == "rating" && s[3] == "user" && s[5] == "details" ->
                withRating(call, s[2]) { userDetails(call, user, it, s[4].toIntOrNull()) }
            call.isCall("GET", "achievements/badges") -> call.ok(badgesOf(user, user))
            call.method == "GET" && s.size == 5 && s[1] == "badges" && s[2] == "user" && s[4] == "available" ->
                available(call, user, s[3].toIntOrNull())
            call.isCall("POST", "achievements/badges/users/assign") -> assign(call, user)
            call.isCall("POST", "achievements/badges/users/remove") -> revoke(call, user)
            call.isCall("POST", "achievements/badges/clear-is-new") -> {
                // The user's own awards among badges_assignments lose their "new" mark
                val ids = call.body.getAsJsonArray("badges_assignments")?.map { it.asInt }.orEmpty()
                assignments.filter { it.userId == user && it.id in ids }.forEach { it.isNew = false }
                call.ok(JsonObject())
            }
            else -> null
        }
    }

    /** The ratings the user is in, each once; a manager's team rating is that of the manager's team (is_my_team 1). */
    private fun ratingList(user: Int) = JsonArray().apply {
        ratings.values.filter { user in it.points }.forEach { rating ->
            add(ratingRow(rating, if (rating.isTeamRating == 1 && teams.any { it.first == user }) 1 else 0))
        }
    }

    private fun ratingRow(rating: Rating, isMyTeam: Int) = JsonObject().apply {
        addProperty("id", rating.id)
        addProperty("name", rating.name)
        addProperty("is_my_team", isMyTeam)
        addProperty("is_team_rating", rating.isTeamRating)
    }

    private fun withRating(call: ApiCall, id: String, answer: (Rating) -> MockResponse): MockResponse =
        ratings[id.toIntOrNull()]?.let(answer) ?: call.fail(NO_RATING, "No such rating")

    /** The members by points (the most first, then by id), of the caller's team when is_my_team is 1. */
    private fun standings(rating: Rating, user: Int, isMyTeam: Boolean): List<Pair<Int, Int>> {
        val team = teams.firstOrNull { it.first == user || user in it.second }?.second.orEmpty()
        return rating.points.entries
            .filter { !isMyTeam || it.key in team }
            .sortedWith(compareByDescending<Map.Entry<Int, Int>> { it.value }.thenBy { it.key })
            .map { it.key to it.value }
    }

    /** The place (from 1) of [userId] in these standings, 0 when he is not in them. */
    private fun List<Pair<Int, Int>>.placeOf(userId: Int): Int = indexOfFirst { it.first == userId } + 1

    /** The rating widget of [userId] (the dashboard's, an employee's profile): rating [id], his name, place and points in it. */
    fun widget(id: Int, userId: Int) = JsonObject().apply {
        val place = ratings[id]?.let { standings(it, userId, false) }.orEmpty().placeOf(userId)
        addProperty("id", id)
        addProperty("name", server.core.name(userId))
        addProperty("place", place)
        addProperty("points", ratings[id]?.points?.get(userId) ?: 0)
        addProperty("avatar", "")
    }

    private fun users(call: ApiCall, user: Int, rating: Rating): MockResponse {
        val standings = standings(rating, user, call.query("is_my_team") == "1")
        val offset = call.query("offset")?.toIntOrNull() ?: 0
        val limit = call.query("limit")?.toIntOrNull() ?: standings.size
        val place = standings.placeOf(user)
        return call.ok(JsonObject().apply {
            add("users", JsonArray().apply {
                standings.withIndex().drop(offset).take(limit).forEach { (index, member) ->
                    add(person(member.first).apply {
                        addProperty("order", index + 1)
                        addProperty("points", member.second)
                    })
                }
            })
            add("meta", JsonObject().apply {
                addProperty("offset", offset)
                addProperty("limit", limit)
                addProperty("user_position", place)
                addProperty("total_count", standings.size)
                addProperty("user_points", if (place > 0) standings[place - 1].second else 0)
            })
        })
    }

    private fun userDetails(call: ApiCall, user: Int, rating: Rating, userId: Int?): MockResponse {
        if (userId == null || userId !in people) return call.fail(NO_USER, "No such user")
        val standings = standings(rating, user, call.query("is_my_team") == "1")
        val place = standings.placeOf(userId)
        val own = details[userId.toString()]?.asJsonObject
        return call.ok(badgesOf(user, userId).apply {
            addProperty("user_id", userId)
            addProperty("name", server.core.name(userId))
            add("image", people.getValue(userId)["image"])
            addProperty("position", place)
            addProperty("points", rating.points[userId] ?: 0)
            add("kpi", own?.get("kpi") ?: JsonArray())
            add("materials", own?.get("materials") ?: JsonArray())
        })
    }

    /**
     * The badges as [viewer] sees those of [userId]: each award of the user (the newest first), then
     * the catalogue's badges the user has not got; "new" only for the owner, revocable by whoever gave it.
     */
    fun badgesOf(viewer: Int, userId: Int) = JsonObject().apply {
        val awarded = assignments.filter { it.userId == userId }.sortedByDescending { it.awardDate }
        add("badges", JsonArray().apply {
            awarded.forEach { assignment ->
                add(badge(badges.getValue(assignment.badgeId)).apply {
                    addProperty("is_awarded", true)
                    addProperty("is_new", assignment.isNew && viewer == userId)
                    addProperty("assignment_id", assignment.id)
                    addProperty("award_date", assignment.awardDate)
                    addProperty("comment", assignment.comment)
                    addProperty("can_reject", assignment.assignerId == viewer && viewer != userId)
                    addProperty("assigner_type", assignment.assignerType)
                    addProperty("assigner_name", server.core.name(assignment.assignerId))
                    add("assigner_avatar", people[assignment.assignerId]?.getAsJsonObject("image")?.get("origin") ?: JsonNull.INSTANCE)
                })
            }
            badges.values.filter { badge -> awarded.none { it.badgeId == badge["id"].asInt } && isAvailable(badge) }
                .forEach { add(badge(it).apply { addProperty("is_awarded", false) }) }
        })
        add("categories", categories)
    }

    private fun badge(badge: JsonObject) = JsonObject().apply {
        listOf("id", "name", "description", "icon", "scores", "category_id").forEach { add(it, badge[it]) }
        addProperty("is_limited", limit(badge) != null)
        addProperty("is_available", isAvailable(badge))
    }

    private fun limit(badge: JsonObject): Int? = badge["limit"]?.takeIf { !it.isJsonNull }?.asInt

    private fun isAvailable(badge: JsonObject) = badge["is_available"]?.asBoolean ?: true

    /** How many more of a badge a manager may give (null: no limit). */
    private fun remaining(badge: JsonObject, manager: Int): Int? =
        limit(badge)?.let { limit -> limit - assignments.count { it.badgeId == badge["id"].asInt && it.assignerId == manager } }

    /** Whether [manager] leads a team [userId] is in (not oneself). */
    private fun manages(manager: Int, userId: Int?) =
        userId != null && userId != manager && teams.any { it.first == manager && userId in it.second }

    private fun available(call: ApiCall, user: Int, userId: Int?): MockResponse {
        val manager = call.query("manager_id")?.toIntOrNull() ?: user
        if (manager != user || !manages(user, userId)) return call.fail(UNABLE_TO_AWARD, "You can't award this user")
        return call.ok(JsonObject().apply {
            add("badges", JsonArray().apply {
                badges.values.filter { isAvailable(it) }.forEach { badge ->
                    add(badge(badge).apply {
                        addProperty("is_awarded", false)
                        addProperty("remain_count", remaining(badge, user) ?: 0)
                    })
                }
            })
            add("categories", categories)
        })
    }

    private fun assign(call: ApiCall, user: Int): MockResponse {
        val userId = call.body["user_id"]?.asInt
        if (!manages(user, userId)) return call.fail(UNABLE_TO_AWARD, "You can't award this user")
        val badge = badges[call.body["badge_id"]?.asInt]?.takeIf { isAvailable(it) }
            ?: return call.fail(BADGE_NOT_AVAILABLE, "The badge is not available for the user")
        remaining(badge, user)?.let { if (it <= 0) return call.fail(LIMIT_EXCEEDED, "The limit of this badge is reached") }
        val assignment = Assignment(nextAssignmentId++, badge["id"].asInt, userId!!, user, "manager",
            call.body["comment"]?.stringOrNull()?.takeIf { it.isNotEmpty() }, System.currentTimeMillis() / 1000, true)
        assignments += assignment
        addPoints(userId, badge["scores"].asInt)
        return call.ok(assignment.id)
    }

    private fun revoke(call: ApiCall, user: Int): MockResponse {
        val assignment = assignments.firstOrNull { it.id == call.body["badge_assignment_id"]?.asInt }
            ?: return call.fail(NO_ASSIGNMENT, "The badge is not available for the user")
        if (assignment.assignerId != user) return call.fail(UNABLE_TO_AWARD, "Only the one who gave it can revoke it")
        assignments -= assignment
        addPoints(assignment.userId, -badges.getValue(assignment.badgeId)["scores"].asInt)
        return call.ok(1)
    }

    /** A badge's scores count in every rating the user is in. */
    private fun addPoints(userId: Int, scores: Int) {
        ratings.values.forEach { rating -> rating.points.computeIfPresent(userId) { _, points -> points + scores } }
    }

    private fun person(id: Int) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", server.core.name(id))
        add("image", people[id]?.get("image") ?: JsonNull.INSTANCE)
    }

    private fun JsonElement.stringOrNull(): String? = takeIf { !it.isJsonNull }?.asString

    companion object {
        const val NO_RATING = 8100
        const val NO_USER = 8101
        const val UNABLE_TO_AWARD = 8000
        const val BADGE_NOT_AVAILABLE = 8001
        const val NO_ASSIGNMENT = 8002
        const val LIMIT_EXCEEDED = 8003
    }
}
