/*
 * Builds Gson JSON trees from Kotlin values. A JsonBuilder fills one JsonObject inside a receiver
 * lambda, and every helper here turns its values into elements through toJsonElement. Nested maps,
 * collections and arrays are converted recursively.
 */
package com.elberex.core.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * A small builder for request bodies: `json { "key" to value; to("other", 1) }`.
 */
class JsonBuilder {
    val result = JsonObject()

    /**
     * The member extension and to(key, value) would both compile to to(String, Object), so the JVM
     * name keeps them apart. Inside a json block this member is chosen over the standard library's
     * pair-building to.
     */
    @JvmName("put")
    infix fun String.to(value: Any?) {
        result.add(this, toJsonElement(value))
    }

    fun to(key: String, value: Any?) {
        result.add(key, toJsonElement(value))
    }
}

fun json(block: JsonBuilder.() -> Unit): JsonObject = JsonBuilder().apply(block).result

/** The same object; with [serializeNulls] false the keys whose value is null are left out. */
fun json(serializeNulls: Boolean, block: JsonBuilder.() -> Unit): JsonObject = json(block).also { result ->
    if (!serializeNulls) result.entrySet().filter { it.value.isJsonNull }.forEach { result.remove(it.key) }
}

fun jsonArrayOf(vararg values: Any?): JsonArray = JsonArray().apply { values.forEach { add(toJsonElement(it)) } }

fun Collection<*>.toJsonArray(): JsonArray = JsonArray().also { array -> forEach { array.add(toJsonElement(it)) } }

fun Map<String, *>.toJsonObject(): JsonObject = JsonObject().apply { forEach { (k, v) -> add(k, toJsonElement(v)) } }

internal fun toJsonElement(value: Any?): JsonElement = when (value) {
    // Null values are kept as JsonNull, so json { "a" to null } gives {"a":null} unless the
    // serializeNulls = false overload strips them.
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Char -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), toJsonElement(v)) } }
    is Collection<*> -> value.toJsonArray()
    is Array<*> -> value.toList().toJsonArray()
    is IntArray -> value.toList().toJsonArray()
    else -> Gson().toJsonTree(value)
}
