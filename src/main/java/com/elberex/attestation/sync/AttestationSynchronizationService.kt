/*
 * Synchronizes attestation data through a SyncFsm that drives an AttestationStateHandler, then
 * runs the competencies sync. sync chains both stages in an RxJava Single on the io scheduler and
 * reports the outcome to the listener and as events on the bus. syncBlocking and
 * syncAndWaitOnMainThread first require a network connection. If a run is already active, they
 * attach to the FSM's state-change listener and report once it returns to WAITING. sendStatistic
 * pushes data through the same handler under a coroutine mutex, and await turns sync into a
 * suspend call.
 */
package com.elberex.attestation.sync

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview.InterviewQuestionProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.SyncFsm
import com.elberex.core.services.synchronization.fsm.SyncFsmState

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
@Suppress("unused")
class AttestationSynchronizationService @Inject constructor(private val eventBus: AppEventBus,
                                                            testLevelProvider: TestLevelProvider,
                                                            testProvider: TestProvider,
                                                            testQuestionProvider: TestQuestionProvider,
                                                            testStatisticProvider: TestStatisticProvider,
                                                            interviewLevelProvider: InterviewLevelProvider,
                                                            interviewProvider: InterviewProvider,
                                                            interviewQuestionProvider: InterviewQuestionProvider,
                                                            interviewStatisticProvider: InterviewStatisticProvider,
                                                            api: AttestationRetrofitInteractorServiceInterface,
                                                            private val networkStateProvider: NetworkStateProvider,
                                                            private val competenciesSynchronizationService: CompetenciesSynchronizationService,
                                                            settingsProvider: TestSettingsProvider) : Synchronizable {
    /**
     * Only sendStatistic uses this lock, so it orders statistic sends but does not guard sync
     * runs.
     */
    private val progressMutex = Mutex()
    /**
     * Resolved on first use; sync reads it to check whether the "evaluations" module is available.
     */
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazy {
        BaseApp.getApplication()
                .assembly
                .getInstance(ModuleAvailabilityProvider::class.java)
    }


    /**
     * Built once per instance. SyncStorage combines the injected providers with services fetched
     * from the assembly, and the availability provider here is looked up directly rather than
     * through the lazy field above.
     */
    private val stateHandler: AttestationStateHandler = AttestationStateHandler(eventBus, SyncStorage(testLevelProvider, testProvider, testQuestionProvider, testStatisticProvider, interviewLevelProvider, interviewProvider, interviewQuestionProvider, interviewStatisticProvider, settingsProvider, BaseApp.getApplication()
            .assembly
            .getInstance(AttestationAnalyticService::class.java), BaseApp.getApplication()
            .assembly
            .getInstance(CertificateProvider::class.java), BaseApp.getApplication()
            .assembly
            .getInstance(ConfigurationManager::class.java)), api, BaseApp.getApplication()
            .assembly
            .getInstance(ModuleAvailabilityProvider::class.java))
    /**
     * The FSM calls back into stateHandler. Its WAITING state means idle, and every entry point
     * checks it before starting a run.
     */
    private val syncFsm: SyncFsm<SyncState> = SyncFsm(stateHandler)


    /**
     * isLocked is read before the lock is taken. A call that finds the lock held waits its turn
     * and then skips sending, so overlapping calls collapse into one send. For example, if A holds
     * the lock when B arrives, B sees locked = true and returns without sending.
     */
    suspend fun sendStatistic() {
        val locked: Boolean = progressMutex.isLocked
        progressMutex.withLock {
            if (!locked) stateHandler.sendData(SyncState(false, false, emptyMap(), emptyMap(), null, null))
        }
    }

    fun inProgress(): Boolean {
        return syncFsm.currentState != SyncFsmState.WAITING
    }

    /**
     * When a run is already active the listener gets onEndUpdate at once: no new run starts and it
     * is not told when the active one ends.
     */
    override fun sync(listener: UpdateListener) {
        if (inProgress()) {
            listener.onEndUpdate()
            return
        }

        // In the first stage, an available module makes the handler's end or error callback settle
        // the Single. Otherwise all attestation data is dropped and the stage succeeds
        // immediately. The competencies stage in flatMap starts only after this stage succeeds, so
        // an error here skips it.
        Single.create<Any?> { e: SingleEmitter<Any?> ->
            if (moduleAvailabilityProvider.isModuleAvailable("evaluations")) {
                stateHandler.setListener(object : UpdateListener {
                    override fun onEndUpdate() {
                        e.onSuccess("")
                    }

                    override fun onError(error: Exception) {
                        e.onError(error)
                    }
                })
                syncFsm.process()
            } else {
                stateHandler.dropAll()
                e.onSuccess("")
            }
        }.flatMap { _ ->
            Single.create<Any?> { e: SingleEmitter<Any?> ->
                competenciesSynchronizationService.sync(object : UpdateListener {
                    override fun onEndUpdate() {
                        e.onSuccess("")
                    }

                    override fun onError(error: Exception) {
                        e.onError(error)
                    }
                })
            }
        }.subscribeOn(Schedulers.io()).subscribe { o, e: Throwable? ->
            e?.run {
                // Only IOException also fires SyncError on the bus. Every error reaches the
                // listener wrapped in a new Exception.
                if (this is IOException){
                    eventBus.fireEventOnUiThread(CoreEvents.SyncError())
                }
                listener.onError(Exception(this))
            }
                    ?: run {
                        // On success the listener is notified first, then SyncSuccess is fired on
                        // the UI thread.
                        listener.onEndUpdate()
                        eventBus.fireEventOnUiThread(CoreEvents.SyncSuccess())
                    }

        }
    }

    /**
     * Hands the caller's listener both to the state handler and to the competencies sync. The
     * listener can therefore be called back by each of them, and only the attestation run is
     * guarded by the WAITING check.
     */
    fun syncBlocking(listener: UpdateListener) {
        if (!networkStateProvider.isConnected) {
            listener.onError(Exception("network unavailable"))
            return
        }
        if (syncFsm.currentState != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }
        stateHandler.setListener(listener)
        syncFsm.process()
        competenciesSynchronizationService.syncBlocking(listener)
    }

    /**
     * Unlike sync, this path runs no competencies sync. The FSM run is subscribed on io and its
     * result is observed on the main thread.
     */
    fun syncAndWaitOnMainThread(listener: UpdateListener) {
        if (!networkStateProvider.isConnected) {
            listener.onError(Exception("network unavailable"))
            return
        }
        if (syncFsm.currentState != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }
        Single.create<Any?> { e: SingleEmitter<Any?> ->
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    e.onSuccess("")
                }

                override fun onError(error: Exception) {
                    e.onError(error)
                }
            })
            syncFsm.process()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { s, e: Throwable? ->
            if (e != null) {
                listener.onError(Exception(e))
                return@subscribe
            }
            // The handler's end callback and the FSM's return to WAITING are separate events, so
            // the state is checked again here. In both branches the listener ends up receiving
            // onEndUpdate on the UI thread.
            if (syncFsm.currentState != SyncFsmState.WAITING) {
                // not finished yet on state change listener
                waitForSyncDone(listener)
            } else {
                // scheduleDirect posts the call, so onEndUpdate runs on a later main-thread turn
                // rather than inside this subscriber.
                runOnUiThread(Runnable { listener.onEndUpdate() })
            }
        }
    }

    /**
     * Fires once: on the first transition to WAITING it posts onEndUpdate and sets the FSM's
     * state-change listener to null. This path never calls onError, even if the run it waits on
     * fails.
     */
    private fun waitForSyncDone(listener: UpdateListener) {
        syncFsm.setStateChangeListener { state: SyncState?, fsmState: SyncFsmState ->
            if (fsmState == SyncFsmState.WAITING) {
                runOnUiThread(Runnable { listener.onEndUpdate() })
                syncFsm.setStateChangeListener(null)
            }
        }
    }

    /**
     * The Disposable that scheduleDirect returns is discarded, so a posted runnable cannot be
     * cancelled.
     */
    private fun runOnUiThread(runnable: Runnable) {
        val scheduler: Scheduler = AndroidSchedulers.mainThread()
        scheduler.scheduleDirect(runnable)
    }

    /**
     * Completes the same way on success or error, so the caller cannot tell which happened. If a
     * run is already active, sync answers at once, and await returns without waiting for that run.
     */
    suspend fun await() {
        val deferred = CompletableDeferred<Unit>()
        sync(object : UpdateListener {
            override fun onEndUpdate() {
                deferred.complete(Unit)
            }

            override fun onError(e: Exception) {
                deferred.complete(Unit)
            }
        })
        deferred.await()
    }
}
