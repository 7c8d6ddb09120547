package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** An option of a choice field. */
class OptionDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("answer")
    val answer: String = ""
)
