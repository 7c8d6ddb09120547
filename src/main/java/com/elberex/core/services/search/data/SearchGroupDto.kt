package com.elberex.core.services.search.data

import com.google.gson.annotations.SerializedName

/** The found items of one kind ([type]: "learning_program" or "material") in one module. */
class SearchGroupDto(
    @SerializedName("module_id")
    val moduleId: Int?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("items")
    val items: List<SearchItemDto>?
)
