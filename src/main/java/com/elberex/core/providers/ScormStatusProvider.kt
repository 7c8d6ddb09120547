package com.elberex.core.providers

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Inject

/**
 * Reads the state a SCORM player reports: the `data` part of a player message, its lesson
 * status and score, and which of two attempts is better.
 */
class ScormStatusProvider @Inject constructor() {

    class ScormData(val data: String, val status: String?, val score: Double?)

    /** The `data` object of a player message as text, or null when the message has none. */
    fun getDataField(message: String?): String? {
        message ?: return null
        return try {
            val json = JsonParser.parseString(message)
            if (json.isJsonObject && json.asJsonObject.has(DATA)) json.asJsonObject.get(DATA).toString() else null
        } catch (e: Exception) {
            null
        }
    }

    fun getScormData(data: String): ScormData {
        val json = parse(data)
        return ScormData(data, json?.let { status(it) }, json?.let { score(it) })
    }

    fun isCompleted(data: String): Boolean = getScormData(data).status in COMPLETED

    /** A completed attempt beats an incomplete one; then the higher score wins; else the newer. */
    fun getBest(current: ScormData, new: ScormData): ScormData {
        val currentDone = current.status in COMPLETED
        val newDone = new.status in COMPLETED
        return when {
            currentDone && !newDone -> current
            newDone && !currentDone -> new
            (current.score ?: -1.0) > (new.score ?: -1.0) -> current
            else -> new
        }
    }

    private fun parse(data: String): JsonObject? = try {
        JsonParser.parseString(data).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun status(json: JsonObject): String? =
        find(json, "cmi.core.lesson_status") ?: find(json, "cmi.completion_status")

    private fun score(json: JsonObject): Double? =
        (find(json, "cmi.core.score.raw") ?: find(json, "cmi.score.raw"))?.toDoubleOrNull()

    /** A value by its dotted name, stored flat ("a.b": v) or nested ({"a": {"b": v}}). */
    private fun find(json: JsonObject, name: String): String? {
        json.get(name)?.takeIf { it.isJsonPrimitive }?.let { return it.asString }
        var node: JsonObject = json
        val parts = name.split('.')
        parts.forEachIndexed { index, part ->
            val child = node.get(part) ?: return null
            if (index == parts.lastIndex) return if (child.isJsonPrimitive) child.asString else null
            node = child.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        }
        return null
    }

    private companion object {
        const val DATA = "data"
        val COMPLETED = setOf("completed", "passed")
    }
}
