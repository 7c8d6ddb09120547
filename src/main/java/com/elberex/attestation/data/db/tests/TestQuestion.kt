/*
 * Maps one question of a test's AttestationItemDTO to a test_questions row, using Test's
 * converters for the picture and the options; rows are linked to their test through the TEST_ID
 * column.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.data.common.QuestionCommon
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored question of a test, kept apart so its pictures can be downloaded and dropped.
 */
@DatabaseTable(tableName = "test_questions")
class TestQuestion() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = TEST_ID)
    var testId: Int = 0

    @DatabaseField
    var question: String = ""

    @DatabaseField
    var type: String = "mcq"

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: QuestionCommon.QuestionImage = QuestionCommon.QuestionImage()

    /**
     * Nullable in the column, but the constructor always sets a list, empty when the server gives
     * no options.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var options: ArrayList<OptionImpl>? = null

    constructor(dto: AttestationItemDTO.QuestionDTO, test: Test) : this() {
        id = dto.id
        testId = test.id
        question = dto.text.orEmpty()
        // A question without a type is stored as mcq, as Test.toQuestion does.
        type = dto.type ?: "mcq"
        image = Test.toImage(dto.image)
        options = ArrayList(dto.options.orEmpty().map { Test.toOption(it) })
    }

    companion object {
        const val TEST_ID = "test_id"
    }
}
