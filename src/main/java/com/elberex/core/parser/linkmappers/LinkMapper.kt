package com.elberex.core.parser.linkmappers

/**
 * Rewrites a link into the form the converters read.
 */
interface LinkMapper {
    fun map(source: String): String
}
