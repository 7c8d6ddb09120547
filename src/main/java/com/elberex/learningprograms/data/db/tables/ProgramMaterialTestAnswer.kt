package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.Image
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestQuestionDto
import java.io.Serializable

/**
 * One answer option of a test question, stored inside the question. type is the local question
 * type ("mcq", "select_image", "select_sequence", "select_accordance", "input_gap", ...): an
 * accordance option holds a value and its pair, a gap option its blank and the variants.
 */
class ProgramMaterialTestAnswer() : Serializable {
    var id: Int = 0
    var type: String = ""
    var isCorrect: Boolean = false
    var mcqAnswer: String = ""
    var imageAnswer: Image? = null
    var valueId: Int? = null
    var valueText: String = ""
    var valueImage: Image? = null
    var accordanceId: Int? = null
    var accordanceText: String = ""
    var accordanceImage: Image? = null
    var blankId: String? = null
    var variants: List<Variant> = emptyList()

    constructor(dto: ProgramMaterialTestQuestionDto.OptionDto, questionType: String) : this() {
        id = dto.id ?: 0
        type = questionType
        isCorrect = dto.isCorrect.toBoolean()
        mcqAnswer = dto.answer ?: ""
        imageAnswer = dto.image
        valueId = dto.valueId
        valueText = dto.valueText ?: ""
        valueImage = dto.valueImage
        accordanceId = dto.accordanceId
        accordanceText = dto.accordanceText ?: ""
        accordanceImage = dto.accordanceImage
        blankId = dto.blankId
        variants = dto.variants.orEmpty().map { Variant(it.id ?: 0, it.answer ?: "", it.isCorrect.toBoolean()) }
    }

    class Variant(val id: Int, val answer: String, val correct: Boolean) : Serializable
}
