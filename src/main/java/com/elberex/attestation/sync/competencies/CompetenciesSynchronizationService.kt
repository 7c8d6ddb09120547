package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.services.CompetenciesApiService
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus
import com.elberex.core.data.ComponentData
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.services.synchronization.fsm.SyncFsm
import com.elberex.core.services.synchronization.fsm.SyncFsmState

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Сервис синхронизации компетенций
 */
@Singleton
class CompetenciesSynchronizationService @Inject constructor(
    val eventBus: AppEventBus,
    competenciesProvider: CompetenciesProvider,
    statisticProvider: CompetenciesTestStatisticProvider,
    val api: CompetenciesApiService,
    val networkStateProvider: NetworkStateProvider
) : Synchronizable {
    private val moduleAvailabilityProvider =
        BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)

    private val syncStorage =
        CompetenciesSyncStorage(competenciesProvider, statisticProvider)

    private val stateHandler = CompetenciesStateHandler(eventBus, syncStorage, api)
    private val syncFsm = SyncFsm(stateHandler)

    /**
     * Mutex для ожидания конца отправки статистики
     */
    private val progressMutex = Mutex()

    /**
     * Слушатели, ожидающие окончания синхронизации
     */
    private val syncWaiters = mutableListOf<UpdateListener>()

    /**
     * Запуск синхронизации из sync уже начат
     */
    private val syncStarting = AtomicBoolean(false)

    /**
     * Отправляет статистику если не идёт отправка
     */
    suspend fun sendStatistic() {
        // The lock state is read before waiting, so a caller that arrives while a send is running
        // waits for it to finish and then returns without sending again.
        val isLocked = progressMutex.isLocked
        progressMutex.withLock {
            // Only a caller that found the mutex free sends; later callers just wait for the
            // current send to end.
            if (!isLocked) {
                stateHandler.sendTestStatistic()
            }
        }
    }

    /**
     * Синхронизирует данные
     * @param listener слушатель результата
     */
    override fun sync(listener: UpdateListener) {
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            // если модуль компетенций не доступен, то ошибки не будет
            listener.onEndUpdate()
            return
        }
        // A sync that is already running is reported as finished at once, without waiting for its
        // result.
        if (syncFsm.currentState != SyncFsmState.WAITING || !syncStarting.compareAndSet(false, true)) {
            // синхронизация компетенций уже выполняется, поэтому здесь просто заканчиваем синхронизацию
            listener.onEndUpdate()
            return
        }
        // The handler listener is set inside the Single so the state machine's outcome completes
        // this Single.
        Single.create<Any> {
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    it.onSuccess(Unit)
                }

                override fun onError(error: Exception) {
                    it.onError(error)
                }
            })
            syncFsm.process()
            // A Single whose handler listener another start replaced never ends: free the start here.
            if (!it.isDisposed) syncStarting.set(false)
        }.subscribeOn(
            Schedulers.io()
        ).subscribe { _, error ->
            syncStarting.set(false)
            if (error != null) {
                // Only network failures raise the global sync error event; every error still
                // reaches the listener.
                if (error is IOException) {
                    eventBus.fireEventOnUiThread(CoreEvents.SyncError())
                }
                // The cause is wrapped because the listener accepts Exception and the callback may
                // receive any Throwable.
                listener.onError(Exception(error))
            } else {
                eventBus.fireEventOnUiThread(CoreEvents.SyncSuccess())
                listener.onEndUpdate()
            }
        }
    }

    /**
     * Синхронизация если она не идёт и ожидание окончания если идёт другая, результат слушателю
     * слушатель в UI потоке
     */
    fun syncAndWaitOnMainThread(listener: UpdateListener) {
        // When the module is unavailable the listener is told the sync ended, as in sync.
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            // если модуль компетенций не доступен, то ошибки не будет
            runOnUiThread {
                listener.onEndUpdate()
            }
            return
        }
        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }
        // A running sync is joined rather than started twice.
        if (inProgress()) {
            waitForSyncDone(listener)
            return
        }
        Single.create<Any> {
            stateHandler.setListener(object : UpdateListener {
                override fun onEndUpdate() {
                    it.onSuccess(Unit)
                }

                override fun onError(error: Exception) {
                    it.onError(error)
                }
            })
            syncFsm.process()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _, error ->
                if (error != null) {
                    listener.onError(Exception(error))
                } else {
                    // Success can arrive while the state machine has not yet returned to WAITING,
                    // so the listener is told only once it does.
                    if (syncFsm.currentState != SyncFsmState.WAITING) {
                        waitForSyncDone(listener)
                    } else {
                        // Posted to the main scheduler so the listener runs on the UI thread,
                        // matching waitForSyncDone.
                        runOnUiThread {
                            listener.onEndUpdate()
                        }
                    }
                }
            }
    }

    /**
     * Ожидание окончания синхронизации, уведомление слушателя
     */
    private fun waitForSyncDone(listener: UpdateListener) {
        // Every waiter is kept until the state machine returns to WAITING, so all of them are
        // notified.
        synchronized(syncWaiters) {
            syncWaiters.add(listener)
            syncFsm.setStateChangeListener { _, newState ->
                if (newState == SyncFsmState.WAITING) {
                    // The listener is removed after the first return to WAITING, so each wait notifies
                    // once.
                    notifySyncWaiters()
                }
            }
        }
        if (syncFsm.currentState == SyncFsmState.WAITING) {
            notifySyncWaiters()
        }
    }

    private fun notifySyncWaiters() {
        val waiters = synchronized(syncWaiters) {
            syncFsm.setStateChangeListener(null)
            syncWaiters.toList().also { syncWaiters.clear() }
        }
        waiters.forEach { runOnUiThread { it.onEndUpdate() } }
    }

    /**
     * Запускает на главном потоке код
     */
    private fun runOnUiThread(runnable: Runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(runnable)
    }

    /**
     * Находится ли синхронизация в процессе
     * @return идёт синхронизация
     */
    fun inProgress(): Boolean {
        return syncFsm.currentState != SyncFsmState.WAITING
    }

    /**
     * Синронизирует данные, метод блокирующий
     * !! Не запускайте на основном потоке !!
     * @param listener слушатель результата
     */
    fun syncBlocking(listener: UpdateListener) {
        if (!moduleAvailabilityProvider.isModuleAvailable("competencies")) {
            // если модуль компетенций не доступен, то ошибки не будет
            listener.onEndUpdate()
            return
        }
        if (!networkStateProvider.isConnected()) {
            listener.onError(Exception("network unavailable"))
            return
        }
        if (syncFsm.currentState != SyncFsmState.WAITING) {
            waitForSyncDone(listener)
            return
        }
        // The state machine runs on the calling thread, and the listener is called from wherever
        // the handler reports.
        stateHandler.setListener(listener)
        syncFsm.process()
    }

    /** Builds the competencies tab's items from the database (set by the tab's interactor). */
    var listItems: (() -> List<ComponentData>)? = null

    /**
     * Syncs the competency tests with the server and waits for the end (blocking: not on the main
     * thread), then emits the competencies tab's items as they now stand in the database
     * ([listItems], which the tab sets).
     */
    fun loadItems(listener: EmitListener<List<ComponentData>>) {
        val done = CompletableDeferred<Exception?>()
        val syncListener = object : UpdateListener {
            override fun onEndUpdate() {
                done.complete(null)
            }

            override fun onError(error: Exception) {
                done.complete(error)
            }
        }
        if (inProgress()) waitForSyncDone(syncListener) else sync(syncListener)
        val error = runBlocking { done.await() }
        if (error != null) listener.onError(error)
        else listItems?.let { listener.onSuccess(it(), Source.NETWORK) }
    }
}
