package com.elberex.finaltest.data.common.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One option of a sent result: its id and whether the user chose it (1) or not (0).
 */
class UserAnswersDTO(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("correct")
    val correct: Int = 0,
) : Serializable
