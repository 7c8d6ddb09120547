/*
 * Stand-in for the results part of the app's backend (see StandInServer): the user's KPI (balance,
 * period and each KPI's totals), a KPI's transactions (newest first, paged, of one KPI or all) and
 * the user's certificates with their pictures (the learning area's statistics carry them too). Its state comes
 * from data/results.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class ResultsArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("results")
    private val kpi: JsonObject = data.getAsJsonObject("kpi")
    private val certificates: JsonObject = data.getAsJsonObject("certificates")

    /** The names of the certificates' pictures (GET results/files/{name}; links to files need no sign-in). */
    private val files: Set<String> = data.getAsJsonArray("files").map { it.asString }.toSet()

    override fun handle(call: ApiCall): MockResponse? {
        if (call.method == "GET" && call.segments.size == 3 && call.path.startsWith("results/files/")) return call.image(call.segments[2] in files)
        val known = call.isCall("GET", "kpi") || call.isCall("GET", "kpi/transactions") || call.isCall("GET", "certificates")
        if (!known) return null
        val user = call.user ?: return call.unauthorized()
        return when (call.path) {
            "kpi" -> call.ok(kpiOf(user).deepCopy().apply { remove("transactions") })
            "kpi/transactions" -> transactions(call, kpiOf(user))
            else -> call.ok(certificatesOf(user))
        }
    }

    /** The user's certificates, each file named in the data with its URL on this server. */
    private fun certificatesOf(user: Int): JsonArray = (certificates[user.toString()]?.asJsonArray ?: JsonArray()).deepCopy().onEach { certificate ->
        certificate.asJsonObject.getAsJsonArray("certificate_list").forEach { it.asJsonObject.addProperty("url", server.baseUrl + "results/files/" + it.asJsonObject["url"].asString) }
    }

    /** The user's certificate of one item ([entityType] as the app keys it, e.g. learning_programs, trajectory) of module [moduleId], if any. */
    fun certificate(user: Int, entityType: String, entityId: Int, moduleId: Int): JsonObject? = certificatesOf(user).map { it.asJsonObject }
        .firstOrNull { it["entity_type"].asString == entityType && it["entity_id"].asInt == entityId && it["module_id"].asInt == moduleId }

    private fun kpiOf(user: Int): JsonObject = kpi[user.toString()]?.asJsonObject ?: JsonObject().apply {
        addProperty("total_amount", 0)
        addProperty("total_rating_amount", 0)
        add("kpi", JsonArray())
        add("transactions", JsonArray())
        add("info", JsonObject())
    }

    private fun transactions(call: ApiCall, own: JsonObject): MockResponse {
        val kpiId = call.query("kpi_id")?.toIntOrNull()
        val page = call.query("page")?.toIntOrNull() ?: 1
        val all = own.getAsJsonArray("transactions")?.map { it.asJsonObject }.orEmpty()
            .filter { kpiId == null || it["kpi_id"].asInt == kpiId }
            .sortedByDescending { it["date"].asLong }
        val items = own.getAsJsonArray("kpi")?.map { it.asJsonObject }.orEmpty().filter { kpiId == null || it["id"].asInt == kpiId }
        return call.ok(JsonObject().apply {
            add("transactions", JsonArray().apply { all.drop((page - 1) * PER_PAGE).take(PER_PAGE).forEach { add(it) } })
            addProperty("total_amount", items.sumOf { it["total_amount"].asDouble })
            addProperty("total_rating_amount", if (items.any { it["is_rating"].asInt == 1 }) own["total_rating_amount"]?.asLong ?: 0 else 0)
            add("info", JsonObject().apply {
                addProperty("info_string", own.getAsJsonObject("info")?.get("info_string")?.asString ?: "")
                addProperty("last_transaction_date", all.firstOrNull()?.get("date")?.asLong ?: 0)
                add("kpis", JsonArray().apply { items.forEach { add(it) } })
            })
            add("meta", JsonObject().apply {
                addProperty("current_page", page)
                addProperty("page_count", maxOf(1, (all.size + PER_PAGE - 1) / PER_PAGE))
                addProperty("per_page", PER_PAGE)
                addProperty("total_count", all.size)
            })
        })
    }

    companion object {
        const val PER_PAGE = 20
    }
}
