package com.elberex.services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.synchronization.tasks.SyncTask
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Synchronizes every available module of the configuration, one after another, and tells the
 * listeners (on the main thread): finished when all went through; on a failure, error and then
 * failed, which stays the state until a full sync goes through.
 */
@Singleton
class FullSynchronizationService : FullSyncService {

    private val configurationManager by lazy { FullSynchronizationServiceConfigurationManagerProvider() as ConfigurationManager }

    private val supportServicesStore by lazy { FullSynchronizationServiceSupportServicesStoreProvider() as SupportServicesStore }

    private val networkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance<NetworkStateProvider>() }

    private val listeners = CopyOnWriteArrayList<FullSyncListener>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    @Volatile
    private var failed = false

    /** A sync asked for while one runs is not started again. */
    override fun sync() {
        if (job?.isActive == true) return
        job = scope.launch {
            var ok = networkStateProvider.isConnected
            if (ok) {
                configurationManager.getConfiguration().modules
                    .filter { it.isAvailable }
                    .mapNotNull { supportServicesStore.getSynchronizable(it.id) }
                    .forEach { synchronizable ->
                        // Every module gets its turn, even after another one failed.
                        try {
                            SyncTask(synchronizable).run()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ok = false
                        }
                    }
            }
            failed = !ok
            if (ok) {
                listeners.forEach { it.onSyncFinished() }
            } else {
                listeners.forEach { it.onSyncError() }
                refreshUpdateState()
            }
        }
    }

    override fun addListener(listener: FullSyncListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: FullSyncListener) {
        listeners.remove(listener)
    }

    override fun refreshUpdateState(listener: FullSyncListener?) {
        (listener?.let(::listOf) ?: listeners).forEach {
            if (failed) it.onSyncFailed() else it.onSyncNotNeeded()
        }
    }
}
