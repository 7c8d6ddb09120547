/*
 * A question holds its answer options. An option may pair a value with an accordance (each with
 * id, text and image), or carry a blankId with variants, or be a plain answer. Correctness is
 * flagged as 0/1 on options and on variants.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.Image

/**
 * A question of a material test as the server sends it; flags arrive as 0/1.
 */
class ProgramMaterialTestQuestionDto(
    val id: Int?,
    val testId: Int?,
    val sectionId: Int?,
    val order: Int?,
    val name: String?,
    val questionType: String?,
    val image: Image?,
    val score: Int?,
    val recommendation: String?,
    val options: List<OptionDto> = emptyList(),
    private val isRequired: Int?,
    val allowRandomizeAnswers: Int?,
    val fileUploadIsAllowed: Int?,
    val fileUploadIsRequired: Int?,
    val checkLetterCase: Int?,
) {
    /**
     * isRequired is private, so its raw 0/1 value is read only through this function; it is null
     * when the server omits it.
     */
    fun isRequired(): Int? = isRequired

    /**
     * One answer option of a question; every field is nullable, and isCorrect arrives as 0/1.
     */
    class OptionDto(
        val id: Int?,
        val answer: String?,
        val image: Image?,
        val isCorrect: Int?,
        val valueId: Int?,
        val valueText: String?,
        val valueImage: Image?,
        val accordanceId: Int?,
        val accordanceText: String?,
        val accordanceImage: Image?,
        val blankId: String?,
        val variants: List<VariantDto>?,
    )

    /**
     * One choice listed in an option's variants; isCorrect arrives as 0/1.
     */
    class VariantDto(
        val id: Int?,
        val answer: String?,
        val isCorrect: Int?,
    )
}
