package com.elberex.rating.services

import com.google.gson.annotations.SerializedName

/**
 * The rules of a rating, as markdown text.
 */
class ConditionsDto(
    @SerializedName("conditions")
    val conditions: String? = null
)
