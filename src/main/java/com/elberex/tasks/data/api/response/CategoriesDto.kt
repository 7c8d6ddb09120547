package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** A page of task categories. */
class CategoriesDto(
    @SerializedName("items")
    val items: List<CategoryDto>? = null
)
