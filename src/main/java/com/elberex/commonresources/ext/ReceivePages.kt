package com.elberex.commonresources.ext

/**
 * Collects every page of a paged request: [block] adds one page's items to the list and returns
 * the next page number, or null when there is none. Pages start at 1.
 */
suspend fun <T> receivePages(block: suspend (MutableList<T>, Int) -> Int?): List<T> {
    val list = mutableListOf<T>()
    var page: Int? = 1
    while (page != null) {
        page = block(list, page)
    }
    return list
}
