package com.elberex.core.services.dto

import com.google.gson.annotations.SerializedName

/** A badge in a list of badges as the server sends it: awarded ones carry the assignment and its date. */
class RewardDto(
    val id: Int = 0,
    @SerializedName("assignment_id")
    val assignmentId: Int = 0,
    @SerializedName("award_date")
    val awardDate: Long = 0L,
    val order: Int = 0
)
