/*
 * Gives the materials screens one place to reach the stored and fetched info data, the download
 * manager, favorites, view statistics, network state and storage. Each service is looked up lazily
 * from the application's assembly on first use, so creating the interactor touches none of them.
 * Reads such as getCategory return what is stored locally, while fetchCategory and fetchMaterial
 * go through the repository to the server, after which callers read the stored data again.
 * Download calls take a material's downloadable and key the downloads list by its type and the
 * material id.
 */
package com.elberex.info.screens.materials

import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.ItemDownload
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.local.InfoSubCategory
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.repo.InfoRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The data of a category's materials: the category as stored and fetched, the downloads of its
 * materials, their favorite marks, views and new marks.
 */
open class MaterialsInteractor @Inject constructor() : Interactor() {

    /**
     * Protected so subclasses reach the same repository; like the fields below it, it is resolved
     * on first access, not at construction.
     */
    protected val repository: InfoRepository by lazy { BaseApp.getApplication().assembly.getInstance(InfoRepository::class.java) }
    private val provider: InfoCompoundProvider by lazy { BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java) }
    private val downloadManager: DownloadManager by lazy { BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java) }
    private val favoritesService: FavoritesService by lazy { BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java) }
    private val networkStateProvider: NetworkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }
    private val memoryService: MemoryService by lazy { BaseApp.getApplication().assembly.getInstance(MemoryService::class.java) }

    /**
     * Reads the network state at call time; callers check it before each fetch or download instead
     * of keeping it.
     */
    fun isOnline(): Boolean = networkStateProvider.isConnected

    fun getCategory(id: Int): InfoCategory? = repository.getCategory(id)

    fun getMaterial(id: Int): InfoMaterial? = repository.getMaterial(id)

    fun getMaterials(categoryId: Int?): List<InfoMaterial> = repository.getMaterials(categoryId)

    fun getSubcategory(id: Int): InfoSubCategory? = repository.getSubcategory(id)

    suspend fun fetchCategory(id: Int) = repository.fetchCategory(id)

    suspend fun fetchMaterial(id: Int) = repository.fetchMaterials(listOf(id))

    fun getStatus(downloadable: Downloadable): String = downloadManager.getStatus(downloadable)

    fun getActualProgress(downloadable: Downloadable): Int = downloadManager.getActualProgress(downloadable)

    /**
     * True only when the first value of the storage info is strictly greater than size, so an
     * equal value refuses the download.
     */
    fun hasFreeSpace(size: Long): Boolean = memoryService.getStorageInfo().first > size

    /** Records the material in the downloads list and starts (or queues) its download. */
    fun download(moduleId: Int, material: InfoMaterial) {
        // A material without a downloadable has nothing to fetch, so nothing is recorded or
        // started.
        val downloadable = material.downloadable ?: return
        // The record is written before download is called, so the downloads list already holds the
        // item, keyed by the downloadable's type and the material id, when the manager reports its
        // first state.
        downloadManager.record(
            Download(ItemDownload(EntityKey(downloadable.type, material.id), material.name, moduleId, material.image, downloadable, downloadable.size))
        )
        downloadManager.download(downloadable)
    }

    fun pause(id: Int, type: String) = downloadManager.pause(id, type)

    fun removeDownloading(id: Int, type: String, downloadable: Downloadable) =
        downloadManager.remove(id, type, downloadable)

    /** Sets the material's state in the downloads list (as "need_update" after a cancelled update). */
    fun updateStatus(id: Int, type: String, status: String) {
        // With no record for this key nothing changes; otherwise the new status is written back
        // through record so the downloads list keeps it.
        downloadManager.getDownload(EntityKey(type, id))?.let {
            it.status = status
            downloadManager.record(it)
        }
    }

    /**
     * Any last downloadable known to the manager counts, so asking this before download tells a
     * queued start from an immediate one.
     */
    fun isDownloading(): Boolean = downloadManager.getLastDownloadable() != null

    fun registerProgressListener(listener: ProgressListener) = downloadManager.registerProgressListener(listener)

    fun unregisterProgressListener(listener: ProgressListener) = downloadManager.unregisterProgressListener(listener)

    suspend fun updateFavorite(moduleId: Int, material: InfoMaterial, isFavorite: Boolean) {
        // The in-memory material is changed first so the list reads the new state at once; the
        // favorites entry then carries the name, image, module and category along with the
        // info-material key.
        material.isFavorite = isFavorite
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            id = EntityKey(FavoriteBean.TYPE_INFO_MATERIAL, material.id)
            this.isFavorite = isFavorite
            name = material.name
            image = material.image
            this.moduleId = moduleId
            categoryId = material.categoryId
        })
    }

    /**
     * The material is opened: its first view is recorded and its new mark cleared (both sent to
     * the server with the next request, or now when online).
     */
    suspend fun markViewed(moduleId: Int, material: InfoMaterial) {
        // Looks up the statistic for this one id; no statistic at all is treated as both new and
        // never viewed.
        val statistic = provider.getMaterialStatistic(intArrayOf(material.id)).firstOrNull()
        if (statistic == null || statistic.isNew) {
            // Only a material still marked new gets its new mark cleared for this module and
            // category.
            provider.addMaterialStatisticIsNew(moduleId, InfoMaterialIsNew(material.id), material.categoryId)
        }
        // A viewDate of 0 means no view yet, so only the first opening stores the current time in
        // seconds.
        if (statistic == null || statistic.viewDate == 0) {
            provider.addMaterialStatisticView(InfoMaterialViewDate(material.id, SystemExt.currentTimeSeconds().toInt()))
        }
        // The send is tried only when connected; the records above are written either way.
        if (isOnline()) repository.sendPending()
    }
}
