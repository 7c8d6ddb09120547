package com.elberex.core.data.learn

import com.elberex.core.data.common.QuestionImage
import com.google.gson.annotations.SerializedName

/**
 * An answer option of a question of a learning program test; the answer is text or an image.
 */
class AnswerDTO(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("image")
    val image: QuestionImage? = null,
    @SerializedName("correct")
    val correct: Boolean = false
)
