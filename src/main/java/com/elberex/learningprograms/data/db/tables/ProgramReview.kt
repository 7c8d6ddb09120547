/*
 * A serializable ORMLite row for a user's review of a learning program, holding a mark, a comment
 * and a module id. It can be created empty, keyed by a program id, or filled from a feedback DTO.
 * Fields that are not set default to -1, an empty string or 0.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.learningprograms.data.api.response.FeedbackDto
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable
open class ProgramReview : Serializable {

    companion object {
        const val REVIEW_STATUS_ACTIVE = "active"
        const val REVIEW_STATUS_HIDDEN_COMMENT = "hidden_comment"
        const val MIN_REVIEW_COUNT = 5
        const val MIN_RATING = 1.0f
        const val COLUMN_ID = "id"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_PROGRAM_ID = "learning_program_id"
        const val COLUMN_STATUS = "status"
        const val COLUMN_MODULE_ID = "module_id"
        const val COLUMN_MARK = "mark"
        const val COLUMN_COMMENT = "comment"
    }

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int

    @DatabaseField(columnName = COLUMN_PROGRAM_ID)
    var programId: Int

    @DatabaseField(columnName = COLUMN_USER_ID)
    var userId: Int

    @DatabaseField(columnName = COLUMN_COMMENT)
    var comment: String

    @DatabaseField(columnName = COLUMN_MARK)
    var mark: Int = 0

    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0

    /**
     * ORMLite needs a no-argument constructor to create rows read from the database.
     */
    constructor() {
        id = -1
        programId = -1
        userId = -1
        comment = ""
    }

    /**
     * The row id is set to the program id itself, so a review made this way shares its key with
     * the program, and userId stays -1.
     */
    constructor(programId: Int) {
        userId = -1
        comment = ""

        this.id = programId
        this.programId = programId
    }

    /**
     * Every field except moduleId is copied from the DTO, and a null comment becomes an empty
     * string.
     */
    constructor(feedbackDto: FeedbackDto) {
        id = -1
        programId = -1
        userId = -1
        comment = ""
        id = feedbackDto.id
        programId = feedbackDto.learningProgramId
        userId = feedbackDto.userId
        mark = feedbackDto.mark
        comment = feedbackDto.comment ?: ""
    }

}
