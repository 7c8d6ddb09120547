/*
 * Runs one state-machine sync pass of tests and interviews. send uploads changed statistics and
 * returns a state saying they were sent. receive then brings levels, tests, interviews and
 * statistics into storage and adds the received lists to the state. A SyncState carries the
 * results from one step to the next. onComplete and onError go to whichever listener is set at
 * that moment.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.SyncFsmHandler

/**
 * One synchronization pass of tests and interviews: the attempts not yet sent go up, then levels,
 * tests, interviews and statistics come down. A test or interview the server no longer lists is
 * deleted, and one whose update time did not change is kept as stored.
 */
class AttestationStateHandler(
    private val eventBus: AppEventBus,
    private val storage: SyncStorage,
    private val api: AttestationRetrofitInteractorServiceInterface,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider
) : SyncFsmHandler<SyncState> {

    /**
     * Volatile so a listener set from one thread is seen by the thread running the sync.
     */
    @Volatile
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    fun dropAll() = storage.dropAll()

    /**
     * Starts with nothing sent and nothing received.
     */
    override fun initialState() = SyncState(false, false, emptyMap(), emptyMap(), null, null)

    /** Sends the changed statistics; the changed mark is cleared only for what the server took. */
    fun sendData(state: SyncState): SyncState {
        // Statistics are sent one at a time, and each is unmarked right after its send returns. If
        // a send throws, the loop stops: the ones before it stay unmarked and the rest stay
        // changed for the next pass. The map records each sent id with its timestamp.
        val sentTests = storage.getTestsStatistic().filter { it.changed }.associate { statistic ->
            api.sendTestStatistic(statistic.toDto())
            storage.testStatisticReleaseChanged(statistic.id)
            statistic.id to statistic.timestamp
        }
        val sentInterviews = storage.getInterviewsStatistic().filter { it.changed }.associate { statistic ->
            api.sendInterviewStatistic(statistic.toDto())
            storage.interviewStatisticReleaseChanged(statistic.id)
            statistic.id to statistic.timestamp
        }
        // Both sent flags are set and any lists already received in the given state are kept.
        return SyncState(true, true, sentTests, sentInterviews, state.tests, state.interviews)
    }

    override fun send(state: SyncState): SyncState = sendData(state)

    /**
     * Tests come first, then interviews, then statistics. A null response or a null part skips
     * that part, so nothing is deleted on a missing list.
     */
    override fun receive(state: SyncState): SyncState {
        val tests = api.getTests()
        tests?.levels?.let { levels ->
            storage.getLocalTestLevels().filter { local -> levels.none { it.id == local.id } }.forEach { storage.deleteLevel(it.id) }
            // Only new levels, or levels whose update time differs, are saved again.
            storage.saveLevels(levels.filter { !storage.containsTestLevel(it.id) || storage.getTestLevelUpdatedAt(it.id) != it.updatedAt })
            // Availability is written for every listed level, even one that was not re-saved
            // above.
            levels.forEach { storage.saveTestLevelIsAvailable(it.id, it.isAvailable) }
        }
        tests?.tests?.let { remote ->
            storage.getLocalTests().filter { local -> remote.none { it.id == local.id } }.forEach { storage.deleteTest(it.id) }
            // Only tests whose stored update time differs from the server's are saved.
            storage.saveTests(remote.filter { storage.getTestUpdateAt(it.id) != it.updatedAt }.toMutableList())
        }
        val interviews = api.getInterviews()
        interviews?.levels?.let { levels ->
            storage.getLocalInterviewLevels().filter { local -> levels.none { it.id == local.id } }.forEach { storage.deleteInterviewLevel(it.id) }
            storage.saveInterviewLevels(levels.filter { !storage.containsInterviewLevel(it.id) || storage.getInterviewLevelUpdatedAt(it.id) != it.updatedAt })
        }
        interviews?.interviews?.let { remote ->
            storage.getLocalInterviews().filter { local -> remote.none { it.id == local.id } }.forEach { storage.deleteInterview(it.id) }
            storage.saveInterviews(remote.filter { storage.getInterviewUpdateAt(it.id) != it.updatedAt }.toMutableList())
        }
        // Statistics are stored on every pass and come after send, so local changes have already
        // gone up.
        storage.saveTestsStatistic(api.getTestsStatistic())
        storage.saveInterviewsStatistic(api.getInterviewsStatistic())
        // The sent results of the earlier step are kept and the received lists are added.
        return SyncState(state.testsSent, state.interviewsSent, state.sentTests, state.sentInterviews, tests, interviews)
    }

    override fun onComplete(state: SyncState) {
        listener?.onEndUpdate()
    }

    override fun onError(error: Exception) {
        listener?.onError(error)
    }
}
