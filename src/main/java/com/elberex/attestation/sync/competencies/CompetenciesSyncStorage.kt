/*
 * Keeps competency tests and their statistics in line with the server during a sync. Received
 * tests replace the stored ones, and received statistics fill the stored records, except those
 * holding an unsent attempt. Outgoing attempts are read as the changed statistics and turned into
 * request bodies. After a successful send, releaseChanged clears the mark so later downloads can
 * overwrite the record.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.db.competencies.CompetenciesStatisticUserAnswer
import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.db.competencies.CompetenciesUserResults
import com.elberex.attestation.data.dto.competencies.CompetenciesStatisticUserAnswerDto
import com.elberex.attestation.data.dto.competencies.CompetenciesStatisticUserResultDto
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.response.competencies.CompetenciesSendStatisticBody
import com.elberex.attestation.data.response.competencies.CompetenciesStatisticResponse
import com.elberex.core.data.attestation.AttestationItemDTO

/**
 * The competency tests' stored side of a synchronization.
 */
class CompetenciesSyncStorage(
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider
) {

    /** Replaces the stored tests with the server's; the statistics of removed tests go too. */
    fun saveTests(tests: List<AttestationItemDTO>) {
        // Stored tests missing from the server's ids are deleted along with their statistics. An
        // empty list therefore deletes them all.
        val ids = tests.map { it.id }.toSet()
        competenciesProvider.list.filter { it.id !in ids }.forEach {
            competenciesProvider.deleteObject(it.id)
            statisticProvider.deleteObject(it.id)
        }
        // Every received test is written again, changed or not.
        competenciesProvider.addList(tests.map { CompetenciesTest(it) })
    }

    /** Stores the server's statistics, except over an attempt not yet sent. */
    fun saveStatistic(items: List<CompetenciesStatisticResponse.Item>) {
        // A stored record marked changed is skipped so an unsent attempt is not overwritten. An id
        // with no stored record passes the filter and is created.
        items.filter { statisticProvider.getObject(it.id)?.changed != true }.forEach { item ->
            statisticProvider.addObject(statisticProvider.getOrCreate(item.id).apply {
                // Only these fields are copied onto the existing or new record, so the start time,
                // completion date and changed mark keep their stored values.
                currentTurn = item.currentTurn
                completedCurrentTurns = item.completedCurrentTurns
                percent = item.percent
                timestamp = item.timestamp
                // The int flags become booleans only when equal to 1, so 1 gives true and 0 or any
                // other value gives false. A null question becomes an empty string.
                userResults = item.userResults.map { result ->
                    CompetenciesUserResults(result.id, result.question.orEmpty(), result.recommendation, result.type,
                        result.userAnswers.map { answer ->
                            CompetenciesStatisticUserAnswer(answer.id, answer.mcqAnswer, answer.imageAnswer, answer.correct == 1, answer.checked == 1)
                        })
                }
            })
        }
    }

    fun getChangedStatistic(): List<CompetenciesTestStatistic> = statisticProvider.getChanged()

    /**
     * Builds the upload body from a stored attempt, turning the boolean flags back into 1 or 0.
     */
    fun toBody(statistic: CompetenciesTestStatistic) = CompetenciesSendStatisticBody(
        statistic.currentTurn,
        statistic.startTime,
        statistic.complitedDate,
        statistic.userResults.map { result ->
            CompetenciesStatisticUserResultDto(result.id, result.question, result.recommendation, result.type,
                result.userAnswers.map { answer ->
                    CompetenciesStatisticUserAnswerDto(answer.id, if (answer.correct) 1 else 0, if (answer.checked) 1 else 0).apply {
                        // The answer text is the multiple-choice answer when it is present,
                        // otherwise the image answer.
                        this.answer = answer.mcqAnswer ?: answer.imageAnswer
                    }
                })
        }
    )

    /** Marks the attempt sent and keeps the server's count of it. */
    fun releaseChanged(id: Int, completedCurrentTurns: Int, percent: Int) {
        // An id with no stored record is ignored. Clearing changed lets the next saveStatistic
        // overwrite the record.
        statisticProvider.getObject(id)?.let {
            it.changed = false
            it.completedCurrentTurns = completedCurrentTurns
            it.percent = percent
            statisticProvider.addObject(it)
        }
    }
}
