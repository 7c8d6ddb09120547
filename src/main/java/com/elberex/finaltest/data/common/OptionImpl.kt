package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * An option as the server sends it: text or picture, and whether it is a right one (1).
 */
class OptionImpl(
    @SerializedName("id")
    override val id: Int = 0,
    @SerializedName("mcq_answer")
    override val answer: String? = null,
    @SerializedName("image_answer")
    override val imageAnswer: Image? = null,
    @SerializedName("correct")
    val correct: Int = 0,
) : Option {

    override val isCorrect: Boolean
        get() = correct == 1

    companion object {
        private const val serialVersionUID = 1L
    }
}
