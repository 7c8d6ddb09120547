/*
 * Builds the downloads screen's list items from stored downloads, groups them into active and
 * finished sets, and passes user actions on to the download manager. getDownloads turns each
 * stored download into a ComponentData, then calls updateDownloadProgress, which uses
 * setDownloadStatus to derive a status description and StatusComponent from the item's status
 * string, progress count and quality. updateDownloadableState pulls the current progress, status
 * and quality from the manager into an item, so the status text can be rebuilt afterwards. The
 * downloadedStatus list is the shared rule. Items whose status is in it are finished:
 * createDownloadedGroup groups them and removeAllDownloads removes them. Other items are active:
 * getDownloadingGroup groups them and cancelAllDownloads cancels them.
 */
package com.elberex.profile.screens.downloads

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.IsInteractiveComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.MaterialQuality
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.db.DownloadsProvider
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.FilterByContentTypeProvider
import com.elberex.core.providers.FilterContentByModuleId
import com.elberex.core.providers.FilterItem
import com.elberex.core.providers.MemoryService
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable
import com.elberex.info.data.downloadable.InfoDownloadable
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.services.repo.InfoRepository
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.ProfileResourceManager
import com.elberex.screens.types.base.interactor.Interactor
import java.util.Locale

class DownloadsInteractor : Interactor() {

    /**
     * Eager fields are resolved from the application assembly when the interactor is built, while
     * lazy ones are resolved on first use. This one is read only by getDownloadedQuality, to find
     * the same item in the download queue.
     */
    private val contextInteractor = BaseApp.getApplication().assembly.getInstance(IProfileInteractorContextService::class.java)

    private val downloadsProvider by lazy { BaseApp.getApplication().assembly.getInstance(DownloadsProvider::class.java)}

    private val profileStringProvider = BaseApp.getApplication().assembly.getInstance(ProfileResourceManager::class.java)

    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(StringProvider::class.java) }

    private val iconProvider = BaseApp.getApplication().assembly.getInstance(ContentIconProvider::class.java)

    private val downloadManager by lazy { BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java) }

    private val networkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }

    private val memoryService by lazy { BaseApp.getApplication().assembly.getInstance(MemoryService::class.java) }

    private val manager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }

    private val infoCompoundProvider by lazy { BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java) }

    private val infoRepository by lazy { BaseApp.getApplication().assembly.getInstance(InfoRepository::class.java) }

    /**
     * Status strings that mark an item as finished (stored, outdated or removed). Any other
     * status, such as "downloading", "paused" or "in_queue", counts as an active download in the
     * grouping and bulk-action methods below.
     */
    val downloadedStatus = listOf("download", "need_update", "deleted")

    private val filterProvider by lazy { BaseApp.getApplication().assembly.getInstance(FilterByContentTypeProvider::class.java) }

    fun isOnline(): Boolean = networkStateProvider.isConnected()

    /**
     * An item counts as active when its status is null, empty or not in downloadedStatus. For
     * example, "error_network" and "paused" land here, while "need_update" does not. Returns null
     * when nothing qualifies, so the caller can leave the group out.
     */
    fun getDownloadingGroup(items: List<ComponentData>): ComponentData? {
        val downloadingList = items.filter {
            it.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()
                ?.status
                .isNullOrEmpty().or(!downloadedStatus.contains(it.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()
                ?.status))
        }.toList()
        return if (downloadingList.isNotEmpty()) {
            ComponentData {
                +TypeStringComponent("downloading")
                +TitleComponent(profileStringProvider.getDownloading(downloadingList.size))
                +DescriptionComponent(profileStringProvider.getCancelAll())
                +ListComponent(downloadingList)
            }
        } else {
            null
        }
    }

    /**
     * This is the opposite of getDownloadingGroup: only items with a non-empty status listed in
     * downloadedStatus are kept. An empty result gives null.
     */
    fun createDownloadedGroup(items: List<ComponentData>): ComponentData? {
        val downloadedList = items.filter {
            val status = it.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()?.status
            status.isNullOrEmpty().not().and(downloadedStatus.contains(status))
        }.toList()
        return if(downloadedList.isNotEmpty()){
            ComponentData {
                +TypeStringComponent("download")
                // The title shows the total size of the group. Items without a downloadable or
                // size add 0, so two items of 300 and 700 bytes plus one without a size give 1 000
                // bytes before formatting.
                val size = downloadedList.sumOf { it.data[DownloadableComponent::class.java].asOrNull<DownloadableComponent>()?.downloadable?.size ?: 0L }
                val sizeName = FileSizeUtils.readableFileSizeAdvertised(size, stringProvider.getSizeUnitList())
                +TitleComponent(profileStringProvider.getDownloaded() + " " + sizeName)
                +DescriptionComponent(profileStringProvider.getDeleteAll())
                +ListComponent(downloadedList)
            }
        } else {
            null
        }
    }

    /**
     * Sums the sizes of the manager's queued downloadables. A queued item without a downloadable
     * contributes 0.
     */
    fun getDownloadsInQueueSize() = downloadManager.downoadsInQueue.sumOf { it.downloadable?.size ?: 0L }

    /**
     * The migration is awaited before the provider is read, so the list is built from already
     * migrated records. Downloads are sorted by name, and each one becomes an item pre-filled with
     * progress 0 of 100 and its stored status.
     */
    suspend fun getDownloads(): MutableList<ComponentData> {
        infoRepository.migrateInfoMaterials()
        val downloads = downloadsProvider.getDownloadsWithoutNone()
        val downloadList = mutableListOf<ComponentData>()
        downloads.sortedBy { it.name }.forEach { download ->
            val downloadItem = if (download.downloadable?.size == 0L)
                null
            else
                ComponentData {
                    +TitleComponent(download.name)
                    +IdComponent(download.entityId)
                    +ModuleComponent(download.moduleId, manager.getModuleConfiguration(download.moduleId)?.title ?: "")
                    +DownloadableComponent(download.downloadable)
                    (download.downloadable as? InfoDownloadable)?.let {
                        if(it.isInteractive()) {
                            +IsInteractiveComponent
                        }
                    }
                    // An empty deeplink adds no LinkComponent.
                    download.deeplink.takeIf { it.length > 0 }?.let { deeplink ->
                        +LinkComponent(deeplink)
                    }
                    +TypeStringComponent(download.entityType)
                    +ProgressComponent(0F, 100F)
                    +IsFileComponent(size = download.downloadable?.size ?: 0L)
                    // A stored image is used only when hasAnySize() is true. Otherwise, or when
                    // there is no image, the entity type's icon is attached as an
                    // ImageErrorComponent.
                    download.image?.takeIf { it.hasAnySize() }?.let { image ->
                        +ImageComponent(image)
                    } ?: run {
                        val icon = iconProvider.getIcon(download.entityType)
                        +ImageErrorComponent(icon)
                    }
                    +ItemComponent(download)
                    +DownloadStatusStringComponent(download.status)
                    // This must run after the downloadable, status and progress components are
                    // added, because setDownloadStatus reads all three. With progress still at 0,
                    // any "downloading" text shows a downloaded size of 0.
                    updateDownloadProgress(this)
                }
            downloadItem?.let { downloadList.add(it) }
        }
        return downloadList
    }


    fun download(downloadable: Downloadable) {
        downloadManager.download(downloadable)
    }

    fun downloadImmediatly(downloadable: Downloadable) {
        downloadManager.downloadImmediately(downloadable)
    }

    fun removeDownloading(id: Int, type: String, downloadable: Downloadable) {
        downloadManager.remove(id, type, downloadable)
    }

    fun pauseDownloading(id: Int, type: String) {
        downloadManager.pause(id, type)
    }

    fun unregisterDownloadsListener(listener: DownloadProgressListener) {
        downloadManager.unregisterProgressListener(listener)
    }

    fun registerDownloadsListener(listener: DownloadProgressListener) {
        downloadManager.registerProgressListener(listener)
    }

    fun getProgress(downloadable: Downloadable): Int {
        return downloadManager.getActualProgress(downloadable)
    }

    fun getStatus(downloadable: Downloadable): String {
        return downloadManager.getStatus(downloadable)
    }

    /**
     * Prefers the quality of the matching queued downloadable, compared with ==. Otherwise it
     * returns the first entry of qualities whose per-quality downloadable has status "download",
     * "downloading" or "paused", and "" if none does.
     */
    fun getDownloadedQuality(downloadable: QualityDownloadable): String {
        val downloadableInProcess = contextInteractor.getDownloadableFromQueue(downloadable.id, downloadable.type)
        if (downloadableInProcess == downloadable && downloadableInProcess is QualityDownloadable) {
            return downloadableInProcess.quality
        }
        // The order of qualities decides the result when several qualities are stored. The loop
        // exits with return as soon as a match is found.
        downloadable.qualities.forEach {
            val key = downloadable.getForQuality(it)
            when (getStatus(key)) {
                "download",
                "downloading",
                "paused" -> {
                    return it
                }
                else -> null
            }
        }
        return ""
    }

    /**
     * The comparison is strict, so a size exactly equal to the first value of the storage info
     * returns false.
     */
    fun hasFreeSpace(size: Long): Boolean = memoryService.getStorageInfo().first > size


    /**
     * Works only when the item holds a QualityDownloadable together with a status and a progress
     * component; otherwise it leaves the item unchanged. The progress count is truncated to an Int
     * before it is used as a percent.
     */
    fun setDownloadStatus(componentData: ComponentData) {
        (componentData.data[DownloadableComponent::class.java].asOrNull<DownloadableComponent>()?.downloadable as? QualityDownloadable)?.let { downloadable ->
            componentData.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()?.status?.let { status ->
                componentData.data[ProgressComponent::class.java].asOrNull<ProgressComponent>()?.count?.toInt()?.let { count ->
                    val quality = downloadable.quality
                    val size = downloadable.size
                    // sizeName is the full size of the file, while actualSize below is the part
                    // already downloaded.
                    val sizeName = FileSizeUtils.readableFileSizeAdvertised(size = size)
                    // The percent is applied before dividing by 100, so the size is not cut to
                    // whole hundredths first; for example, 1 050 bytes at count 50 gives
                    // 1 050 * 50 / 100 = 525.
                    val actualSize = FileSizeUtils.readableFileSizeAdvertised(size = (size * count / 100))
                    // StatusMaterial.ASSIGNED is added for every status. "in_queue", "download",
                    // "deleted" and unknown statuses add no further StatusComponent, while the
                    // other branches add PASSED or FAILURE afterwards.
                    componentData += StatusComponent(StatusMaterial.ASSIGNED)
                    // A status that matches no branch leaves the text empty, and the
                    // DescriptionComponent is still written with it.
                    var text = ""
                    when (status) {
                        "downloading" -> {
                            text = when {
                                MaterialQuality.isQuality(quality) -> {
                                    // The quality is shown in upper case only when
                                    // MaterialQuality.isQuality accepts it; otherwise only the two
                                    // sizes are shown.
                                    stringProvider.getDownloadingWithQuality(actualSize, sizeName, quality.toUpperCase(Locale.getDefault()))
                                }
                                else -> stringProvider.getDownloading(actualSize, sizeName)
                            }
                            componentData += StatusComponent(StatusMaterial.PASSED)
                        }
                        "error_network" -> {
                            text = profileStringProvider.getProblemWithDownload()
                            componentData += StatusComponent(StatusMaterial.FAILURE)
                        }
                        "paused" -> {
                            text = profileStringProvider.getOnPause()
                            componentData += StatusComponent(StatusMaterial.PASSED)
                        }
                        "need_update" -> {
                            text = sizeName + ", " + profileStringProvider.getUpdate()
                            componentData += StatusComponent(StatusMaterial.PASSED)
                        }
                        "in_queue" ->
                            text = profileStringProvider.getInQueue()
                        "download" -> {
                            // Only "hd" and "sd" add a suffix. For example, quality "hd" gives the
                            // formatted size followed by ", HD", while any other quality shows the
                            // size alone.
                            text = sizeName +
                                    when (quality) {
                                        "hd" ->
                                            ", " + "hd".toUpperCase(Locale.getDefault())
                                        "sd" ->
                                            ", " + "sd".toUpperCase(Locale.getDefault())
                                        else -> ""
                                    }
                        }
                        "error_no_space" -> {
                            text = profileStringProvider.getProblemNoSpace()
                            componentData += StatusComponent(StatusMaterial.FAILURE)
                        }
                        "deleted" -> {
                            text = profileStringProvider.getUnavailable()
                        }
                    }
                    componentData += DescriptionComponent(text)
                }
            }
        }
    }


    fun getCurrentDownloadable(): Downloadable? = downloadManager.lastDownloadable


    /**
     * This only rebuilds the status text from values already stored in the item. Call
     * updateDownloadableState first to pull the current progress and status from the manager.
     */
    fun updateDownloadProgress(componentData: ComponentData) {
        setDownloadStatus(componentData)
    }


    /**
     * The quality is assigned before progress and status are read, so those calls see the
     * downloadable with its updated quality. Progress and status are written only if the matching
     * components already exist on the item.
     */
    fun updateDownloadableState(componentData: ComponentData) {
        componentData.data[DownloadableComponent::class.java].asOrNull<DownloadableComponent>()?.downloadable?.let { downloadable ->
            if (downloadable is QualityDownloadable) {
                downloadable.quality = getDownloadedQuality(downloadable)
            }
            val progress = getProgress(downloadable)
            val status = getStatus(downloadable)
            componentData.data[ProgressComponent::class.java].asOrNull<ProgressComponent>()?.count = progress.toFloat()
            componentData.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()?.status = status
        }
    }

    /**
     * Cancels only items that have an id, a type, a downloadable and a non-null status outside
     * downloadedStatus. Items with no status are skipped here, even though getDownloadingGroup
     * shows them as active.
     */
    fun cancelAllDownloads(downloadables: List<ComponentData>) {
        downloadables.forEach {
            it.data[IdComponent::class.java].asOrNull<IdComponent>()?.id?.let { id ->
                it.data[TypeStringComponent::class.java].asOrNull<TypeStringComponent>()?.type?.let { type ->
                    it.data[DownloadableComponent::class.java].asOrNull<DownloadableComponent>()?.downloadable?.let { download ->
                        val status = it.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()?.status
                        if ((status != null) && downloadedStatus.contains(status).not())
                            downloadManager.remove(id, type, download)
                    }
                }
            }
        }
    }

    /**
     * Uses the same manager call as cancelAllDownloads, but only for items whose status is in
     * downloadedStatus.
     */
    fun removeAllDownloads(downloadables: List<ComponentData>) {
        downloadables.forEach {
            it.data[IdComponent::class.java].asOrNull<IdComponent>()?.id?.let{ id ->
                it.data[TypeStringComponent::class.java].asOrNull<TypeStringComponent>()?.type?.let { type ->
                    it.data[DownloadableComponent::class.java].asOrNull<DownloadableComponent>()?.downloadable?.let { download ->
                        val status = it.data[DownloadStatusStringComponent::class.java].asOrNull<DownloadStatusStringComponent>()?.status
                        if ((status != null) && downloadedStatus.contains(status))
                            downloadManager.remove(id, type, download)
                    }
                }
            }
        }
    }


    /**
     * Builds one filter per item that has a type, paired with the item's module id, and toSet
     * drops repeated pairs. If an "info" or "info_material" filter is present, every filter
     * sharing its module id is removed and that single info filter is added back, so the module
     * appears once.
     */
    fun getFilters(component: List<ComponentData>): List<FilterItem> =
        component.mapNotNull { item ->
            return@mapNotNull item.data[TypeStringComponent::class.java]?.asOrNull<TypeStringComponent>()?.type?.let {
                FilterContentByModuleId(it, moduleId =
                item.data[ModuleComponent::class.java].asOrNull<ModuleComponent>()?.moduleId)
            }
        }.toSet().let {
            val infoItem = it.find { it.contentType == "info" || it.contentType == "info_material" }
            return@let filterProvider.getFilters(it.filterNot { it.moduleId == infoItem?.moduleId }.toMutableSet().apply { infoItem?.let(this::add) }.toList())
        }

    /**
     * Forwards the lookup to the info provider, and the result may be null.
     */
    fun getInfoCategoryByMaterialId(materialId: Int) : Int? {
        return infoCompoundProvider.getCategoryIdByMaterialId(materialId);
    }
}
