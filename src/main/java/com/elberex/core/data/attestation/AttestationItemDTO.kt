/*
 * Gson shape of a test or interview item, shared by the competency, tests and interviews
 * responses, with its questions and their options nested below. Every constructor parameter has a
 * default, so Kotlin also generates a no-arg constructor; keys missing from the JSON then keep
 * these defaults (0, false, null). updatedAt is the only field that can be changed after parsing.
 */
package com.elberex.core.data.attestation

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.common.QuestionImage
import com.elberex.core.data.common.TestSettings
import com.google.gson.annotations.SerializedName

/**
 * A test or an interview of the evaluations module as the server lists it, with its questions.
 */
class AttestationItemDTO(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("level_id")
    val levelId: Int = 0,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("image")
    val image: Image? = null,
    @SerializedName("updated_at")
    var updatedAt: Long = 0L,
    @SerializedName("settings")
    val settings: TestSettings? = null,
    @SerializedName("questions")
    val questions: List<QuestionDTO>? = null,
    @SerializedName("turns_count")
    val turnsCount: Int = 0,
    @SerializedName("time_limit")
    val timeLimit: Int = 0,
    @SerializedName("scores")
    val scores: Int = 0,
    @SerializedName("is_new")
    val isNew: Boolean = false,
    @SerializedName("is_checked")
    val isChecked: Boolean = false
) {

    /**
     * One question of the item. Its options, image and text stay null when the server leaves them
     * out, and the multiple and commentAvailable flags then stay false.
     */
    class QuestionDTO(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("order")
        val order: Int = 0,
        @SerializedName("image")
        val image: Image? = null,
        @SerializedName("options")
        val options: List<OptionDTO>? = null,
        @SerializedName("comment_available")
        val commentAvailable: Boolean = false,
        @SerializedName("multiple")
        val multiple: Boolean = false
    )

    /**
     * One answer option. Its picture comes as a QuestionImage rather than a plain Image, and
     * correct stays false when the key is absent.
     */
    class OptionDTO(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("image_answer")
        val imageAnswer: QuestionImage? = null,
        @SerializedName("correct")
        val correct: Boolean = false
    )
}
