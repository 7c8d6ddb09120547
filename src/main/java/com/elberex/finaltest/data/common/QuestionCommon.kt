package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A test question: its text, type ("mcq", "open-question", ...), picture and options.
 */
open class QuestionCommon : Serializable {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("question")
    var question: String = ""

    @SerializedName("type")
    var type: String = "mcq"

    @SerializedName("image")
    var image: QuestionImage = QuestionImage()

    @SerializedName("options")
    var options: MutableList<Option> = mutableListOf()

    /**
     * The question's picture; a question without one has an empty image.
     */
    class QuestionImage : Image() {
        fun hasImage(): Boolean = hasAnySize()
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
