package com.elberex.core.services.search.data

import com.google.gson.annotations.SerializedName

/** The list a search answer carries. */
class SearchDataDto<T>(
    @SerializedName("data")
    val data: List<T>?
)
