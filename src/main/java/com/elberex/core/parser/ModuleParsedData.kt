package com.elberex.core.parser

/**
 * The module a link opens: its type and id, and whether it replaces the current screens.
 */
class ModuleParsedData(
    deeplink: Deeplink,
    val type: String,
    val moduleId: Int,
    val isReplace: Boolean = false
) : ParsedData(deeplink)
