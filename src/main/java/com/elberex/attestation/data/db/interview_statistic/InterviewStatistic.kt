/*
 * Keeps one interview's progress in the interview_statistic table and converts it to and from the
 * server's StatisticItemDTO: the DTO constructor reads the server's copy, addUserReults replaces
 * the answers, and toDto builds what is sent back. InterviewStatisticProvider picks rows to send
 * by the CHANGED column.
 */
package com.elberex.attestation.data.db.interview_statistic

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.data.common.UserResults
import com.elberex.finaltest.data.common.dto.UserAnswersDTO
import com.elberex.finaltest.data.common.dto.UserResultsDTO
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.LinkedList

/**
 * Whether and when the user completed one interview, with the answers given. [changed] marks answers not yet sent.
 */
@DatabaseTable(tableName = "interview_statistic")
class InterviewStatistic() {

    /**
     * The interview's id is the primary key, so there is one row per interview.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var completed: Boolean = false

    @DatabaseField(columnName = "complete_date")
    var completeDate: Long = 0L

    @DatabaseField(columnName = "start_time")
    var startTime: Long = 0L

    @DatabaseField
    var timestamp: Long = 0L

    @DatabaseField(columnName = CHANGED)
    var changed: Boolean = false

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var userResults: LinkedList<UserResults> = LinkedList()

    constructor(id: Int) : this() {
        this.id = id
    }

    constructor(dto: StatisticItemDTO) : this() {
        id = dto.id ?: 0
        // Only 1 becomes true; 0 or any other number is false.
        completed = dto.completed == 1
        completeDate = dto.completeDate
        startTime = dto.startTime
        timestamp = dto.timestamp
        // Without server results the list stays empty rather than null.
        dto.userResults?.let { userResults = LinkedList(UserResults.convertUserResultsList(it)) }
    }

    /** Replaces the stored answers: one result per answered question, with its comment if any. */
    fun addUserReults(userAnswers: Map<Int, List<McqOptionItem>>, userComments: Map<Int, String>) {
        // The keys of both maps are joined as a set, so each question gives one result: answers
        // {1, 2} and comments {2, 3} give results 1, 2 and 3, where 1 gets an empty comment and 3
        // no options.
        val results = LinkedList<UserResults>()
        (userAnswers.keys + userComments.keys).forEach { questionId ->
            results.add(UserResults(questionId, userComments[questionId].orEmpty(), userAnswers[questionId].orEmpty()))
        }
        userResults = results
    }

    fun toDto(): StatisticItemDTO = StatisticItemDTO(
        id = id,
        completed = if (completed) 1 else 0,
        timestamp = timestamp,
        startTime = startTime,
        completeDate = completeDate,
        userResults = userResults.map { result ->
            UserResultsDTO(result.id, result.userComment, LinkedList(result.userAnswers.map { UserAnswersDTO(it.id, if (it.correct) 1 else 0) }))
        }
    )

    companion object {
        const val CHANGED = "changed"
    }
}
