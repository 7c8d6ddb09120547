package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * Paging data of a list page.
 */
class PageBean(
    @SerializedName("current_page")
    val currentPage: Int = 1,
    @SerializedName("page_count")
    val pageCount: Int = 1,
    @SerializedName("per_page")
    val perPage: Int = 0,
    @SerializedName("total_count")
    val totalCount: Int = 0
)
