package com.elberex.core.services.search.data

import com.google.gson.annotations.SerializedName

/** The kinds of content the global search can look in ("infos", "learning_materials", ...). */
class SearchTypesDto(
    @SerializedName("types")
    val types: List<String>?
)
