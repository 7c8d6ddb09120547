package com.elberex.core.data

import javax.inject.Inject

/**
 * Maps module types (e.g. "evaluations") to the content types their materials have (e.g.
 * "tests", "interviews") and back.
 */
class ContentTypeConverter @Inject constructor() {

    /** The content types of a module type; empty for a module without materials. */
    fun toContentTypes(moduleType: String?): List<String> =
        MODULE_CONTENT_TYPES[moduleType].orEmpty()

    /** The module type whose materials have this content type, or null. */
    fun toModuleType(contentType: String?): String? =
        MODULE_CONTENT_TYPES.entries.firstOrNull { contentType in it.value }?.key

    companion object {
        private val MODULE_CONTENT_TYPES: Map<String, List<String>> = linkedMapOf(
            "learning_items" to listOf("learning_programs", "trajectory"),
            "evaluations" to listOf("tests", "interviews"),
            "events" to listOf("events"),
            "tasks" to listOf("task")
        )
    }
}
