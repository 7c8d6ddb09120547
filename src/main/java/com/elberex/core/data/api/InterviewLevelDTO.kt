package com.elberex.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * A level (group) of interviews as the server lists it.
 */
class InterviewLevelDTO(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("updated_at")
    val updatedAt: Long = 0L
)
