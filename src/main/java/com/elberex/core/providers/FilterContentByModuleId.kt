package com.elberex.core.providers

/**
 * A material's content type with the module it belongs to (null when unknown), the key a
 * content filter is built from.
 */
data class FilterContentByModuleId(
    val contentType: String,
    val moduleId: Int?
)
