package com.elberex.core.services.links

/**
 * Opens a link outside the app; false when it is not handled (e.g. a local file).
 */
fun interface LinkHandler {
    fun handle(url: String): Boolean
}
