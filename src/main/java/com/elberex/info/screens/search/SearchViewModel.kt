/*
 * Pairs paged search results with per-item download controls for materials keyed as
 * "info_material". A query passed to requestQuery goes through a shared flow, and getPageFlow
 * turns each query into a repository search result. Download manager events reach a listener that
 * is registered in init and unregistered in onCleared, and each event is re-emitted as a
 * DownloadModel on downloadFlow. A download click reads the item's current status and opens the
 * dialog for that status, and the dialog's actions call back into the pause, remove and
 * size-checked download methods.
 */
package com.elberex.info.screens.search

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.DownloadsHandler
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.ItemDownload
import com.elberex.core.dialogs.downloads.DeleteDialog
import com.elberex.core.dialogs.downloads.DownloadingDialog
import com.elberex.core.dialogs.downloads.NetworkWarningDialog
import com.elberex.core.dialogs.downloads.NotEnoughSpaceDialog
import com.elberex.core.dialogs.downloads.PauseDialog
import com.elberex.core.dialogs.downloads.ProblemsWithDownloadingDialog
import com.elberex.core.dialogs.downloads.QueueDialog
import com.elberex.core.dialogs.downloads.UpdateDialog
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.notification.DownloadMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.MemoryService
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.R_2
import com.elberex.info.data.downloadable.InfoDownloadable
import com.elberex.info.data.models.InfoSearchModel
import com.elberex.info.data.repository.InfoRepository
import com.elberex.info.services.InfoAnalitycService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull

class SearchViewModel(
        private val downloadManager: DownloadManager,
        private val downloadsHandler: DownloadsHandler,
        private val favoritesService: FavoritesService,
        private val repository: InfoRepository,
        private val networkStateProvider: NetworkStateProvider,
        private val memoryService: MemoryService,
        private val analyticService: InfoAnalitycService
) : ElberexViewModel() {

    val isOnlineFlow = MutableStateFlow(true)
    /**
     * Created with no replay or buffer, so a query emitted while nothing collects getPageFlow is
     * dropped, and emit suspends until the current collectors take it.
     */
    private val requestFlow: MutableSharedFlow<String> = MutableSharedFlow()
    private val mutableDownloadFlow = MutableSharedFlow<DownloadModel>()
    val downloadFlow: Flow<DownloadModel>
        get() = mutableDownloadFlow
    /**
     * Callbacks with a null downloadable are ignored. Each event is emitted from a coroutine in
     * viewModelScope because emit suspends and these callbacks do not.
     */
    private val progressListener = object : ProgressListener {
        override fun onProgress(downloadable: Downloadable?, progress: Int) {
            if (downloadable != null) {
                viewModelScope.launch {
                    mutableDownloadFlow.emit(DownloadModel.Downloading(downloadable.id, progress, downloadable.size))
                }
            }
        }

        override fun onStart(downloadable: Downloadable?) {
            if (downloadable != null) {
                viewModelScope.launch {
                    // Progress is read from the manager rather than passed in, so a download that
                    // starts again reports the progress it already has.
                    mutableDownloadFlow.emit(DownloadModel.Downloading(
                            downloadable.id,
                            downloadManager.getActualProgress(downloadable),
                            downloadable.size
                    ))
                }
            }
        }

        override fun onComplete(downloadable: Downloadable?) {
            if (downloadable != null) {
                viewModelScope.launch { mutableDownloadFlow.emit(DownloadModel.Downloaded(downloadable.id)) }
            }
        }

        override fun onRemove(downloadable: Downloadable?) {
            if (downloadable != null) {
                viewModelScope.launch { mutableDownloadFlow.emit(DownloadModel.Deleted(downloadable.id)) }
            }
        }

        override fun onQueued(downloadable: Downloadable?) {
            if (downloadable != null) {
                viewModelScope.launch { mutableDownloadFlow.emit(DownloadModel.Queue(downloadable.id)) }
            }
        }

        override fun onStop(downloadable: Downloadable?) {
            if (downloadable != null) {
                viewModelScope.launch {
                    mutableDownloadFlow.emit(DownloadModel.Paused(
                            downloadable.id,
                            downloadManager.getActualProgress(downloadable),
                            downloadable.size
                    ))
                }
            }
        }

        override fun onError(downloadable: Downloadable?, throwable: Throwable?) {
            if (downloadable != null) {
                viewModelScope.launch {
                    throwable?.printStackTrace()
                    // Any error counts as a network error while free space exceeds the size. For
                    // example, 800 bytes free and a 500-byte download gives ErrorNetwork, while
                    // 500 free and 800 needed gives ErrorSpace.
                    mutableDownloadFlow.emit(
                            if (hasFreeSpace(downloadable.size)) DownloadModel.ErrorNetwork(downloadable.id)
                            else DownloadModel.ErrorSpace(downloadable.id)
                    )
                }
            }
        }
    }
    /**
     * Set inside requestQuery's coroutine just before the query is emitted, so it holds the last
     * query requested.
     */
    var currentQuery: String = ""

    init {
        // This registration must be matched by the unregister call in onCleared, or the manager
        // keeps the listener and this view model alive.
        downloadManager.registerProgressListener(progressListener)
    }

    fun updateDownloadableState(downloadable: Downloadable) {
        downloadManager.getActualProgress(downloadable)
        downloadManager.getStatus(downloadable)
    }

    fun getPageFlow(moduleId: Int, categoryId: Int?): Flow<Flow<PagedSource.ResultPage<Int, InfoSearchModel>>> {
        // Each emitted query produces a new inner flow of result pages, and a query for which
        // search returns null produces nothing.
        return requestFlow.mapNotNull { query -> repository.search(moduleId, categoryId, query) }
    }

    fun requestQuery(query: String) {
        viewModelScope.launch {
            currentQuery = query
            requestFlow.emit(query)
        }
    }

    fun onFavoriteClick(it: InfoSearchModel) {
        // The item's own favoriteClick does the work, and it runs inside viewModelScope because it
        // suspends.
        viewModelScope.launch { it.favoriteClick(favoritesService) }
    }

    /**
     * The first action opens device storage settings. The second looks up the profile launcher
     * from the application's assembly and opens its downloads screen.
     */
    fun onErrorNoSpace() = dialog(NotEnoughSpaceDialog({
        navigate(BaseRouter.toDeviceStorage())
    }, {
        BaseApp.getApplication().assembly.getInstance(ProfileModuleLauncher::class.java).startDownloadsScreen()
    }))

    /**
     * The actions are retry through the space check, contact support, and delete. Delete does
     * nothing, not even the message, when the manager has no download record for the id.
     */
    fun onErrorDownload(id: Int) = dialog(ProblemsWithDownloadingDialog({
        checkSizeAndDownload(id)
    }, {
        navigate(BaseRouter.toSupportScreen())
    }, {
        getDownloadable(id)?.let {
            removeDownloading(id, type = "info_material", downloadable = it)
            message(DownloadMessage.Delete())
        }
    }))

    /**
     * The try is used as an expression returning Unit. Any exception from the connectivity check,
     * the warning callback or analytics is also reported as a network error.
     */
    fun onDownload(networkWarning: () -> Unit) = try {
        if (!networkStateProvider.isConnected()) {
            message(CommonMessage.NoNetworkError())
        } else {
            networkWarning()
            analyticService.sendDownloadMaterialEvent()
        }
    } catch (e: Throwable) {
        message(CommonMessage.NoNetworkError())
        e.printStackTrace()
    }

    /**
     * Nothing happens when the manager has no download record for the id. The default callback
     * fetches the material and then enqueues it.
     */
    fun checkSizeAndDownload(
            id: Int,
            callback: suspend () -> Unit = {
                download(id)
            }
    ) {
        getDownloadable(id)?.let { downloadable ->
            if (hasFreeSpace(downloadable.size)) {
                viewModelScope.launch {
                    // The callback runs on the IO dispatcher, and the steps after it wait for it
                    // to finish.
                    withContext(Dispatchers.IO) {
                        /**
                         *  если материал можно скачать, то вызываю callback */
                        callback()
                    }
                    // The queue message appears only when the manager's last downloadable is
                    // another item. When it is null the queue is empty and no message is shown.
                    if (currentDownloadable != downloadable) {
                        if (!isEmptyQueue()) {
                            message(DownloadMessage.Download())
                        }
                    }
                    updateDownloadableState(downloadable)
                }
            } else {
                message(Message.Resource(R_2.string.common_no_free_space))
            }
        }
    }

    fun isEmptyQueue() = downloadManager.getLastDownloadable() == null

    val currentDownloadable: Downloadable?
        get() = downloadManager.getLastDownloadable()

    /**
     * The first value of the storage info must be strictly greater than the size, so equal sizes
     * count as no space.
     */
    fun hasFreeSpace(size: Long): Boolean = memoryService.getStorageInfo().first > size

    /**
     * The material is fetched from the repository before the manager is asked to download its key.
     */
    suspend fun download(id: Int) {
        repository.receiveMaterial(id)
        downloadManager.download(EntityKey("info_material", id))
    }

    /**
     * Keeping the item in the queue repeats the space check and download. The other action removes
     * it from the manager.
     */
    fun onRemoveFromQueueDownload(id: Int, title: String) = dialog(QueueDialog(title, {
        checkSizeAndDownload(id, {
            download(id)
        })
    }, {
        downloadManager.remove(EntityKey("info_material", id))
    }))

    /**
     * Pause takes the id and type separately, while remove takes an EntityKey built from the same
     * values.
     */
    fun onPauseDownload(id: Int, title: String) = dialog(DownloadingDialog(title, {
        downloadManager.pause(id, "info_material")
    }, {
        downloadManager.remove(EntityKey("info_material", id))
    }))

    /**
     * Resuming goes through onDownload, so the connectivity check and the caller's warning come
     * first.
     */
    fun onResumeDownload(id: Int, title: String, networkWarning: () -> Unit) = dialog(PauseDialog(title,
            {
                onDownload(networkWarning = networkWarning)
            }, {
        downloadManager.remove(EntityKey("info_material", id))
    }))

    fun onUpdateClick(id: Int, networkWarning: () -> Unit) = dialog(UpdateDialog(
            {
                onDownload(networkWarning = networkWarning)
            }, {
        downloadManager.remove(EntityKey("info_material", id))
    }))

    fun onRemoveDownload(id: Int, title: String) {
        // Without a download record the dialog shows a size of 0.
        val size = getDownloadable(id)?.size ?: 0L
        dialog(DeleteDialog(title, size, {
            downloadManager.remove(EntityKey("info_material", id))
            // The analytics event is sent only when the user confirms the deletion.
            analyticService.sendDeleteMaterialEvent()
        }))
    }

    private fun getDownloadable(id: Int): Downloadable? {
        val download = downloadManager.getDownload(EntityKey("info_material", id))
        return download?.downloadable
    }

    private fun removeDownloading(id: Int, type: String, downloadable: Downloadable) {
        downloadManager.remove(id, type, downloadable)
    }

    /**
     * Builds one InfoDownloadable from the image (if it has any size) and the attachment (if it is
     * not empty). With neither present, its list of parts is empty.
     */
    fun handleDownload(moduleId: Int, item: InfoSearchModel) {
        val imagesDownload = ArrayList<Image>()
        val entityParts = ArrayList<Downloadable>()
        item.image
                ?.takeIf { it.hasAnySize() }
                ?.run { imagesDownload.add(this) }
        item.attachment
                ?.takeIf { it.isNotEmpty }
                ?.run { entityParts.add(ApiFileDownloadable(this)) }
        val downloadable = InfoDownloadable(
                -1,
                item.id,
                imagesDownload + entityParts,
                false,
                "info_material"
        )
        // One ItemDownload is handed to the downloads handler with a size argument of 0L.
        downloadsHandler.handle(listOf(ItemDownload(
                EntityKey("info_material", item.id),
                item.title,
                moduleId,
                item.image,
                downloadable,
                0L
        )))
    }

    fun onDownloadCLick(moduleId: Int, item: InfoSearchModel) {
        // A status matching none of these strings falls through, and no dialog opens.
        when (downloadManager.getStatus(EntityKey("info_material", item.id))) {
            "download" ->
                onRemoveDownload(item.id, item.title)
            "downloading" -> {
                onPauseDownload(item.id, item.title)
            }
            "in_queue" ->
                onRemoveFromQueueDownload(item.id, item.title)

            "paused" -> {
                // For a paused item, confirming shows a network warning, and only accepting that
                // warning runs the size check and download.
                onResumeDownload(item.id, item.title, networkWarning = {
                    dialog(NetworkWarningDialog {
                        checkSizeAndDownload(item.id)
                    })
                })
            }
            "need_update" ->
                onUpdateClick(item.id, networkWarning = {
                    dialog(NetworkWarningDialog({ checkSizeAndDownload(item.id) }))
                })
            "error_network" ->
                onErrorDownload(item.id)
            "error_no_space" ->
                onErrorNoSpace()
            "none" -> {
                // An item with no download state is first handed to the downloads handler, and
                // only then is the connectivity check and warning started.
                handleDownload(moduleId, item)
                onDownload(networkWarning = {
                    dialog(NetworkWarningDialog({ checkSizeAndDownload(item.id) }))
                })
            }
        }
    }

    override fun onCleared() {
        // The listener is unregistered before the base cleanup runs.
        downloadManager.unregisterProgressListener(progressListener)
        super.onCleared()
    }

    /**
     * The id lets the screen match each event to its list item. Downloading and Paused also carry
     * progress and the total size.
     */
    sealed class DownloadModel(val id: Int) {

        class ErrorNetwork(id: Int) : DownloadModel(id)

        class ErrorSpace(id: Int) : DownloadModel(id)

        class Deleted(id: Int) : DownloadModel(id)

        class Downloaded(id: Int) : DownloadModel(id)

        class Update(id: Int) : DownloadModel(id)

        class Queue(id: Int) : DownloadModel(id)

        class Downloading(id: Int, val progress: Int, val size: Long) : DownloadModel(id)

        class Paused(id: Int, val progress: Int, val size: Long) : DownloadModel(id)
    }
}
