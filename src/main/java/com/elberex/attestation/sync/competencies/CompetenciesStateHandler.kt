/*
 * Runs one state-machine sync pass of competency tests and carries no state between steps. send
 * posts every changed statistic and stores the server's counts for each. receive replaces the
 * tests and then the statistics. The outcome goes to whichever listener is set when the pass ends.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.SyncFsmHandler
import java.io.IOException

/**
 * One synchronization pass of competency tests: unsent attempts go up, then the tests and the
 * user's statistics come down.
 */
class CompetenciesStateHandler(
    private val eventBus: AppEventBus,
    private val storage: CompetenciesSyncStorage,
    private val api: CompetenciesApiService
) : SyncFsmHandler<Unit> {

    /**
     * Volatile so a listener set on one thread is seen by the sync thread.
     */
    @Volatile
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    /** Sends every attempt not yet sent; a failed one stays marked for the next pass. */
    fun sendTestStatistic() {
        // Each call runs synchronously. A failed HTTP status or a missing success body throws,
        // which ends the loop: earlier attempts are already unmarked, while this one and later
        // ones stay changed.
        storage.getChangedStatistic().forEach { statistic ->
            val result = api.sendTestStatisticCall(statistic.id, storage.toBody(statistic)).execute()
            val dto = result.body()?.success
            if (!result.isSuccessful || dto == null) throw IOException("HTTP ${result.code()}")
            // The server's completed count and percent replace the local ones.
            storage.releaseChanged(statistic.id, dto.completedCurrentTurns, dto.percent)
        }
    }

    override fun initialState() = Unit

    override fun send(state: Unit) {
        sendTestStatistic()
    }

    override fun receive(state: Unit) {
        // A missing test list throws, so statistics are not loaded in that pass. A missing
        // statistics body is skipped silently.
        api.testsCall().execute().body()?.success?.let { storage.saveTests(it.tests) }
            ?: throw IOException("competency tests were not loaded")
        api.getAllTestsStatisticCall().execute().body()?.success?.let { storage.saveStatistic(it.statistic) }
    }

    override fun onComplete(state: Unit) {
        listener?.onEndUpdate()
    }

    override fun onError(error: Exception) {
        listener?.onError(error)
    }
}
