package com.elberex.core.view.pagination

/**
 * The paging of a list that loads page by page: the page size and, once the server has said
 * it, the number of the last page.
 */
class PaginationMetaInfo(
    var limit: Int = DEFAULT_LIMIT,
    var maxPage: Int = Int.MAX_VALUE
) {
    companion object {
        const val DEFAULT_LIMIT = 20
    }
}
