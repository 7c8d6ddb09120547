package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** How many answers were sent back for rework. */
class ImprovementCountDto(
    @SerializedName("count")
    val count: Int = 0
)
