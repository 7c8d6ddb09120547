package com.elberex.core.parser

/**
 * Turns a public web link of the company into the app's internal link of the module it shows.
 */
interface WebUrlConverter {
    fun convert(deeplink: String, state: ApplicationState): Url
}
