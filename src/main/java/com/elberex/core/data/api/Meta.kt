/*
 * Gson model of list paging: pagination holds the counts and the current page, and pageCount is a
 * shortcut to pagesCount.
 */
package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * Paging data of a list answer.
 */
class Meta(
    @SerializedName("pagination")
    val pagination: Pagination = Pagination()
) {
    /**
     * When the answer has no pagination, the default Pagination gives 1, so a missing meta reads
     * as one page.
     */
    val pageCount: Int get() = pagination.pagesCount

    class Pagination(
        @SerializedName("total_count")
        val totalCount: Int = 0,
        @SerializedName("pages_count")
        val pagesCount: Int = 1,
        @SerializedName("current_page")
        val currentPage: Int = 1,
        @SerializedName("per_page")
        val perPage: Int = 0
    )
}
