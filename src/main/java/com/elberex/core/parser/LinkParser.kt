package com.elberex.core.parser

/**
 * Reads a module's part of a link into what the module needs to open it.
 */
interface LinkParser<T : ParsedData> {
    fun parse(deeplink: Deeplink): T
}
