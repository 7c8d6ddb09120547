/*
 * Builds the list of startup synchronization tasks from the current configuration's modules and
 * passes it to CoreSynchronizationService. Before any tasks are built, a pending content-locale
 * change is cleared in LocaleManager and broadcast as a LocaleChanged event to every module event
 * listener. One FileDownloader, created when the service is constructed, is shared by every
 * DownloadTask for preload files. isLoading only reports whether the synchronization service has
 * started.
 */
package com.elberex.core.services

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.favorites.FavoritesSyncTask
import com.elberex.core.services.favorites.RefreshTokenSyncTask
import com.elberex.core.services.synchronization.CoreSynchronizationService
import com.elberex.core.services.synchronization.SyncProgressListener
import com.elberex.core.services.synchronization.tasks.DownloadTask
import com.elberex.core.services.synchronization.tasks.SyncTask
import com.elberex.core.services.synchronization.tasks.Task
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Singleton
class StartupContentLoadService {

    private val synchronizationService by lazy { BaseApp.getApplication().assembly.getInstance(
        CoreSynchronizationService::class.java) }

    private val localeManager by lazy { BaseApp.getApplication().assembly.getInstance(
        LocaleManager::class.java) }

    /**
     * Created eagerly at construction, unlike the lazy fields, so the assembly must already
     * provide OkHttpClient and Context by then.
     */
    private val fileDownloader = FileDownloader(
            BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
            AndroidSimpleFilesDirNamingRule(
                BaseApp.getApplication().assembly.getInstance(Context::class.java)
            ),
            DownloadLifecycleController.AlwaysActual()
        )

    fun load(syncListener: SyncProgressListener) {
        val currentAccount = BaseApp.getApplication().assembly.getInstance(
            ConfigurationManager::class.java).configuration
        val tasksForSync = getTasks(currentAccount.modules)
        synchronizationService.sync(tasksForSync, syncListener)
    }

    /**
     * Has side effects beyond building the list: it may mark the locale as updated and notify
     * listeners. List order is the two fixed tasks first, then one SyncTask per usable module,
     * then all downloads. Example: module A available with two preload files and module B
     * unavailable gives refresh, favorites, Sync(A), Download, Download, five tasks in all.
     */
    fun getTasks(modules: List<ConfigurationModule>): List<Task<Boolean>> {
        val tasks = arrayListOf<Task<Boolean>>()
        val downloadables = arrayListOf<Downloadable>()

        val supportServicesStore = BaseApp.getApplication().assembly.getInstance(
            SupportServicesStore::class.java)

        if (localeManager.isContentLocaleChanged()) {
            // The locale is marked updated before listeners are notified, and notification happens
            // synchronously here.
            localeManager.setLocaleUpdated()
            val event = CoreEvents.LocaleChanged()
            supportServicesStore.getEventManagers().forEach {
                it.moduleEventListener.forEach { listener ->
                    listener.onEvent(event) }
            }
        }

        tasks.add(RefreshTokenSyncTask())
        tasks.add(FavoritesSyncTask())

        modules.forEach {
            // Unavailable modules and modules with no registered synchronizable add neither a sync
            // task nor preload downloads.
            if (it.isAvailable) {
                supportServicesStore.getSynchronizable(it.id)?.let { moduleSynchronizable ->
                    tasks.add(SyncTask(moduleSynchronizable))
                    moduleSynchronizable.getDataForPreload()?.let { preloadData ->
                        downloadables.addAll(preloadData)
                    }
                }
            }
        }

        // Downloads are appended only after every module has been visited, so they always follow
        // all sync tasks in the list.
        downloadables.forEach {
            tasks.add(DownloadTask(it, fileDownloader))
        }

        return tasks
    }

    fun isLoading(): Boolean {
        return synchronizationService.isStarted()
    }

}
