package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** A task category as the server sends it. */
class CategoryDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("order")
    val order: Int? = null
)
