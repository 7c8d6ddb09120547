/*
 * Stand-in for the my-team part of the app's backend (see StandInServer): choosing a team or a
 * group of the hierarchy, the modules and materials the team has (with its tasks' categories), the statuses of a material, the
 * employees' attempts (with the check-required list and its count), and the manager's review of a
 * task answer (accept, send back, decline; deleting a comment), the employee filter (group types and
 * form questions, groups level by level and the whole group tree, form answers, the count of employees
 * a selection matches), the saved report filters (the tasks filter's categories narrow the tasks lists), the users activity report and an employee's profile (card, rating and
 * results widgets, contacts and groups, badges), his progress in a track or a program, and a material's employees.
 * Only managers get answers; a
 * manager sees his own employees (manager_id) or a group's members (group_id). Data from
 * data/myteam.json (core names the users; the rating area gives an employee's place and points; the
 * learning area gives a learning module's tracks and programs, a track's nodes and a program's materials);
 * reviews are kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class MyTeamArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("myteam")
    private val managers: List<JsonObject> = data.getAsJsonArray("managers").map { it.asJsonObject }
    private val employees: List<JsonObject> = data.getAsJsonArray("employees").map { it.asJsonObject }
    private val groups: List<JsonObject> = data.getAsJsonArray("groups").map { it.asJsonObject }
    private val modules: List<JsonObject> = data.getAsJsonArray("modules").map { it.asJsonObject }

    /** The team's materials: the data's own, and the tracks and programs of each learning module (the learning area's items). */
    private val materials: List<JsonObject> by lazy {
        data.getAsJsonArray("materials").map { it.asJsonObject } + modules.filter { it["type"].asString == "learning_items" }.flatMap { module ->
            server.learning.modules[module.id]?.let { server.learning.items(it) }.orEmpty().map { item ->
                JsonObject().apply {
                    addProperty("id", item["entity_id"].asInt)
                    addProperty("module_id", module.id)
                    addProperty("type", item["entity_type"].asString)
                    addProperty("name", item["name"].asString)
                }
            }
        }
    }

    /** Attempt id to its current status (checking, completed, failed, refinement, not_started). */
    val attemptStatus = HashMap<Int, String>()

    /** The reviews posted, in order: the attempt id and the body the app sent. */
    val reviews = mutableListOf<Pair<Int, JsonObject>>()

    /** Comments deleted, as "attemptId/commentId". */
    val deletedComments = mutableListOf<String>()

    private val attempts: List<JsonObject> = data.getAsJsonArray("attempts").map { it.asJsonObject }
    private val questions: List<JsonObject> = data.getAsJsonArray("form_questions").map { it.asJsonObject }

    /** Tests and surveys assigned to employees: state, attempts, score and the options chosen per question. */
    private val assignments: List<JsonObject> = data.getAsJsonArray("assignments").map { it.asJsonObject }

    /** The saved report filters: "userId/name" to the filter the app sent. */
    val userFilters = LinkedHashMap<String, JsonObject>()

    init {
        attempts.forEach { attemptStatus[it.id] = it["status"].asString }
    }

    override fun handle(call: ApiCall): MockResponse? {
        val s = call.segments
        if (s.firstOrNull() != "myteam") return null
        val user = call.user ?: return call.unauthorized()
        val manager = managers.firstOrNull { it.id == user } ?: return call.fail(NOT_MANAGER, "The user is not a manager")
        return when {
            call.isCall("GET", "myteam/select-root-groups") -> call.ok(JsonObject().apply {
                add("by_groups", JsonArray().apply {
                    groups.filter { it.int("parent_id") == null }.forEach { root ->
                        add(JsonObject().apply {
                            addProperty("name", root["root"]?.asString)
                            add("groups", JsonArray().apply { add(groupDto(root)) })
                        })
                    }
                })
                add("by_email", JsonObject().apply { addProperty("user_count", team(manager).size) })
            })
            call.method == "GET" && s.size == 3 && s[1] == "select-child-groups" -> childGroups(call, s[2].toIntOrNull())
            call.method == "GET" && s.size == 3 && s[1] == "group-route" -> route(call, s[2].toIntOrNull())
            call.isCall("GET", "myteam/modules") -> call.ok(JsonArray().apply { modules.forEach { add(it) } })
            call.isCall("GET", "myteam/materials") -> materialList(call, manager)
            call.isCall("GET", "myteam/materials/categories") -> call.ok(JsonObject().apply { add("categories", data.getAsJsonArray("categories")) })
            call.isCall("GET", "myteam/widgets/tasks/review-required-widget") -> call.ok(JsonObject().apply {
                addProperty("answers_check_required_count", visibleAttempts(call, manager).count { status(it) == CHECKING })
            })
            call.method == "GET" && s.size == 4 && s[3] == "statuses" -> statuses(call, manager, s[2].toIntOrNull())
            call.method == "GET" && s.size == 6 && s[1] == "tasks" && s[3] == "employees" && s[5] == "answers" ->
                taskAnswer(call, manager, s[2].toIntOrNull(), s[4].toIntOrNull())
            call.method == "GET" && s.size == 3 && s[2] == "attempts" -> attemptList(call, manager)
            call.isCall("GET", "myteam/filters") -> call.ok(JsonObject().apply {
                add("groups", JsonArray().apply {
                    groups.filter { it.int("parent_id") == null }.forEach { add(filterDto(it.id, it["name"].asString, "type_group")) }
                })
                add("forms", JsonArray().apply { questions.forEach { add(filterDto(it.id, it["name"].asString, "type_form")) } })
            })
            call.isCall("GET", "myteam/employees/groups") -> {
                val id = call.query("group_id")?.toIntOrNull()
                val search = call.query("search")?.trim()?.lowercase()
                // Without a search the level's children; with one, the matching groups anywhere under it
                val found = if (search.isNullOrEmpty()) groups.filter { it.int("parent_id") == id }
                else groups.filter { id != null && it.id in subtree(id) - id && it["name"].asString.lowercase().contains(search) }
                pagedItems(call, found.map { g ->
                    JsonObject().apply {
                        addProperty("id", g.id)
                        addProperty("name", g["name"].asString)
                        addProperty("has_children", if (groups.any { it.int("parent_id") == g.id }) 1 else 0)
                    }
                })
            }
            call.isCall("POST", "myteam/employees/form-answers") -> {
                val ids = call.body.getAsJsonArray("question_ids")?.map { it.asInt }.orEmpty()
                val search = call.body.get("search")?.asString?.lowercase()
                val answers = questions.filter { it.id in ids }.flatMap { q -> q.getAsJsonArray("answers").map { it.asString } }
                    .filter { search.isNullOrEmpty() || it.lowercase().contains(search) }
                pagedItems(call, answers.mapIndexed { index, answer ->
                    JsonObject().apply { addProperty("id", index + 1); addProperty("name", answer); addProperty("value", answer) }
                })
            }
            call.isCall("POST", "myteam/groups") -> {
                val root = groups.firstOrNull { it.id == call.body.get("root_id")?.asInt } ?: return call.fail(NOT_FOUND, "No such group")
                call.ok(JsonObject().apply {
                    add("root_group", hierarchyDto(root))
                    add("groups", JsonArray().apply { groups.filter { it.id in subtree(root.id) - root.id }.forEach { add(hierarchyDto(it)) } })
                    add("meta", meta(1, 1, 1))
                })
            }
            call.isCall("POST", "myteam/employees/filter/count") -> call.ok(JsonObject().apply {
                addProperty("count", team(manager, call).count { matches(it, call.body.getAsJsonObject("filter")) })
            })
            call.isCall("GET", "myteam/user-filters") -> call.ok(JsonObject().apply {
                add("items", JsonArray().apply { userFilters.filterKeys { it.startsWith("$user/") }.values.forEach { add(it) } })
            })
            call.isCall("POST", "myteam/user-filters/save") -> {
                val filter = call.body.deepCopy().apply { addProperty("user_id", user) }
                userFilters["$user/${filter.get("name")?.asString}"] = filter
                call.ok(JsonObject().apply { add("filter", filter) })
            }
            call.isCall("GET", "myteam/reports/users_activity") -> {
                // Active: came in within the saved filter's days (30 without one)
                val days = savedDays(user)
                val (active, inactive) = team(manager, call).partition { (it.int("last_active_days_ago") ?: Int.MAX_VALUE) <= days }
                call.ok(JsonObject().apply {
                    add("active", JsonArray().apply { active.forEach { add(activityDto(it)) } })
                    add("inactive", JsonArray().apply { inactive.forEach { add(activityDto(it)) } })
                })
            }
            call.isCall("GET", "myteam/employees") ->
                call.ok(JsonArray().apply { team(manager, call).forEachIndexed { order, e -> add(employeeDto(e, order)) } })
            call.isCall("POST", "myteam/employees/filter") -> {
                val found = team(manager, call).filter { matches(it, call.body.getAsJsonObject("filter")) }
                val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val perPage = 20
                call.ok(JsonObject().apply {
                    add("users", JsonArray().apply {
                        found.drop((page - 1) * perPage).take(perPage).forEach { add(employeeDto(it, found.indexOf(it))) }
                    })
                    add("meta", meta(found.size, page, perPage))
                })
            }
            call.isCall("GET", "myteam/reports") -> reports(call, manager, user)
            call.method == "GET" && s.size == 4 && s[1] == "employees" && s[3] == "materials" ->
                employeeMaterials(call, manager, s[2].toIntOrNull())
            call.method == "GET" && s.size == 6 && (s[1] == "tests" || s[1] == "interviews") && s[3] == "employees" && s[5] == "answers" ->
                answers(call, manager, s[2].toIntOrNull(), s[4].toIntOrNull())
            call.method == "GET" && s.size == 4 && s[1] == "employees" && s[3] == "info" -> employeeInfo(call, manager, s[2].toIntOrNull())
            call.method == "GET" && s.size == 6 && s[1] == "employee" && s[3] == "progress" && s[4] == "learning_track" ->
                trackProgress(call, manager, s[2].toIntOrNull(), s[5].toIntOrNull())
            call.method == "GET" && s.size == 6 && s[1] == "employee" && s[3] == "progress" && s[4] == "learning_program" ->
                programProgress(call, manager, s[2].toIntOrNull(), s[5].toIntOrNull())
            call.method == "GET" && s.size == 4 && s[3] == "employees" -> materialEmployees(call, manager, s[1], s[2].toIntOrNull())
            call.method == "POST" && s.size == 5 && s[2] == "answer" && s[4] == "update" -> review(call, manager, s[3].toIntOrNull())
            call.method == "DELETE" && s.size == 6 && s[2] == "answer" && s[4] == "delete-comment" -> {
                val attempt = s[3].toIntOrNull()?.let { id -> visibleAttempts(call, manager).firstOrNull { it.id == id } }
                    ?: return call.fail(NOT_FOUND, "No such answer")
                deletedComments += "${attempt.id}/${s[5]}"
                call.ok(true)
            }
            else -> null
        }
    }

    /** The employees the call looks at: a group's members (group_id) or the manager's team. */
    private fun team(manager: JsonObject, call: ApiCall? = null): List<JsonObject> {
        val groupId = call?.query("group_id")?.toIntOrNull()
        return if (groupId != null) {
            val ids = subtree(groupId)
            employees.filter { e -> e.getAsJsonArray("groups").any { it.asInt in ids } }
        } else {
            // manager_id: the signed-in manager's own team, or that of a sub-manager below him
            val id = call?.query("manager_id")?.toIntOrNull()
            val lead = if (id == null || id == manager.id) manager
            else managers.firstOrNull { it.id == id && it.id in below(manager) } ?: return emptyList()
            val ids = lead.getAsJsonArray("employees").map { it.asInt }
            employees.filter { it.id in ids }
        }
    }

    /** The managers among a manager's employees, and theirs, all the way down. */
    private fun below(manager: JsonObject): Set<Int> = manager.getAsJsonArray("employees").map { it.asInt }
        .mapNotNull { id -> managers.firstOrNull { it.id == id } }
        .flatMap { setOf(it.id) + below(it) }.toSet()

    private fun subtree(id: Int): Set<Int> =
        setOf(id) + groups.filter { it.int("parent_id") == id }.flatMap { subtree(it.id) }

    private fun groupDto(group: JsonObject) = JsonObject().apply {
        addProperty("id", group.id)
        addProperty("name", group["name"].asString)
        addProperty("group_count", groups.count { it.int("parent_id") == group.id })
        addProperty("user_count", employees.count { e -> e.getAsJsonArray("groups").any { it.asInt in subtree(group.id) } })
    }

    private fun childGroups(call: ApiCall, id: Int?): MockResponse {
        val parent = groups.firstOrNull { it.id == id } ?: return call.ok(JsonObject().apply {
            add("parent", JsonObject().apply { addProperty("id", id ?: 0); addProperty("name", "Unknown group") })
        })
        val children = groups.filter { it.int("parent_id") == parent.id }
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = call.query("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        return call.ok(JsonObject().apply {
            add("parent", groupDto(parent))
            add("groups", JsonArray().apply { children.drop((page - 1) * perPage).take(perPage).forEach { add(groupDto(it)) } })
            add("meta", meta(children.size, page, perPage))
        })
    }

    private fun route(call: ApiCall, id: Int?): MockResponse {
        val path = mutableListOf<JsonObject>()
        var group = groups.firstOrNull { it.id == id }
        while (group != null) {
            path.add(0, JsonObject().apply { addProperty("id", group!!.id); addProperty("name", group!!["name"].asString) })
            group = groups.firstOrNull { it.id == group!!.int("parent_id") }
        }
        return call.ok(JsonObject().apply { add("route", JsonArray().apply { path.forEach { add(it) } }) })
    }

    /** Materials of a module (module_id) and type (learning_materials: programs and tracks), with the team's progress; search by name; paged. */
    private fun materialList(call: ApiCall, manager: JsonObject): MockResponse {
        val moduleId = call.query("module_id")?.toIntOrNull()
        val type = call.query("type")?.takeIf { it.isNotEmpty() }
        val search = call.query("search")?.trim()?.lowercase()
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = 20
        val teamIds = team(manager, call).map { it.id }
        val found = materials.filter {
            (moduleId == null || it.int("module_id") == moduleId) &&
                (type == null || it["type"].asString == type || type == LEARNING_MATERIALS && it["type"].asString in LEARNING_TYPES) &&
                (search.isNullOrEmpty() || it["name"].asString.lowercase().contains(search)) &&
                inSavedCategories(manager.id, it)
        }
        val items = JsonArray()
        found.drop((page - 1) * perPage).take(perPage).forEach { material ->
            // Task answers (attempts) and the results of assigned tests and surveys (assignments, once begun)
            val own = attempts.filter { it.int("material_id") == material.id && it.int("user_id") in teamIds }.map { it.int("user_id") to status(it) } +
                assignments.filter { it.int("material_id") == material.id && it.int("user_id") in teamIds && it["status"].asString != APPOINTED }
                    .map { it.int("user_id") to it["status"].asString }
            // The employees the material is assigned to, as its own page lists them (a task, which no one is assigned, is the team's)
            val assigned = if (material["type"].asString == "tasks") teamIds
                else assignments.filter { it.int("material_id") == material.id && it.int("user_id") in teamIds }.map { it.int("user_id") }
            items.add(JsonObject().apply {
                addProperty("id", material.id)
                addProperty("type", material["type"].asString)
                addProperty("name", material["name"].asString)
                addProperty("module_id", material.int("module_id"))
                addProperty("module_name", modules.firstOrNull { it.id == material.int("module_id") }?.get("name")?.asString)
                add("progress", JsonObject().apply {
                    addProperty("not_started", assigned.size - own.filter { it.second in setOf(FAILED, FAIL, COMPLETED) }.map { it.first }.toSet().size)
                    addProperty("fail", own.count { it.second == FAILED || it.second == FAIL })
                    addProperty("success", own.count { it.second == COMPLETED })
                    addProperty("accepted", own.count { it.second == COMPLETED })
                    addProperty("assigned", assigned.size)
                })
            })
        }
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(server.gson.toJson(JsonObject().apply {
                add("success", items)
                add("meta", meta(found.size, page, perPage))
            }))
    }

    private fun statuses(call: ApiCall, manager: JsonObject, materialId: Int?): MockResponse {
        val material = materials.firstOrNull { it.id == materialId } ?: return call.fail(NOT_FOUND, "No such material")
        // A task outside the saved categories has no one in any status
        val teamIds = if (inSavedCategories(manager.id, material)) team(manager, call).map { it.id } else emptyList()
        val own = attempts.filter { it.int("material_id") == material.id && it.int("user_id") in teamIds }
        fun dto(name: String, regular: String, list: List<JsonObject>) = JsonObject().apply {
            addProperty("name", name)
            addProperty("regular_name", regular)
            addProperty("users", list.map { it.int("user_id") }.toSet().size)
            addProperty("attempts", list.size)
        }
        val notStarted = teamIds.filter { id -> own.none { it.int("user_id") == id } }
        return call.ok(JsonObject().apply {
            add("statuses", JsonObject().apply {
                add("on_review", dto("On review", CHECKING, own.filter { status(it) == CHECKING }))
                add("refinement", dto("Sent back", REFINEMENT, own.filter { status(it) == REFINEMENT }))
                add("declined", dto("Declined", FAILED, own.filter { status(it) == FAILED }))
                add("accepted", dto("Accepted", COMPLETED, own.filter { status(it) == COMPLETED }))
                add("not_started", JsonObject().apply {
                    addProperty("name", "Not started")
                    addProperty("regular_name", "not_started")
                    addProperty("users", notStarted.size)
                    addProperty("attempts", 0)
                })
            })
        })
    }

    private fun status(attempt: JsonObject): String = attemptStatus[attempt.id] ?: attempt["status"].asString

    /** The attempts of the team's employees (manager_id or group_id of the call). */
    private fun visibleAttempts(call: ApiCall, manager: JsonObject): List<JsonObject> {
        val teamIds = team(manager, call).map { it.id }
        return attempts.filter { it.int("user_id") in teamIds }
    }

    /**
     * material_id, status, check_required_by_manager (1: only those waiting for a check), search
     * (employee's name), page and per_page.
     */
    private fun attemptList(call: ApiCall, manager: JsonObject): MockResponse {
        val materialId = call.query("material_id")?.toIntOrNull()
        val status = call.query("status")?.takeIf { it.isNotEmpty() }
        val checkRequired = call.query("check_required_by_manager") == "1"
        val search = call.query("search")?.trim()?.lowercase()
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = call.query("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val found = visibleAttempts(call, manager).filter { attempt ->
            val employee = employees.first { it.id == attempt.int("user_id") }
            (materialId == null || attempt.int("material_id") == materialId) &&
                (status == null || status(attempt) == status) &&
                (!checkRequired || status(attempt) == CHECKING) &&
                inSavedCategories(manager.id, materials.first { it.id == attempt.int("material_id") }) &&
                (search.isNullOrEmpty() || fullName(employee).lowercase().contains(search))
        }
        return call.ok(JsonObject().apply {
            add("attempts", JsonArray().apply {
                found.drop((page - 1) * perPage).take(perPage).forEach { attempt ->
                    val employee = employees.first { it.id == attempt.int("user_id") }
                    val material = materials.first { it.id == attempt.int("material_id") }
                    add(JsonObject().apply {
                        addProperty("id", attempt.id)
                        addProperty("task_id", material.id)
                        addProperty("task_name", material["name"].asString)
                        addProperty("answer_date", attempt["answer_date"].asLong)
                        add("user", JsonObject().apply {
                            addProperty("id", employee.id)
                            addProperty("first_name", server.core.firstName(employee.id))
                            addProperty("last_name", server.core.lastName(employee.id))
                        })
                    })
                }
            })
            add("meta", meta(found.size, page, perPage))
        })
    }

    /**
     * An employee's answer to a task (answer_id is the attempt): its state, the last review, the
     * task and the fields he sent with the reviewers' comments (less the deleted ones).
     */
    private fun taskAnswer(call: ApiCall, manager: JsonObject, taskId: Int?, userId: Int?): MockResponse {
        val attemptId = call.query("answer_id")?.toIntOrNull()
        val attempt = visibleAttempts(call, manager).firstOrNull {
            it.id == attemptId && it.int("material_id") == taskId && it.int("user_id") == userId
        } ?: return call.fail(NOT_FOUND, "No such answer")
        val employee = employees.first { it.id == userId }
        val material = materials.first { it.id == taskId }
        val review = reviews.lastOrNull { it.first == attempt.id }?.second
        return call.ok(JsonObject().apply {
            addProperty("id", attempt.id)
            addProperty("status", status(attempt))
            addProperty("review_date", if (review != null) 1765700000L else 0L)
            addProperty("comment", review?.get("comment")?.takeIf { !it.isJsonNull }?.asString)
            if (review != null) add("reviewer", JsonObject().apply {
                addProperty("id", manager.id)
                addProperty("name", server.core.name(manager.id))
                addProperty("type", "manager")
            })
            add("user", JsonObject().apply {
                addProperty("id", employee.id)
                addProperty("name", fullName(employee))
                addProperty("avatar", "")
            })
            add("task", JsonObject().apply {
                addProperty("id", material.id)
                addProperty("name", material["name"].asString)
                addProperty("description", material["description"]?.asString ?: "")
            })
            add("fields", JsonArray().apply {
                attempt.getAsJsonArray("fields")?.forEach { element ->
                    val field = element.asJsonObject.deepCopy()
                    field.getAsJsonArray("reviewer_comments")?.let { comments ->
                        field.add("reviewer_comments", JsonArray().apply {
                            comments.filter { "${attempt.id}/${it.asJsonObject.id}" !in deletedComments }.forEach {
                                it.asJsonObject.getAsJsonObject("user").run { addProperty("name", server.core.name(id)) }
                                add(it)
                            }
                        })
                    }
                    add(field)
                }
            })
        })
    }

    /** Body {status: accepted|refinement|declined, fields: [...], comment}: the attempt takes the new state. */
    private fun review(call: ApiCall, manager: JsonObject, attemptId: Int?): MockResponse {
        val attempt = visibleAttempts(call, manager).firstOrNull { it.id == attemptId }
            ?: return call.fail(NOT_FOUND, "No such answer")
        if (status(attempt) != CHECKING) return call.fail(ALREADY_CHECKED, "The answer is already checked")
        val newStatus = when (call.body.get("status")?.asString) {
            "accepted" -> COMPLETED
            "declined" -> FAILED
            "refinement" -> REFINEMENT
            else -> return call.fail(BAD_STATUS, "Unknown review status")
        }
        attemptStatus[attempt.id] = newStatus
        reviews += attempt.id to call.body
        return call.ok(true)
    }

    private fun filterDto(id: Int, name: String, type: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("type", type)
    }

    /** A group of the flat tree: has_users when employees are in it directly. */
    private fun hierarchyDto(group: JsonObject) = JsonObject().apply {
        addProperty("id", group.id)
        add("parent_id", group["parent_id"] ?: JsonNull.INSTANCE)
        addProperty("name", group["name"].asString)
        addProperty("has_users", if (employees.any { e -> e.getAsJsonArray("groups").any { it.asInt == group.id } }) 1 else 0)
        addProperty("has_children", if (groups.any { it.int("parent_id") == group.id }) 1 else 0)
    }

    /**
     * Whether the employee fits the filter: for each form question one of its answers, and for each
     * root group one of its groups (with the groups under them).
     */
    private fun matches(employee: JsonObject, filter: JsonObject?): Boolean {
        val forms = filter?.getAsJsonArray("forms")?.map { it.asJsonObject }.orEmpty()
        val byGroups = filter?.getAsJsonArray("groups")?.map { it.asJsonObject }.orEmpty()
        val own = employee.getAsJsonArray("groups").map { it.asInt }
        return forms.all { form ->
            val answer = employee.getAsJsonObject("form")?.get(form["id"].asString)?.asString
            form.getAsJsonArray("answers").any { it.asString == answer }
        } && byGroups.all { group ->
            val ids = group.getAsJsonArray("ids").flatMap { subtree(it.asInt) }
            own.any { it in ids }
        }
    }

    private fun activityDto(employee: JsonObject) = JsonObject().apply {
        addProperty("id", employee.id)
        addProperty("name", fullName(employee))
        addProperty("last_active", employee.int("last_active_days_ago")?.let { System.currentTimeMillis() / 1000 - it * 86400L } ?: 0L)
    }

    /** A page of [items] in the paged envelope ({"data": {"items"}, "meta"}). */
    private fun pagedItems(call: ApiCall, items: List<JsonObject>): MockResponse {
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = 20
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(JsonObject().apply {
                add("data", JsonObject().apply {
                    add("items", JsonArray().apply { items.drop((page - 1) * perPage).take(perPage).forEach { add(it) } })
                })
                add("meta", meta(items.size, page, perPage))
                add("error", JsonNull.INSTANCE)
            }.toString())
    }

    private val JsonObject.id: Int get() = this["id"].asInt

    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt

    /**
     * An employee's profile for the manager: the card with the manager as chief, the rating and results
     * widgets (results per module and type from the materials his materials list gives, tracks and programs as
     * learning items: completed, failed, the rest not finished),
     * the data tab's sections (contacts, groups) and the groups with the names above them.
     */
    private fun employeeInfo(call: ApiCall, manager: JsonObject, id: Int?): MockResponse {
        val employee = team(manager, call).firstOrNull { it.id == id } ?: return call.fail(NOT_FOUND, "No such employee")
        val employeeGroups = employee.getAsJsonArray("groups").mapNotNull { gid -> groups.firstOrNull { it.id == gid.asInt } }
        val results = assignments.filter { it.int("user_id") == employee.id }.groupBy { a ->
            material(a).let { it.int("module_id") to it["type"].asString.let { type -> if (type in LEARNING_TYPES) "learning_items" else type } }
        }
        // The employee's badges and their categories, as the rating area gives them to the manager.
        val badges = server.rating.badgesOf(call.user!!, employee.id)
        return call.ok(JsonObject().apply {
            addProperty("id", employee.id)
            addProperty("name", server.core.firstName(employee.id))
            addProperty("last_name", server.core.lastName(employee.id))
            addProperty("position", employee["position"]?.asString)
            addProperty("last_active", System.currentTimeMillis() / 1000 - 86400L * (employee.int("last_active_days_ago") ?: 0))
            addProperty("is_favorite", 0)
            add("chief", JsonObject().apply {
                addProperty("name", server.core.name(manager.id))
                addProperty("phone", manager["phone"]?.asString ?: "")
                addProperty("email", manager["email"]?.asString ?: "")
            })
            add("widgets", JsonArray().apply {
                employee.int("rating")?.let { rating ->
                    add(JsonObject().apply {
                        addProperty("id", 1); addProperty("name", "Rating"); addProperty("order", 0); addProperty("type", "rating")
                        add("data", server.rating.widget(rating, employee.id))
                    })
                }
                add(JsonObject().apply {
                    addProperty("id", 3); addProperty("name", "Badges"); addProperty("order", 2); addProperty("type", "badge")
                    add("data", badges)
                })
                add(JsonObject().apply {
                    addProperty("id", 2); addProperty("name", "Results"); addProperty("order", 1); addProperty("type", "results")
                    add("data", JsonArray().apply {
                        results.forEach { (key, list) ->
                            val module = modules.firstOrNull { it.id == key.first } ?: return@forEach
                            add(JsonObject().apply {
                                addProperty("type", key.second)
                                addProperty("module_id", module.id)
                                addProperty("module_name", module["name"].asString)
                                add("amount", JsonObject().apply {
                                    addProperty("success", list.count { it["status"].asString == COMPLETED })
                                    addProperty("fail", list.count { it["status"].asString == FAIL })
                                    addProperty("not_started", list.count { it["status"].asString != COMPLETED && it["status"].asString != FAIL })
                                    addProperty("participated", 0)
                                })
                            })
                        }
                    })
                })
            })
            add("info", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("name", "Contacts")
                    add("items", JsonArray().apply {
                        add(JsonObject().apply {
                            addProperty("key", "E-mail")
                            addProperty("value", employee["email"]?.asString ?: "")
                            addProperty("type", if (employee.has("email")) 2 else 4)
                        })
                    })
                })
                add(JsonObject().apply {
                    addProperty("name", "Groups")
                    add("items", JsonArray().apply {
                        employeeGroups.forEach { g ->
                            add(JsonObject().apply {
                                addProperty("key", g["name"].asString); addProperty("value", ""); addProperty("type", 7); addProperty("parent_id", g.id)
                            })
                        }
                    })
                })
            })
            badges.entrySet().forEach { add(it.key, it.value) }
            add("groups", JsonArray().apply {
                employeeGroups.forEach { g ->
                    add(JsonObject().apply {
                        addProperty("id", g.id)
                        addProperty("name", g["name"].asString)
                        add("path", JsonArray().apply { ancestors(g).forEach { add(it["name"].asString) } })
                    })
                }
            })
        })
    }

    /** The days of the manager's saved users-activity filter (30 without one). */
    private fun savedDays(user: Int): Int = userFilters["$user/team_report_user_activity"]?.getAsJsonObject("value")
        ?.get("count_days")?.takeIf { !it.isJsonNull }?.asInt ?: 30

    /** Whether the manager's saved tasks filter keeps [material]: any but a task, or a task of its categories (all with none picked). */
    private fun inSavedCategories(user: Int, material: JsonObject): Boolean {
        val ids = userFilters["$user/team_materials_tasks"]?.getAsJsonObject("value")?.get("category_ids")
            ?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }.orEmpty()
        return material["type"].asString != "tasks" || ids.isEmpty() || material.int("category_id") in ids
    }

    private fun fullName(employee: JsonObject) = server.core.name(employee.id)

    /**
     * An employee of the list: his progress per material type (task answers from the attempts,
     * tests and surveys from the assignments: completed, failed, the rest not finished), when he
     * was last active and, for a sub-manager, how many employees he leads.
     */
    private fun employeeDto(employee: JsonObject, order: Int) = JsonObject().apply {
        val led = managers.firstOrNull { it.id == employee.id }
        addProperty("id", employee.id)
        addProperty("name", fullName(employee))
        addProperty("order", order)
        val states = attempts.filter { it.int("user_id") == employee.id }.map { "tasks" to status(it) } +
            assignments.filter { it.int("user_id") == employee.id }.map { a -> material(a)["type"].asString to a["status"].asString }
        add("progress", JsonArray().apply {
            states.groupBy({ it.first }, { it.second }).forEach { (type, list) ->
                add(JsonObject().apply {
                    addProperty("type", type)
                    add("amount", JsonObject().apply {
                        addProperty("not_started", list.count { it != COMPLETED && it != FAILED && it != FAIL })
                        addProperty("fail", list.count { it == FAILED || it == FAIL })
                        addProperty("success", list.count { it == COMPLETED })
                    })
                })
            }
        })
        employee.int("last_active_days_ago")?.let { addProperty("last_active", System.currentTimeMillis() / 1000 - it * 86400L) }
        addProperty("employees_count", led?.getAsJsonArray("employees")?.size() ?: 0)
        addProperty("is_chief", if (led != null) 1 else 0)
    }

    private fun material(assignment: JsonObject) = materials.first { it.id == assignment.int("material_id") }

    /**
     * The report widgets with their percent: users active within the saved period, the share of the
     * team's assigned materials completed, and the average score of the finished tests.
     */
    private fun reports(call: ApiCall, manager: JsonObject, user: Int): MockResponse {
        val team = team(manager, call)
        val days = savedDays(user)
        val own = assignments.filter { it.int("user_id") in team.map { e -> e.id } }
        val scores = own.filter { material(it)["type"].asString == "tests" && it["status"].asString in setOf(COMPLETED, FAIL) }
            .map { it["percent"].asFloat }
        fun percent(part: Int, all: Int) = if (all == 0) 0f else part * 100f / all
        return call.ok(JsonObject().apply {
            add("reports", JsonArray().apply {
                listOf(
                    "users_activity" to percent(team.count { (it.int("last_active_days_ago") ?: Int.MAX_VALUE) <= days }, team.size),
                    "materials_passing" to percent(own.count { it["status"].asString == COMPLETED }, own.size),
                    "tests_average_passing" to (if (scores.isEmpty()) 0f else scores.average().toFloat()),
                ).forEach { (type, value) -> add(JsonObject().apply { addProperty("type", type); addProperty("percent", value) }) }
            })
        })
    }

    /** The tests and surveys assigned to an employee of the team, with his progress in each. */
    private fun employeeMaterials(call: ApiCall, manager: JsonObject, id: Int?): MockResponse {
        val employee = team(manager, call).firstOrNull { it.id == id } ?: return call.fail(NOT_FOUND, "No such employee")
        return call.ok(JsonObject().apply {
            add("user", JsonObject().apply {
                addProperty("id", employee.id)
                addProperty("name", fullName(employee))
                addProperty("last_active", System.currentTimeMillis() / 1000 - 86400L * (employee.int("last_active_days_ago") ?: 0))
            })
            add("materials", JsonArray().apply {
                assignments.filter { it.int("user_id") == employee.id }.forEachIndexed { order, a ->
                    val material = material(a)
                    val type = material["type"].asString
                    add(JsonObject().apply {
                        addProperty("id", material.id)
                        addProperty("name", material["name"].asString)
                        addProperty("type", type)
                        addProperty("module_id", material.int("module_id"))
                        addProperty("module_name", modules.firstOrNull { it.id == material.int("module_id") }?.get("name")?.asString)
                        addProperty("order", order)
                        add("progress", progressDto(a, "_progress"))
                    })
                }
            })
        })
    }

    /**
     * An employee's progress in a material assigned to him ([assignment]): its state, and a test's attempts
     * (checking while its state is, checked once finished with a question no option scores), a survey's questions
     * or an event's state from the events area, each under its kind's name and [suffix] (test_progress or test).
     */
    private fun progressDto(assignment: JsonObject, suffix: String) = JsonObject().apply {
        val material = material(assignment)
        val finished = assignment["status"].asString in setOf(COMPLETED, FAIL)
        addProperty("status", assignment["status"].asString)
        addProperty("percent", assignment.int("percent") ?: 0)
        addProperty("end_time", assignment.int("complete_date") ?: 0)
        when (material["type"].asString) {
            "tests" -> add("test$suffix", JsonObject().apply {
                addProperty("current_turn", assignment.int("current_turn") ?: 0)
                addProperty("turns_count", assignment.int("turns_count") ?: 1)
                addProperty("is_checked", if (finished && material.getAsJsonArray("questions")?.any { !it.asJsonObject.has("correct") } == true) 1 else 0)
                addProperty("is_checking", if (assignment["status"].asString == CHECKING) 1 else 0)
                addProperty("test_time", 0)
                addProperty("complete_date", assignment.int("complete_date") ?: 0)
                addProperty("percent", assignment.int("percent") ?: 0)
            })
            "interviews" -> add("interview$suffix", JsonObject().apply {
                addProperty("complete_date", assignment.int("complete_date") ?: 0)
                addProperty("questions", material.getAsJsonArray("questions")?.size() ?: 0)
            })
            "events" -> add("event$suffix", JsonObject().apply {
                addProperty("user_status", server.events.status(assignment.int("user_id")!!, material.id))
            })
        }
    }

    /**
     * An employee's answers to a test or survey he finished: each question with its options, those
     * he chose marked; a test's question is correct when he chose just the right options, a text
     * answer comes as the comment.
     */
    private fun answers(call: ApiCall, manager: JsonObject, materialId: Int?, userId: Int?): MockResponse {
        if (team(manager, call).none { it.id == userId }) return call.fail(NOT_FOUND, "No such employee")
        val assignment = assignments.firstOrNull { it.int("user_id") == userId && it.int("material_id") == materialId }
            ?.takeIf { it.has("answers") } ?: return call.fail(NOT_FOUND, "No answers")
        val material = material(assignment)
        val chosen = assignment.getAsJsonObject("answers")
        return call.ok(JsonArray().apply {
            material.getAsJsonArray("questions").map { it.asJsonObject }.forEachIndexed { order, q ->
                val answer = chosen[q.id.toString()]
                val picked = answer?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }.orEmpty()
                val correct = q.getAsJsonArray("correct")?.map { it.asInt }
                add(JsonObject().apply {
                    addProperty("id", q.id)
                    addProperty("question", q["question"].asString)
                    addProperty("type", q["type"].asString)
                    addProperty("order", order + 1)
                    answer?.takeIf { it.isJsonPrimitive }?.let { addProperty("comment", it.asString) }
                    addProperty("status", when {
                        answer == null -> "no_answer"
                        correct == null -> null
                        picked.toSet() == correct.toSet() -> "correct"
                        else -> "not_correct"
                    })
                    add("answers", JsonArray().apply {
                        q.getAsJsonArray("options")?.map { it.asJsonObject }?.forEach { option ->
                            add(JsonObject().apply {
                                addProperty("id", option.id)
                                addProperty("answer", option["answer"].asString)
                                addProperty("is_user_answer", if (option.id in picked) 1 else 0)
                            })
                        }
                    })
                })
            }
        })
    }

    /** The assignment of the material [materialId] of [type] to the employee [userId]. */
    private fun assignment(userId: Int?, materialId: Int?, type: String): JsonObject? = assignments.firstOrNull {
        it.int("user_id") == userId && it.int("material_id") == materialId && material(it)["type"].asString == type
    }

    /** The points an employee has of his [assignment] of a program (his materials' points), and the program's most. */
    private fun programPoints(assignment: JsonObject?, program: JsonObject?): Pair<Int, Int> =
        (assignment?.getAsJsonObject("materials")?.entrySet()?.sumOf { it.value.asJsonObject.int("points") ?: 0 } ?: 0) to
            (program?.let(::programMaterials)?.sumOf { it.int("max_points") ?: 0 } ?: 0)

    /** A program's materials, as its learning module in the learning area gives them. */
    private fun programMaterials(program: JsonObject): List<JsonObject> =
        server.learning.modules[program.int("module_id")]?.let { server.learning.programMaterials(it, program.id) }.orEmpty()

    /**
     * An employee's progress in a track assigned to him: the track with his state and its nodes (the
     * learning area's), each with his progress in its program (his assignment of it; not begun without
     * one) or his state in its event (the events area's).
     */
    private fun trackProgress(call: ApiCall, manager: JsonObject, userId: Int?, trackId: Int?): MockResponse {
        if (team(manager, call).none { it.id == userId }) return call.fail(NOT_FOUND, "No such employee")
        val own = assignment(userId, trackId, "learning_track") ?: return call.fail(NOT_FOUND, "No such track")
        val track = material(own)
        return call.ok(JsonObject().apply {
            add("learning_track", JsonObject().apply {
                addProperty("id", track.id)
                addProperty("name", track["name"].asString)
                addProperty("track_stat_status", own["status"].asString)
                addProperty("track_stat_percent", own.int("percent") ?: 0)
                addProperty("track_stat_end_time", own.int("complete_date") ?: 0)
            })
            add("nodes", JsonArray().apply {
                server.learning.modules[track.int("module_id")]?.let { server.learning.nodes(it, "learning_track_${track.id}") }?.map { it.asJsonObject }.orEmpty().forEach { node ->
                    val result = assignment(userId, node.int("entity_id"), node["entity_type"].asString)
                    val (points, maxPoints) = programPoints(result, materials.firstOrNull { it.id == node.int("entity_id") && it["type"] == node["entity_type"] })
                    add(node.deepCopy().apply {
                        add("statistic", JsonObject().apply {
                            addProperty("status", result?.get("status")?.asString ?: APPOINTED)
                            addProperty("percent", result?.int("percent") ?: 0)
                            addProperty("end_time", result?.int("complete_date") ?: 0)
                            addProperty("points", points)
                            addProperty("max_points", maxPoints)
                            if (node["entity_type"].asString == "event") addProperty("user_status", server.events.status(userId!!, node.int("entity_id")!!))
                        })
                    })
                }
            })
        })
    }

    /** An employee's progress in a program assigned to him: his state and his result in each of its materials. */
    private fun programProgress(call: ApiCall, manager: JsonObject, userId: Int?, programId: Int?): MockResponse {
        if (team(manager, call).none { it.id == userId }) return call.fail(NOT_FOUND, "No such employee")
        val own = assignment(userId, programId, "learning_program") ?: return call.fail(NOT_FOUND, "No such program")
        val program = material(own)
        return call.ok(JsonObject().apply {
            addProperty("id", program.id)
            addProperty("name", program["name"].asString)
            addProperty("percent", own.int("percent") ?: 0)
            addProperty("status", own["status"].asString)
            add("materials", JsonArray().apply {
                programMaterials(program).forEach { item ->
                    val result = own.getAsJsonObject("materials")?.getAsJsonObject(item.id.toString())
                    add(JsonObject().apply {
                        addProperty("id", item.id)
                        addProperty("name", item["name"].asString)
                        addProperty("type", item["type"].asString)
                        addProperty("status", result?.get("status")?.asString ?: APPOINTED)
                        addProperty("points", result?.int("points") ?: 0)
                        addProperty("max_points", item.int("max_points") ?: 0)
                    })
                }
            })
        })
    }

    /**
     * A material of the team ([type] as the path names it) with the employees it is assigned to and
     * each one's progress in it (an event's state from the events area).
     */
    private fun materialEmployees(call: ApiCall, manager: JsonObject, type: String, id: Int?): MockResponse {
        val material = materials.firstOrNull { it.id == id && it["type"].asString == type } ?: return call.fail(NOT_FOUND, "No such material")
        val teamIds = team(manager, call).map { it.id }
        return call.ok(JsonObject().apply {
            add("material", JsonObject().apply {
                addProperty("id", material.id)
                addProperty("name", material["name"].asString)
                addProperty("type", type)
                if (type in LEARNING_TYPES) add(type, JsonObject())
            })
            add("users", JsonArray().apply {
                assignments.filter { it.int("material_id") == material.id && it.int("user_id") in teamIds }.forEachIndexed { order, a ->
                    val userId = a.int("user_id")!!
                    add(JsonObject().apply {
                        addProperty("id", userId)
                        addProperty("name", server.core.name(userId))
                        addProperty("order", order)
                        add("progress", progressDto(a, ""))
                    })
                }
            })
        })
    }

    /** The groups above [group], the root first. */
    private fun ancestors(group: JsonObject): List<JsonObject> {
        val parent = groups.firstOrNull { it.id == group.int("parent_id") } ?: return emptyList()
        return ancestors(parent) + parent
    }

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        add("pagination", JsonObject().apply {
            addProperty("total_count", total)
            addProperty("pages_count", maxOf(1, (total + perPage - 1) / perPage))
            addProperty("current_page", page)
            addProperty("per_page", perPage)
        })
    }

    companion object {
        const val CHECKING = "checking"
        const val COMPLETED = "completed"
        const val FAILED = "failed"
        const val REFINEMENT = "refinement"
        /** An assigned test's failed state. */
        const val FAIL = "fail"
        /** An assigned test or survey not begun. */
        const val APPOINTED = "appointed"
        /** The type the app asks a learning module's materials by: its programs and tracks. */
        const val LEARNING_MATERIALS = "learning_materials"
        val LEARNING_TYPES = setOf("learning_program", "learning_track")
        const val NOT_MANAGER = 13003
        const val NOT_FOUND = 13004
        const val ALREADY_CHECKED = 13010
        const val BAD_STATUS = 13011
    }
}
