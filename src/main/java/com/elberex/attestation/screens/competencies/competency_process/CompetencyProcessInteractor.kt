package com.elberex.attestation.screens.competencies.competency_process

import android.os.Handler
import android.os.Looper
import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.response.competencies.CompetenciesTestQuestionsResponse
import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * One attempt of a competency test: its questions come from the server; the attempt is counted,
 * stored and sent when it ends.
 */
class CompetencyProcessInteractor @Inject constructor(
    private val apiService: CompetenciesApiService,
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider,
    private val synchronizationService: CompetenciesSynchronizationService
) : Interactor() {

    fun loadQuestions(id: Int): Single<CompetenciesTestQuestionsResponse> =
        apiService.questionsByTestId(id).map { it.success ?: throw IllegalStateException("No questions of test $id") }

    /** Keeps the server's time of the attempt's start. */
    fun updateTimestamp(id: Int, timestamp: Long) {
        val statistic = statisticProvider.getOrCreate(id)
        statistic.timestamp = timestamp
        statisticProvider.addObject(statistic)
    }

    fun incrementTurnsCount(id: Int): Int {
        val statistic = statisticProvider.getOrCreate(id)
        statistic.currentTurn += 1
        statisticProvider.addObject(statistic)
        return statistic.currentTurn
    }

    fun getCompetency(id: Int): CompetenciesTest =
        competenciesProvider.getObject(id) ?: throw IllegalStateException("No competency test $id")

    fun getCompetencyStatistic(id: Int): CompetenciesTestStatistic = statisticProvider.getOrCreate(id)

    /** Stores the attempt and sends it; [onEnd] runs on the main thread once the sending ended. */
    fun endSession(statistic: CompetenciesTestStatistic, onEnd: () -> Unit) {
        statisticProvider.addObject(statistic)
        val handler = Handler(Looper.getMainLooper())
        // Sent first on its own: a sync that is already running ends without it.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { synchronizationService.sendStatistic() }
            synchronizationService.sync(object : UpdateListener {
                override fun onEndUpdate() {
                    handler.post(onEnd)
                }

                override fun onError(error: Exception) {
                    handler.post(onEnd)
                }
            })
        }
    }
}
