/*
 * Maps one question of an interview's AttestationItemDTO to a row of interview_questions, reusing
 * Test's converters for the picture and the options so interviews and tests store them alike.
 * InterviewQuestionProvider filters and sorts these rows by the INTERVIEW_ID and ORDER columns.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.attestation.data.db.tests.Test
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.data.common.QuestionCommon
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored question of an interview: options to choose and/or a free comment.
 */
@DatabaseTable(tableName = "interview_questions")
class InterviewQuestion() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = INTERVIEW_ID)
    var interviewId: Int = 0

    @DatabaseField
    var question: String = ""

    @DatabaseField(columnName = ORDER)
    var order: Int = 0

    /**
     * Stored as one serialized value; Test.toImage gives an empty image when the server sends
     * none, so this is never null.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: QuestionCommon.QuestionImage = QuestionCommon.QuestionImage()

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var options: ArrayList<OptionImpl> = ArrayList()

    @DatabaseField(columnName = "comment_available")
    var isCommentAvailable: Boolean = false

    @DatabaseField(columnName = "multiple_answers")
    var isMultipleAnswers: Boolean = false

    constructor(dto: AttestationItemDTO.QuestionDTO, interview: Interview) : this() {
        id = dto.id
        // The owner's id is taken from the Interview passed in, not from the question DTO.
        interviewId = interview.id
        question = dto.text.orEmpty()
        order = dto.order
        image = Test.toImage(dto.image)
        options = ArrayList(dto.options.orEmpty().map { Test.toOption(it) })
        isCommentAvailable = dto.commentAvailable
        isMultipleAnswers = dto.multiple
    }

    companion object {
        const val INTERVIEW_ID = "interview_id"
        const val ORDER = "order"
    }
}
