package com.elberex.gift_store.data.dtos

import com.google.gson.annotations.SerializedName

/**
 * Paging of a list answer.
 */
class MetaDto(
    @SerializedName("total_count") val totalCount: Int = 0,
    @SerializedName("page_count") val pageCount: Int = 0,
    @SerializedName("current_page") val currentPage: Int = 0,
    @SerializedName("per_page") val perPage: Int = 0
)
