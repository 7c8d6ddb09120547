package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * Paging data of a list answer.
 */
class MetaDto(
    @SerializedName("pagination")
    val pagination: Pagination = Pagination()
) {

    class Pagination(
        @SerializedName("total_count")
        val totalCount: Int? = null,
        @SerializedName("pages_count")
        val pagesCount: Int? = null,
        @SerializedName("current_page")
        val currentPage: Int? = null,
        @SerializedName("per_page")
        val perPage: Int? = null
    )

    /**
     * The page after the current one, or null on the last page.
     */
    fun nextPage(): Int? {
        val current = pagination?.currentPage ?: return null
        val count = pagination.pagesCount ?: return null
        return if (current < count) current + 1 else null
    }
}
