package com.elberex.core.parser

/**
 * Builds a link from what it should open.
 */
interface LinkFormatter<T> {
    fun format(data: T): String
}
