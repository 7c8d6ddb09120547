package com.elberex.attestation.data.db.test_statistic

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.finaltest.data.common.TestStatisticCommon
import com.elberex.finaltest.data.common.UserResults
import com.elberex.finaltest.data.common.dto.UserResultsDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.LinkedList

/**
 * The user's attempts at one test: turns taken, best and last scores and answers. [changed] marks a
 * local attempt not yet sent; [timestamp] is when the server last counted it.
 */
@DatabaseTable(tableName = "test_statistic")
class TestStatistic() : TestStatisticCommon() {

    @DatabaseField
    var timestamp: Long = 0L

    @DatabaseField(columnName = "start_time")
    var startTime: Long = 0L

    @DatabaseField(columnName = "complete_date")
    var completeDate: Long = 0L

    /** An attempt with open questions waiting for a reviewer. */
    @DatabaseField(columnName = "is_checking")
    var isChecking: Boolean = false

    constructor(id: Int) : this() {
        this.id = id
    }

    /** The statistic as the server lists it, so not [changed] (to send), whether or not its turn is the stored one ([sameTurn]). */
    constructor(dto: StatisticItemDTO, lastUserResults: LinkedList<UserResults>, @Suppress("UNUSED_PARAMETER") sameTurn: Boolean) : this() {
        id = dto.id ?: 0
        currentTurn = dto.currentTurn ?: 0
        userScores = dto.userScores
        lastUserScores = dto.lastUserScores
        completed = dto.completed
        isChecking = dto.isChecking
        timestamp = dto.timestamp
        startTime = dto.startTime
        completeDate = dto.completeDate
        userResults = dto.userResults?.let { LinkedList(UserResults.convertUserResultsList(it)) }
        this.lastUserResults = lastUserResults
    }

    /** What the app sends for this statistic: the last attempt's answers. */
    fun toDto(): StatisticItemDTO = StatisticItemDTO(
        id = id,
        currentTurn = currentTurn,
        userScores = userScores,
        lastUserScores = lastUserScores,
        completed = completed,
        timestamp = timestamp,
        startTime = startTime,
        completeDate = completeDate,
        userResults = lastUserResults.map { result ->
            UserResultsDTO(result.id, result.userComment, LinkedList(result.userAnswers.map {
                com.elberex.finaltest.data.common.dto.UserAnswersDTO(it.id, if (it.correct) 1 else 0)
            }))
        }
    )
}
