package com.elberex.attestation.screens.tests.results

import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The result of a test's last attempt: its share of the full score, whether it reaches the test's pass mark, and whether it can be retried (not while on checking). */
class TestResultInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val testStatisticProvider: TestStatisticProvider
) : Interactor() {

    class Result(val name: String, val percent: Int, val isPassed: Boolean, val isChecking: Boolean, val canRetry: Boolean)

    fun getResult(id: Int): Result? {
        val test = testProvider.getObject(id) ?: return null
        val statistic = testStatisticProvider.getObject(id)
        val full = test.maxScores
        val percent = if (full > 0) (100f * (statistic?.lastUserScores ?: 0) / full).toInt() else 0
        val turn = statistic?.currentTurn ?: 0
        val isChecking = statistic?.isChecking == true
        return Result(test.name, percent, percent >= (test.testSettings?.percentGood ?: 0), isChecking, !isChecking && (test.turnsCount == 0 || turn < test.turnsCount))
    }
}
