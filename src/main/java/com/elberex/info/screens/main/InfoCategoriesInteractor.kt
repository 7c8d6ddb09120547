/*
 * A thin layer over the repository, the download manager, the memory service and the network
 * provider, each resolved on first use. InfoCategoriesPresenter reads status and progress by
 * Downloadable, checks isDownloading before calling download, and passes the same Downloadable to
 * pause and remove.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.ItemDownload
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.services.repo.InfoRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The root categories: as stored and as fetched, and the downloads of interactive catalogs.
 */
class InfoCategoriesInteractor @Inject constructor() : Interactor() {

    /**
     * Taken from the application's assembly on first access rather than injected.
     */
    private val repository: InfoRepository by lazy { BaseApp.getApplication().assembly.getInstance(InfoRepository::class.java) }
    /**
     * Resolved on first use, like the services below it.
     */
    private val downloadManager by lazy { LazyInjectDownloadManager().invoke() }
    private val memoryService by lazy { LazyInjectMemoryService().invoke() }
    private val networkStateProvider: NetworkStateProvider by lazy { LazyInjectNetworkStateProvider().invoke() }

    fun isOnline(): Boolean = networkStateProvider.isConnected

    fun getCategories(): List<InfoCategory> = repository.getCategories()

    fun getCategory(id: Int): InfoCategory? = repository.getCategory(id)

    suspend fun fetchCategories() = repository.fetchAll()

    fun getStatus(downloadable: Downloadable): String = downloadManager.getStatus(downloadable)

    fun getActualProgress(downloadable: Downloadable): Int = downloadManager.getActualProgress(downloadable)

    /**
     * The first value of getStorageInfo() must be strictly greater than the size, so an exact fit
     * counts as not enough: 100 against a size of 100 gives false.
     */
    fun hasFreeSpace(size: Long): Boolean = memoryService.getStorageInfo().first > size

    /**
     * A last downloadable in the manager means a new download will wait in the queue; the
     * presenter reads this before starting a download, to pick its toast.
     */
    fun isDownloading(): Boolean = downloadManager.getLastDownloadable() != null

    /** Records the catalog in the downloads list and starts (or queues) its download. */
    fun download(moduleId: Int, category: InfoCategory) {
        // A category without a downloadable is ignored.
        val downloadable = category.downloadable ?: return
        // The entry is keyed by the downloadable's type and the category id, and carries the
        // title, module id, image and size.
        downloadManager.record(
            Download(ItemDownload(EntityKey(downloadable.type, category.id), category.title, moduleId, category.image, downloadable, downloadable.size))
        )
        downloadManager.download(downloadable)
    }

    /**
     * Both pause and remove address the download by the downloadable's id and type.
     */
    fun pause(downloadable: Downloadable) = downloadManager.pause(downloadable.id, downloadable.type)

    fun remove(downloadable: Downloadable) = downloadManager.remove(downloadable.id, downloadable.type, downloadable)

    fun registerProgressListener(listener: ProgressListener) = downloadManager.registerProgressListener(listener)

    fun unregisterProgressListener(listener: ProgressListener) = downloadManager.unregisterProgressListener(listener)
}
