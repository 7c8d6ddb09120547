/*
 * An ORMLite row for one test question of a material. It is built either empty through the
 * no-argument constructor or from the API DTO. The DTO constructor replaces nullable fields with
 * defaults and rewrites the API question type into the local underscore form. It then turns each
 * DTO option into an answer that receives that rewritten type. Options and image are stored as
 * serialized objects, not as separate tables.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.Image
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestQuestionDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
class ProgramMaterialTestQuestion {
    @DatabaseField
    var name: String = ""

    @DatabaseField
    var questionType: String = ""

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var options: ArrayList<ProgramMaterialTestAnswer> = ArrayList()

    /**
     * The no-argument constructor leaves this at -1, but the DTO constructor writes 0 when testId
     * is null.
     */
    @DatabaseField(columnName = COLUMN_MATERIAL_ID)
    var materialId: Int = -1

    @DatabaseField
    var recommendation: String = ""

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int = 0

    @DatabaseField
    var order: Int = 0

    @DatabaseField
    var isRequired: Boolean = false

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField
    var score: Int = 0

    @DatabaseField(columnName = COLUMN_SECTION_ID)
    var sectionId: Int = 0

    @DatabaseField
    var isRandomAnswers: Boolean = false

    @DatabaseField
    var fileUploadAllowed: Boolean = false

    @DatabaseField
    var fileUploadRequired: Boolean = false

    /**
     * Инверсия checkLetterCase из dto.
     */
    @DatabaseField
    var ignoreCase: Boolean = false

    constructor()

    /**
     * questionType must be assigned before options, because every answer is built with the
     * translated type. An unknown API type becomes an empty string. For example, "fill-blank"
     * becomes "input_gap", while "open-question" becomes "open" and makes isOpenQuestion true.
     */
    constructor(dto: ProgramMaterialTestQuestionDto) {
        name = ""
        questionType = ""
        options = ArrayList()
        materialId = -1
        recommendation = ""
        id = dto.id ?: 0
        order = dto.order ?: 0
        name = dto.name ?: ""
        // Only an exact value of 1 marks the question as required; any other value gives false.
        isRequired = (dto.isRequired() == 1)
        // Тип вопроса из API приводится к локальному формату
        questionType = when (dto.questionType) {
            "select-from-list" -> "select_from_list"
            "fill-blank" -> "input_gap"
            "select-sequence" -> "select_sequence"
            "select-accordance" -> "select_accordance"
            "mcq" -> "mcq"
            "select-image" -> "select_image"
            "open-question" -> "open"
            else -> ""
        }
        image = dto.image
        options = ArrayList(dto.options.map { ProgramMaterialTestAnswer(it, questionType) })
        materialId = dto.testId ?: 0
        // When the DTO value is null, the value set earlier is kept: 0 for score and sectionId,
        // and an empty string for recommendation.
        score = dto.score ?: score
        sectionId = dto.sectionId ?: sectionId
        recommendation = dto.recommendation ?: recommendation
        isRandomAnswers = dto.allowRandomizeAnswers.toBoolean()
        fileUploadAllowed = dto.fileUploadIsAllowed.toBoolean()
        fileUploadRequired = dto.fileUploadIsRequired.toBoolean()
        ignoreCase = !dto.checkLetterCase.toBoolean()
    }

    /** The question's place in its section. */
    val position: Int
        get() = order

    /**
     * This compares against the translated value "open", so the raw API string "open-question" is
     * never what gets stored here.
     */
    val isOpenQuestion: Boolean
        get() = questionType == "open"

    /**
     * These column names are shared with the annotations on materialId, sectionId and id.
     */
    companion object {
        const val COLUMN_MATERIAL_ID = "material_id"
        const val COLUMN_SECTION_ID = "section_id"
        const val COLUMN_ID = "id"
    }
}
