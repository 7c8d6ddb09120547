package com.elberex.core.data

/**
 * The material types the app can open.
 */
object MaterialTypes {

    private val SUPPORTED = setOf(
        "pdf", "html", "longread", "video", "link", "document", "scorm", "test"
    )

    fun isNotSupported(type: String?): Boolean = type !in SUPPORTED
}
