/*
 * Stand-in for the learning part of the app's backend (see StandInServer): a learning module's
 * categories and tags, its learning items (tracks and programs) with their update lists and the
 * signed-in user's statistic (with the user's certificate, which the results area holds), a track's nodes and its
 * state for the user, the reviews of a learning item (the user's own posted and kept), the legacy programs with
 * their materials and the user's statistics of both (and the statistics the app sends), the test materials' questions and sections, the long reads'
 * pages, the comments of tracks and programs and the reviews of programs, and page, video and other material files
 * (the global search, GET search, is the profile area's). Its state comes from data/learning.json
 * and is kept in memory.
 * Lists are paged by "page" (from 1) and "per_page" (20 unless given).
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse

class LearningArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("learning")
    /** The learning modules by id (a test may serve one module's data under another module's id too). */
    val modules: MutableMap<Int, JsonObject> = data.getAsJsonArray("modules").map { it.asJsonObject }.associateBy { it["id"].asInt }.toMutableMap()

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
                page(call, "learning_items", JsonArray().apply { statistics(module, user).filter { it["learning_item_id"].asString in ids }.forEach { add(withCertificate(it, module, user)) } })
            } ?: noModule(call)
        }
        call.method == "GET" && call.segments.size == 3 && call.path.startsWith("learning/files/") -> file(call, call.segments[2])
        call.method == "GET" && call.segments.size == 3 && call.segments[0] == "learning-items" && call.segments[2] == "nodes" -> signedIn(call) {
            module(call)?.let { page(call, "nodes", nodes(it, call.segments[1])) } ?: noModule(call)
        }
        call.method == "GET" && call.segments.size == 4 && call.path.startsWith("learning-items/tracks/") && call.segments[3] == "status" -> signedIn(call) { user ->
            module(call)?.let { trackStatus(call, it, call.segments[2], user) } ?: noModule(call)
        }
        call.method == "POST" && call.segments.size == 4 && call.segments[0] == "learning-items" && call.path.endsWith("/node/deadline") -> signedIn(call) {
            call.ok(JsonArray())
        }
        call.segments.size == 3 && call.segments[0] == "learning-items" && call.segments[2] == "feedback" && call.method == "GET" -> signedIn(call) {
            feedbackPage(call, call.segments[1])
        }
        call.path.startsWith("learning-items/") && call.path.endsWith("/feedback/current-user-feedback") && call.segments.size == 4 -> signedIn(call) { user ->
            if (call.method == "POST") postFeedback(call, call.segments[1], user)
            else call.ok(JsonObject().apply { add("feedback", feedback(call.segments[1]).firstOrNull { it["user_id"].asInt == user }?.let(::named)) })
        }
        call.isCall("GET", "learning-programs") || call.isCall("POST", "learning-programs") -> signedIn(call) { user ->
            module(call)?.let { module ->
                val ids = call.body.getAsJsonArray("learning_programs")?.map { it.asInt }?.toSet()
                page(call, "learning_programs", JsonArray().apply { programs(module).filter { ids == null || it["id"].asInt in ids }.forEach { add(withFavorite(it, user)) } })
            } ?: noModule(call)
        }
        call.isCall("POST", "learning-programs/stat") -> signedIn(call) { user ->
            module(call)?.let { module ->
                val ids = call.body.getAsJsonArray("learning_programs")?.map { it.asInt }?.toSet().orEmpty()
                val all = module.getAsJsonObject("program_statistics")?.getAsJsonArray(user.toString())?.map { it.asJsonObject }.orEmpty()
                page(call, "learning_programs", JsonArray().apply { all.filter { it["id"].asInt in ids }.forEach { add(withCertificate(it, module, user)) } })
            } ?: noModule(call)
        }
        call.isCall("POST", "materials") -> signedIn(call) {
            val ids = call.body.getAsJsonArray("materials")?.map { it.asInt }?.toSet().orEmpty()
            page(call, "materials", JsonArray().apply { materials.filter { it["id"].asInt in ids }.forEach { add(withMaterialUrls(it)) } })
        }
        call.isCall("POST", "materials/stat/update") -> signedIn(call) { user -> recordMaterialStatistics(call, user) }
        call.isCall("POST", "materials/tests/questions") -> signedIn(call) {
            page(call, "questions", JsonArray().apply { byMaterial(testQuestions, call.body.getAsJsonArray("tests")).forEach { add(withImageUrls(it.asJsonObject)) } })
        }
        call.isCall("POST", "materials/tests/sections") -> signedIn(call) {
            page(call, "sections", byMaterial(testSections, call.body.getAsJsonArray("tests")))
        }
        call.isCall("POST", "materials/longreads/pages/files") -> signedIn(call) {
            page(call, "pages", JsonArray().apply { byMaterial(longreadPages, call.body.getAsJsonArray("longreads")).forEach { add(withFileUrl(it.asJsonObject)) } })
        }
        call.segments.size == 3 && call.segments[0] == "learning-programs" && call.segments[2] == "feedback" && call.method == "GET" -> signedIn(call) {
            feedbackPage(call, "learning_program_" + call.segments[1])
        }
        call.segments.size == 4 && call.segments[0] == "learning-programs" && call.path.endsWith("/feedback/current-user-feedback") && call.method == "GET" -> signedIn(call) { user ->
            feedback("learning_program_" + call.segments[1]).firstOrNull { it["user_id"].asInt == user }
                ?.let { own -> call.ok(JsonObject().apply { add("feedback", named(own)) }) } ?: call.fail(NOT_FOUND, "No review of the user")
        }
        call.isCall("POST", "learning-programs/feedback") -> signedIn(call) { user ->
            val sent = call.body.getAsJsonArray("feedback_list")?.map { it.asJsonObject }.orEmpty()
            if (sent.isEmpty()) call.fail(VALIDATION, "No feedback")
            else sent.map { postFeedback(call, "learning_program_" + it["program_id"].asInt, user, it) }.last()
        }
        call.segments.size >= 3 && call.segments[0] in COMMENTED && call.segments[1].toIntOrNull() != null -> signedIn(call) { user ->
            comments(call, call.segments[0] + "_" + call.segments[1], user) ?: call.fail(NOT_FOUND, "Not found", status = 404)
        }
        call.isCall("POST", "materials/stat") -> signedIn(call) { user ->
            val ids = call.body.getAsJsonArray("materials")?.map { it.asInt }?.toSet().orEmpty()
            val all = materialStatistics.getAsJsonArray(user.toString())?.map { it.asJsonObject }.orEmpty()
            page(call, "materials", JsonArray().apply { all.filter { it["id"].asInt in ids }.forEach { add(it) } })
        }
        else -> null
    }

    /** Each user's statistics of the programs' materials, by user id (a test may change them). */
    val materialStatistics: JsonObject = data.getAsJsonObject("material_statistics") ?: JsonObject()

    /** The programs' materials (of every module), by id. */
    val materials: List<JsonObject> = data.getAsJsonArray("materials")?.map { it.asJsonObject }.orEmpty()

    /** The questions of the test materials and their sections, by material id (test_id of each). */
    private val testQuestions: JsonObject = data.getAsJsonObject("test_questions") ?: JsonObject()
    private val testSections: JsonObject = data.getAsJsonObject("test_sections") ?: JsonObject()

    /** The pages of the long read materials, by material id; each page's file is named as in [files]. */
    private val longreadPages: JsonObject = data.getAsJsonObject("longread_pages") ?: JsonObject()

    /** The entries of [byId] under the ids a POST names, in that order. */
    private fun byMaterial(byId: JsonObject, ids: JsonArray?): JsonArray = JsonArray().apply {
        ids?.forEach { id -> byId.getAsJsonArray(id.asString)?.forEach { add(it) } }
    }

    /**
     * A material whose files (a video's by quality, a PDF's, an HTML page's, a document's, a SCORM package's) are
     * named as in [files], with their URLs on this server.
     */
    private fun withMaterialUrls(material: JsonObject): JsonObject = material.deepCopy().apply {
        getAsJsonObject("video")?.entrySet()?.forEach { (_, file) -> file.asJsonObject.addProperty("url", fileUrl(file.asJsonObject["url"].asString)) }
        listOf("pdf", "html", "file", "scorm").mapNotNull { getAsJsonObject(it) }.forEach { it.addProperty("url", fileUrl(it["url"].asString)) }
    }

    private fun withFileUrl(page: JsonObject): JsonObject = page.deepCopy().apply {
        val file = getAsJsonObject("file") ?: return@apply
        val url = file["url"]?.asString ?: return@apply
        if (!url.startsWith("http")) file.addProperty("url", fileUrl(url))
    }

    /**
     * The statistics the app sends ({"materials": [...]}) become the user's: each replaces the one of its
     * material, its attempt counted on, with its result worked out (see [addResult]); the answer lists
     * them as recorded.
     */
    private fun recordMaterialStatistics(call: ApiCall, user: Int): MockResponse {
        val sent = call.body.getAsJsonArray("materials")?.map { it.asJsonObject }.orEmpty()
        if (sent.isEmpty()) return call.fail(VALIDATION, "No statistics")
        val all = materialStatistics.getAsJsonArray(user.toString()) ?: JsonArray().also { materialStatistics.add(user.toString(), it) }
        val recorded = JsonArray()
        sent.forEach { statistic ->
            val id = statistic["id"].asInt
            val previous = all.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
            val record = statistic.deepCopy().apply {
                addProperty("updated_at", System.currentTimeMillis() / 1000)
                addProperty("attempt", (previous?.get("attempt")?.asInt ?: 0) + 1)
                addProperty("is_new", 0)
                addResult(this["attempt"].asInt, previous)
            }
            previous?.let(all::remove)
            all.add(record)
            recorded.add(record)
        }
        recordPrograms(sent.map { it["id"].asInt }.toSet(), user)
        return call.ok(JsonObject().apply { add("materials", recorded) })
    }

    /**
     * A sent statistic's status, percent and points: a test's from its answers (user_results), a long
     * read's from the share of its pages read (updated_pages: those sent before, each page sent now
     * with its new percent), a video's from the time watched of its duration, a SCORM's from the
     * lesson status of its data (completed or passed); any other material (a document, a PDF, a link,
     * an HTML page) is passed once it has been opened, which is when the app sends it.
     */
    private fun JsonObject.addResult(attempt: Int, previous: JsonObject?) {
        val material = materials.firstOrNull { it["id"].asInt == this["id"].asInt }
        val percent = when (this["type"]?.asString) {
            "test" -> return addTestResult(material, attempt)
            "longread" -> longreadPages.getAsJsonArray(this["id"].asString)?.size()?.takeIf { it > 0 }
                ?.let { pages -> addPagesRead(previous).sumOf { it.asJsonObject["percent"].asInt } / pages } ?: 0
            "video" -> material?.get("duration")?.asLong?.takeIf { it > 0 }?.let { (this["duration"]?.asLong ?: 0) * 100 / it }?.toInt() ?: 0
            "scorm" -> if (scormStatus(this["data"]) in setOf("completed", "passed")) 100 else 0
            else -> 100
        }.coerceAtMost(100)
        addProperty("percent", percent)
        addProperty("status", if (percent == 100) "completed" else "in_progress")
        addProperty("points", if (percent == 100) material?.get("max_points")?.asInt ?: 0 else 0)
    }

    /** The pages read of a long read: those of its [previous] record, each page sent now taking its new percent. */
    private fun JsonObject.addPagesRead(previous: JsonObject?): JsonArray {
        val sent = getAsJsonArray("updated_pages")?.map { it.asJsonObject }.orEmpty()
        val before = previous?.getAsJsonArray("updated_pages")?.map { it.asJsonObject }.orEmpty().filter { page -> sent.none { it["uuid"] == page["uuid"] } }
        return JsonArray().apply { (before + sent).forEach { add(it) } }.also { add("updated_pages", it) }
    }

    /** The lesson status in a SCORM's data (JSON text; SCORM 1.2's or 2004's name, flat or nested). */
    private fun scormStatus(data: JsonElement?): String? {
        val json = runCatching { JsonParser.parseString(data?.asString).asJsonObject }.getOrNull() ?: return null
        fun find(name: String): JsonElement? = json[name] ?: name.split('.').fold<String, JsonElement?>(json) { node, part -> (node as? JsonObject)?.get(part) }
        return (find("cmi.core.lesson_status") ?: find("cmi.completion_status"))?.asString
    }

    /**
     * The user's statistics of the programs holding [materialIds], the program's own and its learning
     * item's, follow its materials as recorded: their points, the share passed, completed once all are.
     */
    private fun recordPrograms(materialIds: Set<Int>, user: Int) {
        val recorded = materialStatistics.getAsJsonArray(user.toString()).associate { it.asJsonObject["id"].asInt to it.asJsonObject }
        val now = System.currentTimeMillis() / 1000
        modules.values.forEach { module ->
            programs(module).forEach { program ->
                val ids = program.getAsJsonArray("sections").flatMap { section -> section.asJsonObject.getAsJsonArray("materials").map { it.asJsonObject["id"].asInt } }
                if (ids.none { it in materialIds }) return@forEach
                val passed = ids.count { recorded[it]?.get("status")?.asString == "completed" }
                val programId = program["id"].asInt
                val own = userStatistics(module, "program_statistics", user)
                val item = userStatistics(module, "statistics", user)
                listOf(
                    own.map { it.asJsonObject }.firstOrNull { it["id"].asInt == programId } ?: JsonObject().apply { addProperty("id", programId) }.also { own.add(it) },
                    item.map { it.asJsonObject }.firstOrNull { it["learning_item_id"].asString == "learning_program_$programId" } ?: JsonObject().apply {
                        addProperty("learning_item_id", "learning_program_$programId")
                        addProperty("learning_item_entity_type", "learning_program")
                        addProperty("learning_item_entity_id", programId)
                    }.also { item.add(it) },
                ).forEach { statistic ->
                    if (statistic["start_time"] == null) statistic.addProperty("start_time", now)
                    statistic.addProperty("points", ids.sumOf { recorded[it]?.get("points")?.asInt ?: 0 })
                    statistic.addProperty("percent", passed * 100 / ids.size)
                    statistic.addProperty("status", if (passed == ids.size) "completed" else "in_progress")
                    statistic.addProperty("end_time", if (passed == ids.size) now else 0)
                    statistic.addProperty("updated_at", now)
                    statistic.addProperty("is_new", 0)
                }
            }
        }
    }

    /**
     * A test's result: each question answered right gives its score (a choice: exactly its correct
     * options; an order: its options in their order; a matching: each value_id beside its accordance_id;
     * a gap: each blank with a correct variant chosen, or typed as one of its variants); an open
     * question answered (its text or its files) gives nothing yet: the attempt waits on checking (is_checking) until a
     * person checks it. Else the test is passed at the material's test_barrier percent (none unless
     * given), else failed once its attempts_count attempts are used.
     */
    private fun JsonObject.addTestResult(material: JsonObject?, attempt: Int) {
        val questions = testQuestions.getAsJsonArray(this["id"].asString)?.map { it.asJsonObject }.orEmpty()
        val results = getAsJsonArray("user_results")?.map { it.asJsonObject }.orEmpty()
        val answers = results.associate { result -> result["id"].asInt to result.getAsJsonArray("user_answers")?.toList().orEmpty() }
        val open = questions.filter { it["question_type"].asString == "open-question" }.map { it["id"].asInt }
        val checking = results.any { result ->
            result["id"].asInt in open && (result["answer"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().isNotBlank() || answers[result["id"].asInt].orEmpty().isNotEmpty())
        }
        fun right(question: JsonObject): Boolean {
            val options = question.getAsJsonArray("options").map { it.asJsonObject }
            val given = answers[question["id"].asInt] ?: return false
            val pairs = given.filter { it.isJsonObject }.map { it.asJsonObject }
            return when (question["question_type"].asString) {
                "open-question" -> false
                "select-sequence" -> given.map { it.asString } == options.map { it["id"].asString }
                "select-accordance" -> pairs.map { it["value_id"].asInt to it["accordance_id"].asInt }.toSet() ==
                    options.map { it["value_id"].asInt to it["accordance_id"].asInt }.toSet()
                "select-from-list", "fill-blank" -> options.all { blank ->
                    val sent = pairs.firstOrNull { it["blank_id"].asString == blank["blank_id"].asString } ?: return@all false
                    blank.getAsJsonArray("variants").map { it.asJsonObject }.any { variant ->
                        if (question["question_type"].asString == "select-from-list") variant["is_correct"].asInt == 1 && variant["id"] == sent["value_id"]
                        else variant["answer"].asString.trim().equals(sent["answer"]?.asString?.trim(), ignoreCase = question["check_letter_case"]?.asInt != 1)
                    }
                }
                else -> given.filter { it.isJsonPrimitive }.map { it.asString }.toSet() == options.filter { it["is_correct"].asInt == 1 }.map { it["id"].asString }.toSet()
            }
        }
        val max = questions.sumOf { it["score"].asInt }
        val scores = questions.filter { right(it) }.sumOf { it["score"].asInt }
        val percent = if (max > 0) scores * 100 / max else 0
        addProperty("percent", percent)
        addProperty("status", when {
            checking -> "checking"
            percent >= (material?.get("test_barrier")?.asInt ?: 0) -> "completed"
            attempt < (material?.get("attempts_count")?.asInt ?: 0) -> "in_progress"
            else -> "fail"
        })
        addProperty("is_checking", if (checking) 1 else 0)
        addProperty("points", scores)
    }

    /** The comments of each commented item (e.g. learning_track_3), oldest first, with who has read each. */
    val comments: MutableMap<String, MutableList<JsonObject>> = data.getAsJsonObject("comments")?.entrySet()
        ?.associate { (id, list) -> id to list.asJsonArray.map { it.asJsonObject }.toMutableList() }.orEmpty().toMutableMap()

    /**
     * GET {type}/{id}/comments (paged by offset), POST {type}/{id}/add-comment {"text", "parent_id"},
     * POST {type}/{id}/comments/clear-is-new {"comments": [ids]}; null for another path.
     */
    private fun comments(call: ApiCall, itemId: String, user: Int): MockResponse? {
        val list = comments.getOrPut(itemId) { mutableListOf() }
        val rest = call.segments.drop(2).joinToString("/")
        return when {
            call.method == "GET" && rest == "comments" -> call.offsetPage("comments", list, COMMENTS_PAGE) { comment(it, user, list) }
            call.method == "POST" && rest == "add-comment" -> {
                val text = call.body["text"]?.asString.orEmpty()
                if (text.isBlank()) return call.fail(VALIDATION, "Empty comment", mapOf("text" to "The comment is empty"))
                val id = (comments.values.flatten().maxOfOrNull { it["id"].asInt } ?: 0) + 1
                list += JsonObject().apply {
                    addProperty("id", id)
                    addProperty("user_id", user)
                    addProperty("text", text)
                    addProperty("send_time", System.currentTimeMillis() / 1000)
                    call.body["parent_id"]?.takeIf { !it.isJsonNull }?.let { add("parent_id", it) }
                    add("read_by", JsonArray().apply { add(user) })
                }
                call.ok(id)
            }
            call.method == "POST" && rest == "comments/clear-is-new" -> {
                val ids = call.body.getAsJsonArray("comments")?.map { it.asInt }.orEmpty()
                list.filter { it["id"].asInt in ids }.forEach { comment ->
                    val readBy = comment.getAsJsonArray("read_by") ?: JsonArray().also { comment.add("read_by", it) }
                    if (readBy.none { it.asInt == user }) readBy.add(user)
                }
                call.ok(1)
            }
            else -> null
        }
    }

    private fun userName(user: Int): String = server.core.name(user)

    private fun comment(comment: JsonObject, user: Int, all: List<JsonObject>) = JsonObject().apply {
        addProperty("id", comment["id"].asInt)
        addProperty("text", comment["text"].asString)
        addProperty("send_time", comment["send_time"].asLong)
        addProperty("is_new", if (comment.getAsJsonArray("read_by")?.any { it.asInt == user } == true) 0 else 1)
        val author = comment["user_id"].asInt
        add("user", JsonObject().apply { addProperty("id", author); addProperty("type", "user"); addProperty("name", userName(author)) })
        comment["parent_id"]?.asInt?.let { parentId ->
            val parent = all.firstOrNull { it["id"].asInt == parentId }
            add("parent_comment", JsonObject().apply {
                addProperty("id", parentId)
                addProperty("username", parent?.let { userName(it["user_id"].asInt) })
                addProperty("type", "user")
                addProperty("text", parent?.get("text")?.asString)
            })
        }
    }

    /**
     * The long read page, video, material and test picture files (GET learning/files/{name}; links to files need no
     * sign-in): name → text; a picture (.png) is the stand-in's one-pixel image.
     */
    val files: Map<String, String> = data.getAsJsonObject("files")?.entrySet()?.associate { (name, text) -> name to text.asString }.orEmpty()

    fun fileUrl(name: String): String = server.baseUrl + "learning/files/" + name

    private fun file(call: ApiCall, name: String): MockResponse = if (name.endsWith(".png")) call.image(name in files) else
        files[name]?.let { MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream").setBody(it) }
            ?: call.fail(NOT_FOUND, "No such file", status = 404)

    /** A test question whose pictures (its own and its options') are named by file name, with their URLs on this server. */
    private fun withImageUrls(question: JsonObject): JsonObject = question.deepCopy().apply {
        (listOf(this) + getAsJsonArray("options")?.map { it.asJsonObject }.orEmpty()).forEach { item ->
            val file = item.getAsJsonObject("image")?.getAsJsonObject("origin") ?: return@forEach
            val url = file["url"]?.asString ?: return@forEach
            if (!url.startsWith("http")) file.addProperty("url", fileUrl(url))
        }
    }

    /**
     * A statistic of a program or track (a learning item's, or a program's own) with the user's certificate of it, as the
     * results area holds it: the item's id, the date of its latest file, its name and files.
     */
    private fun withCertificate(statistic: JsonObject, module: JsonObject, user: Int): JsonObject = statistic.deepCopy().apply {
        val track = statistic["learning_item_entity_type"]?.asString == "learning_track"
        val id = (statistic["learning_item_entity_id"] ?: statistic["id"]).asInt
        val own = server.results.certificate(user, if (track) "trajectory" else "learning_programs", id, module["id"].asInt) ?: return@apply
        add("certificate", JsonObject().apply {
            addProperty("id", id)
            addProperty("date", own.getAsJsonArray("certificate_list").maxOf { it.asJsonObject["date"].asLong })
            add("name", own["name"])
            add("certificate_list", own["certificate_list"])
        })
    }

    /** A legacy program with is_favorite: whether the user's favorites (core's) hold it. */
    private fun withFavorite(program: JsonObject, user: Int): JsonObject = program.deepCopy().apply {
        addProperty("is_favorite", if (server.core.isFavorite(user, "learning_program", program["id"].asInt)) 1 else 0)
    }

    /** The legacy programs of a module, with their sections and the ids of their materials. */
    private fun programs(module: JsonObject): List<JsonObject> =
        module.getAsJsonArray("programs")?.map { it.asJsonObject }.orEmpty()

    /** The materials of a module's legacy program [id], in its sections' order. */
    fun programMaterials(module: JsonObject, id: Int?): List<JsonObject> = programs(module).filter { it["id"].asInt == id }
        .flatMap { it.getAsJsonArray("sections").flatMap { section -> section.asJsonObject.getAsJsonArray("materials") } }
        .mapNotNull { ref -> materials.firstOrNull { it["id"].asInt == ref.asJsonObject["id"].asInt } }

    /** The nodes of a track (by its item id, e.g. learning_track_3), in their order. */
    fun nodes(module: JsonObject, itemId: String): JsonArray =
        module.getAsJsonObject("nodes")?.getAsJsonArray(itemId) ?: JsonArray()

    /**
     * A track's state for the user: its own statistic's status when it has one, else completed when
     * every node's item is, appointed while none is started, in progress between. The current node is
     * the first whose item the user has not completed (none once the track is completed).
     */
    private fun trackStatus(call: ApiCall, module: JsonObject, itemId: String, user: Int): MockResponse {
        val nodes = nodes(module, itemId).map { it.asJsonObject }
        if (nodes.isEmpty()) return call.fail(NOT_FOUND, "Track not found")
        val stats = statistics(module, user).associateBy { it["learning_item_id"].asString }
        val current = nodes.firstOrNull { stats[it["learning_item_id"].asString]?.get("status")?.asString != "completed" }
        val status = stats[itemId]?.get("status")?.asString ?: when {
            current == null -> "completed"
            nodes.none { it["learning_item_id"].asString in stats } -> "appointed"
            else -> "in_progress"
        }
        val next = current.takeIf { status != "completed" }
        return call.ok(JsonObject().apply {
            add("track_stat", JsonObject().apply { addProperty("status", status) })
            add("current_node", next)
            add("next_node_availability", JsonObject().apply { addProperty("available", next != null) })
        })
    }

    /** The reviews of a learning item (e.g. learning_track_3), the users' own kept in memory. */
    val feedback: MutableMap<String, MutableList<JsonObject>> = data.getAsJsonObject("feedback")?.entrySet()
        ?.associate { (id, list) -> id to list.asJsonArray.map { it.asJsonObject }.toMutableList() }.orEmpty().toMutableMap()

    private fun feedback(itemId: String): MutableList<JsonObject> = feedback.getOrPut(itemId) { mutableListOf() }

    /** A page of an item's reviews, newest first, with the mean mark and the count of each mark. */
    private fun feedbackPage(call: ApiCall, itemId: String): MockResponse {
        val all = feedback(itemId).sortedByDescending { it["updated_at"].asLong }
        return page(call, "feedback_list", JsonArray().apply { all.forEach { add(named(it)) } }) {
            add("feedback_meta", JsonObject().apply {
                addProperty("average_mark", if (all.isEmpty()) 0.0 else all.map { it["mark"].asInt }.average())
                addProperty("count", all.size)
                add("marks", JsonObject().apply { (1..5).forEach { mark -> addProperty("$mark", all.count { it["mark"].asInt == mark }) } })
            })
        }
    }

    /** A review as answered: its author named as core names the user. */
    private fun named(review: JsonObject): JsonObject = review.deepCopy().apply { addProperty("user_name", userName(review["user_id"].asInt)) }

    /** The user's review {"feedback": {"mark", "comment"}}: a mark from 1 to 5; it replaces their earlier one. */
    private fun postFeedback(call: ApiCall, itemId: String, user: Int, sent: JsonObject = call.body.getAsJsonObject("feedback") ?: JsonObject()): MockResponse {
        val mark = sent["mark"]?.asInt ?: 0
        if (mark !in 1..5) return call.fail(VALIDATION, "The mark must be from 1 to 5")
        val list = feedback(itemId)
        val own = list.firstOrNull { it["user_id"].asInt == user }
        val now = System.currentTimeMillis() / 1000
        val review = JsonObject().apply {
            addProperty("id", own?.get("id")?.asInt ?: ((list.maxOfOrNull { it["id"].asInt } ?: 0) + 1))
            addProperty("user_id", user)
            addProperty("mark", mark)
            addProperty("status", "active")
            addProperty("comment", sent["comment"]?.takeIf { !it.isJsonNull }?.asString.orEmpty())
            addProperty("created_at", own?.get("created_at")?.asLong ?: now)
            addProperty("updated_at", now)
        }
        own?.let(list::remove)
        list += review
        // The item's statistic says the user has reviewed it (newer, so the app fetches it again).
        modules.values.flatMap { statistics(it, user) }.filter { it["learning_item_id"].asString == itemId }.forEach {
            it.addProperty("user_has_feedback", 1)
            it.addProperty("updated_at", now)
        }
        return call.ok(review["id"].asInt)
    }

    private fun signedIn(call: ApiCall, answer: (Int) -> MockResponse): MockResponse =
        call.user?.let(answer) ?: call.unauthorized()

    private fun module(call: ApiCall): JsonObject? = call.query("module_id")?.toIntOrNull()?.let { modules[it] }

    private fun noModule(call: ApiCall) = call.fail(NOT_FOUND, "Module not found")

    fun items(module: JsonObject): List<JsonObject> = module.getAsJsonArray("items").map { it.asJsonObject }

    /** The user's statistics of a module under [key] (program_statistics or statistics), kept in it. */
    private fun userStatistics(module: JsonObject, key: String, user: Int): JsonArray =
        (module.getAsJsonObject(key) ?: JsonObject().also { module.add(key, it) })
            .let { byUser -> byUser.getAsJsonArray(user.toString()) ?: JsonArray().also { byUser.add(user.toString(), it) } }

    fun statistics(module: JsonObject, user: Int): List<JsonObject> =
        module.getAsJsonObject("statistics")?.getAsJsonArray(user.toString())?.map { it.asJsonObject }.orEmpty()

    private fun update(item: JsonObject, idField: String = "id") = JsonObject().apply {
        addProperty("learning_item_id", item[idField].asString)
        add("updated_at", item["updated_at"])
    }

    /** The ids a POST asks for: body {"learning_item_ids": [...]}. */
    private fun ids(call: ApiCall): Set<String> =
        call.body.getAsJsonArray("learning_item_ids")?.map { it.asString }?.toSet().orEmpty()

    /** One page of [all] under [key], with the envelope's meta.pagination. */
    private fun page(call: ApiCall, key: String, all: JsonArray, more: JsonObject.() -> Unit = {}): MockResponse {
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
            more()
        })
    }

    companion object {
        const val NOT_FOUND = 404
        const val VALIDATION = 422
        const val COMMENTS_PAGE = 20
        /** The item types whose comments the app asks for ({entity_type}/{entity_id}/comments). */
        val COMMENTED = setOf("learning_track", "learning_program")
    }
}
