package com.elberex.attestation.screens.tests.process

import android.os.Handler
import android.os.Looper
import com.elberex.attestation.data.beans.FullTest
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.core.services.time.TimeHandler
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * One attempt of a test: reads the stored test, counts the attempt, and stores the answers with
 * their score when the attempt ends, then sends them.
 */
class AttestationInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val testQuestionProvider: TestQuestionProvider,
    private val testStatisticProvider: TestStatisticProvider,
    private val synchronizationService: AttestationSynchronizationService,
    private val timeHandler: TimeHandler
) : Interactor() {

    private var startTime: Long = 0L

    private var isSessionEnded = false

    fun getTest(id: Int): FullTest? {
        val test = testProvider.getObject(id) ?: return null
        return FullTest(test, testQuestionProvider.getQuestionsByTestID(id))
    }

    /** Counts a new attempt and returns its number. */
    fun incrementTurnsCount(id: Int): Int {
        val statistic = testStatisticProvider.getOrCreate(id)
        statistic.currentTurn += 1
        testStatisticProvider.addObject(statistic)
        return statistic.currentTurn
    }

    fun startSession(id: Int) {
        startTime = timeHandler.time
        isSessionEnded = false
    }

    /** Syncs the tests with the server, then reports the end (the caller reads the test again). */
    fun reloadTest(listener: EmitListener<Unit>) {
        runCoroutineWithEmitter(listener) { synchronizationService.await() }
    }

    /**
     * Stores the attempt once (a second call is ignored): the answers, the score of the attempt and
     * the best score, then sends the statistics when [sync] is set. [onEnd] runs on the main thread.
     */
    fun endSessionOnce(
        sync: Boolean,
        test: FullTest,
        answers: Map<Int, List<McqOptionItem>>,
        turn: Int,
        onEnd: () -> Unit
    ) {
        if (isSessionEnded) return
        isSessionEnded = true
        val statistic = testStatisticProvider.getOrCreate(test.id)
        statistic.addLastUserResults(test.questions, answers)
        val score = statistic.getLastFinalTestCompletionScore(test.test) * test.test.scores
        statistic.lastUserScores = score
        if (score > statistic.userScores) statistic.userScores = score
        statistic.currentTurn = maxOf(statistic.currentTurn, turn)
        statistic.completed = 1
        statistic.isChecking = test.hasOpenQuestions
        statistic.startTime = startTime
        statistic.completeDate = timeHandler.time
        statistic.changed = true
        testStatisticProvider.addObject(statistic)
        if (sync) synchronizationService.sync(EmptyUpdateListener())
        Handler(Looper.getMainLooper()).post(onEnd)
    }
}
