/*
 * Runs the downloads list screen. It loads every download item from the interactor, narrows them
 * by the user's module and type filters, and passes the downloading and downloaded groups to the
 * view along with storage usage. Download service callbacks update the matching item in place,
 * then either redraw its row or reload the whole list. A row click opens a dialog and stores the
 * clicked item in currentComponent. The dialog's button comes back through onComponentClick and
 * acts on that stored item. The listener is registered in showed() after the first refresh and
 * removed in hided(), where running coroutines are cancelled.
 */
package com.elberex.profile.screens.downloads

import android.content.Intent
import androidx.core.app.ActivityCompat
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.IsInteractiveComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.FilterItem
import com.elberex.core.providers.MemoryService
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.services.DownloadProgressListener
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.utils.FileSizeUtils.readableFileSizeAdvertised
import com.elberex.downloadable.Downloadable
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The presenter is also the download progress listener, the component click listener and its own
 * coroutine scope. All of these callbacks change the same list and selection fields.
 */
class DownloadsPresenter : ListPresenter<ProfileAndroidRouter, DownloadsAndroidView, DownloadsInteractor, ScreenArguments>(),
        DownloadProgressListener,
        OnComponentClickListener,
        CoroutineScope {

    /**
     * Holds the row whose dialog is currently open. Each status handler sets it,
     * handleDialogAction reads it, and onComponentClick clears it once a dialog button has been
     * handled.
     */
    private var currentComponent: ComponentData? = null

    /**
     * Holds the full, unfiltered list from the last refresh, replaced as a whole each time.
     * Progress callbacks find their item here, so an event that arrives before the first load
     * completes finds nothing.
     */
    private val downloads = mutableListOf<ComponentData>()

    private val analyticService = BaseApp.getApplication().assembly.getInstance(ProfileAnalyticService::class.java)

    private val memoryService = BaseApp.getApplication().assembly.getInstance(MemoryService::class.java)

    private val job = SupervisorJob()

    /**
     * The coroutines launched in onRefresh() and updateDownloadableState() all run under one job,
     * whose children are cancelled in hided().
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Runs parallel to filters: element i is true when filters[i] is selected. invalidateFilters
     * keeps both arrays the same size.
     */
    private var filterSelection = booleanArrayOf()
    private var filters = emptyList<FilterItem>()

    /**
     * Holds the subset currently shown. Cancel-all, delete-all and the delete-all size total act
     * only on these items, not on the hidden ones.
     */
    internal var filteredDownloads = emptyList<ComponentData>()
        private set

    /**
     * Both flags are false while a bulk cancel or delete is running, and onRemove checks them.
     */
    internal var cancelAllAvailable = true
    internal var removeAllAvailable = true

    /**
     * A finished item moves from the downloading group to the downloaded group and changes free
     * space, so the whole list is reloaded after the item's state is updated.
     */
    override fun onComplete(downloadable: Downloadable) {
        updateDownloadableState(downloadable)
        onRefresh()
    }

    override fun onQueued(downloadable: Downloadable) {
    }

    override fun onStart(downloadable: Downloadable) {
        updateDownloadableState(downloadable)
    }

    override fun onStop(downloadable: Downloadable) {
        updateDownloadableState(downloadable)
    }

    /**
     * Updates the row in place without reloading the list. This works only when the item is
     * already present in downloads.
     */
    override fun onProgress(downloadable: Downloadable, progress: Int) {
        getComponentForDownloadable(downloadable)
                ?.apply {
                    val downloadStatusStringComponent = data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent
                    // A queued item that starts reporting progress must move into the active
                    // group. A full reload does this, so only a row update is skipped.
                    if (downloadStatusStringComponent?.status == "in_queue") {
                        onRefresh()
                    } else {
                        (data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status = "downloading"
                        (data[ProgressComponent::class.java] as? ProgressComponent)?.count = progress.toFloat()
                        interactor.updateDownloadProgress(this)
                        updateDownloadableView(this)
                    }
                }
    }

    override fun onRemove(downloadable: Downloadable) {
        // During a bulk cancel or delete, the per-item remove events are ignored. The bulk
        // operation refreshes once in its onCompleted block instead.
        if (removeAllAvailable && cancelAllAvailable) updateDownloadableState(downloadable)
    }

    override fun onError(downloadable: Downloadable, throwable: Throwable) {
        updateDownloadableState(downloadable)
    }

    override fun showed() {
        super.showed()

        // The list is loaded before the listener is registered, so that progress events can find
        // their items in downloads.
        onRefresh()
        interactor.registerDownloadsListener(this)
    }

    override fun hided() {
        super.hided()

        // cancelChildren is used rather than cancel, so the SupervisorJob stays active and the
        // next showed() can launch again on the same scope.
        coroutineContext.cancelChildren()
        interactor.unregisterDownloadsListener(this)
    }

    override fun onRefresh() {
        super.onRefresh()

        launch(coroutineContext) {
            try {
                // Only the fetch runs on the IO dispatcher. The list mutation and the view calls
                // that follow run back on the main dispatcher.
                val downloadsTemp: List<ComponentData> = withContext(Dispatchers.IO) {
                    interactor.getDownloads()
                }
                downloads.clear()
                downloads.addAll(downloadsTemp)

                val (freeSpace, totalSize) = memoryService.storageInfo
                // Space already claimed by queued downloads is subtracted. For example, 10 GB free
                // with 2 GB queued is shown as 8 GB free.
                val freeSpaceWithDownloadedFiles = freeSpace - interactor.getDownloadsInQueueSize()

                view.updateFreeAndTotalSpace(
                        freeSpaceText = freeSpaceWithDownloadedFiles.readableFileSizeAdvertised(BaseApp.getApplication().assembly.getInstance(StringProvider::class.java).sizeUnitList),
                        totalSpaceText = totalSize.readableFileSizeAdvertised(BaseApp.getApplication().assembly.getInstance(StringProvider::class.java).sizeUnitList)
                )
                // Computes the used-space percentage from the adjusted free space. For example, 8
                // GB free of 64 GB total gives 100 - 12 = 88.
                val persents = 100 - (freeSpaceWithDownloadedFiles * 100f / totalSize).toInt()
                view.updateProgressbar(persents)
                // Filters are rebuilt before the items, because the item filtering reads the fresh
                // filters and filterSelection.
                invalidateFilters(downloads)
                invalidateViewItems(downloads)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds the filter list from the new downloads but keeps the user's choices. An old
     * selection carries over to any new filter with the same moduleId and type. For example, if
     * old [A selected] becomes new [B, A], the new selection is [false, true]. Filters that
     * disappear lose their selection.
     */
    private fun invalidateFilters(downloads: List<ComponentData>) {
        val oldFiltersMap = filters.mapIndexed { index, filter ->
            filter to filterSelection[index]
        }.toMap()
        val newFilters = interactor.getFilters(downloads)
        filters = newFilters
        filterSelection = BooleanArray(newFilters.size)
        oldFiltersMap.forEach { (key, value) ->
            filters.indexOfFirst { newKey ->
                newKey.moduleId == key.moduleId && newKey.type == key.type
            }.let { index ->
                if (index != -1) {
                    filterSelection[index] = value
                }
            }
        }
    }

    private fun invalidateViewItems(downloads: List<ComponentData>) {
        // With no filter selected, every item is shown. isAllFiltersDeselected is always the
        // opposite of isFiltered.
        val isFiltered = filterSelection.any { selected -> selected }
        val isAllFiltersDeselected = !filterSelection.any { selected -> selected }
        val filteredDownloads = downloads
                .filter { downloadsItem ->
                    //Если выбран фильтр или все фильтры сняты, то включаем в список загрузок
                    val type = (downloadsItem.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
                    val moduleId = downloadsItem.data[ModuleComponent::class.java] as? ModuleComponent
                    // Finds the first filter that matches this item, and only that filter's
                    // checkbox decides the outcome. An item with no module, or with module -1,
                    // matches on type alone.
                    val filterIndex: Int = filters.indexOfFirst { filterItem ->
                        when (filterItem.type) {
                            "info",
                            "info_material" -> {
                                // An "info" or "info_material" filter matches any item with the
                                // same module id, whatever the item's type. It matches every item
                                // that has no module id.
                                moduleId?.moduleId?.takeIf { it != -1 }?.let { currentId ->
                                    filterItem.moduleId == currentId
                                } ?: true
                            }
                            // For other filter types, the item's own type must equal the filter's
                            // type, with a missing type read as "". The module must also match
                            // when the item has one.
                            type -> {
                                moduleId?.moduleId?.takeIf { it != -1 }?.let { currentId ->
                                    filterItem.moduleId == currentId
                                } ?: true
                            }
                            else -> false
                        }
                    }
                    // When filters are selected, an item is kept only if its matching filter
                    // exists and is checked.
                    !isFiltered || filterIndex != -1 && filterSelection[filterIndex] || isAllFiltersDeselected
                }

        if (isFiltered) {
            view.setFilterActive()
        } else {
            view.setFilterNotActive()
        }
        if (filters.isNotEmpty()) {
            view.showFilters()
        } else {
            view.hideFilters()
        }
        this.filteredDownloads = filteredDownloads
        // Either group may be null when it has no items, and listOfNotNull drops it so the view
        // gets only non-empty groups.
        view.setDownloads(listOfNotNull(
                interactor.getDownloadingGroup(filteredDownloads),
                interactor.createDownloadedGroup(filteredDownloads))
        )
    }

    /**
     * Matches by Downloadable equality and returns the first hit, or null when the item is not in
     * the last loaded list.
     */
    internal fun getComponentForDownloadable(downloadable: Downloadable): ComponentData? {
        return downloads.firstOrNull {
            (it.data[DownloadableComponent::class.java] as? DownloadableComponent)?.downloadable == downloadable
        }
    }

    private fun updateDownloadableState(downloadable: Downloadable) {
        try {
            launch(coroutineContext) {
                // Captures the status from before the interactor update, so the change can be
                // detected afterwards.
                var oldStatus: String? = null
                // This lookup and the interactor update run on the main thread. The status is
                // read before the update so that the old and new values can be compared.
                val data = run {
                    getComponentForDownloadable(downloadable)?.also { component ->
                        oldStatus = (component.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status
                        updateDownloadableState(component)
                    }
                }
                if (data != null) {
                    val status = (data.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status
                    // A reload is needed only when the status really changed and it moved into or
                    // out of "download", or became "none", because those items change group. For
                    // example, "downloading" to "download" reloads, while "downloading" to
                    // "paused" redraws just one row.
                    if (oldStatus != null && oldStatus != status && (oldStatus == "download" || status == "download" || status == "none")) {
                        onRefresh()
                    } else {
                        updateDownloadableView(data)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun onRemoveItemFromComponentData(componentData: ComponentData) {
        (componentData.data[DownloadableComponent::class.java] as? DownloadableComponent)?.downloadable?.let { downloadable ->
            onRemoveContent(componentData, downloadable)
        }
    }

    /**
     * The action constants mark header and row buttons. A null or other argument is either a
     * dialog button or a plain row tap, and is handled after the when block.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            ActionDeleteAll -> {
                onRemoveAll(item)
                return
            }
            ActionCancelAll -> {
                view.showCancelDownloadsDialog { onCancelAllClick() }
                return
            }
            actionDeleteItem -> {
                onRemoveItemFromComponentData(item)
                return
            }
            actionGoToDetails -> {
                //Если ошибка, д.п. не реагируем
                if (item.data[IsDialogComponent::class.java] as? IsDialogComponent != null) {
                    return
                }
                val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
                val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                        ?: return
                // Items without a status are ignored, and deleted materials show a toast instead
                // of opening.
                when ((item.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status ?: return) {
                    "deleted" -> {
                        view.showMaterialUnavailableToast(item)
                        return
                    }
                }
                when (type) {
                    "info" -> {
                        val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                ?: return
                        if (item.contains(IsInteractiveComponent)) {
                            router.startInfoCategoryScreen(moduleId, id, true)
                        } else {
                            router.startInfoCategoryScreen(moduleId, id, false)
                        }
                        return
                    }
                    "info_material" -> {
                        val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                ?: return
                        // Opens the material only if its category can be resolved. Otherwise the
                        // click does nothing.
                        interactor.getInfoCategoryByMaterialId(id)?.let { infoCategoryId ->
                            router.startInfoMaterialScreen(moduleId, infoCategoryId.toInt(), id)
                        }
                        return
                    }
                    "tests" -> {
                        val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                ?: return
                        router.startTestScreen(moduleId, id)
                        return
                    }
                    "interviews" -> {
                        val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                ?: return
                        router.startSurveyScreen(moduleId, id)
                        return
                    }
                    "learning_programs" -> {
                        val moduleId = (item.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                ?: return
                        // A deeplink, when present, takes priority over the built-in learning
                        // program screen.
                        val url = (item.data[LinkComponent::class.java] as? LinkComponent)?.url
                        if (url != null) {
                            router.openDeeplink(url)
                            return
                        }

                        router.startLearningProgramScreen(moduleId, id)
                        return
                    }
                }
                // Unknown types are ignored.
                return
            }
        }
        // A dialog button acts on the remembered row and then clears it. Otherwise the row's
        // status picks which dialog to open, and that dialog handler stores the row for the coming
        // button click. Statuses not listed here do nothing.
        if (!handleDialogAction(item)) {
            when ((item.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status) {
                "downloading" -> onPauseDownload(item)
                "download" -> onRemoveDownload(item)
                "need_update" -> onUpdateClick(item)
                "in_queue" -> onRemoveFromQueueDownload(item)
                "error_no_space" -> onNoSpace(item)
                "error_network" -> onProblemWithDownload(item)
                "paused" -> onResumeClick(item)
            }
        } else {
            currentComponent = null
        }
    }

    /**
     * The flag is cleared inside execute and set again in onCompleted, followed by a refresh.
     * Remove events arriving in between are skipped by onRemove.
     */
    private fun onCancelAllClick() {
        runCoroutine {
            execute {
                cancelAllAvailable = false
                interactor.cancelAllDownloads(filteredDownloads)
            }
            onError { }
            onCompleted {
                cancelAllAvailable = true
                onRefresh()
            }
        }
    }

    /**
     * Works like cancel-all, but uses removeAllAvailable and removeAllDownloads on the visible
     * items.
     */
    private fun onDeleteAllClick() {
        runCoroutine {
            execute {
                removeAllAvailable = false
                interactor.removeAllDownloads(filteredDownloads)
            }
            onCompleted {
                removeAllAvailable = true
                onRefresh()
            }
        }
    }

    private fun onProblemWithDownload(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        view.showErrorProblemsWithDownloadDialog()
    }

    private fun onUpdateClick(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        view.showOnNeedUpdateDialog()
    }

    private fun onNoSpace(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        view.showErrorNoSpaceDialog()
    }

    /**
     * The stored component here is the group item. Its lack of a DownloadableComponent is what
     * later routes the "delete_all" button to onDeleteAllClick.
     */
    private fun onRemoveAll(currentComponent: ComponentData) {
        this.currentComponent = currentComponent

        // Counts only the visible items whose status is in the interactor's downloaded set. An
        // empty result becomes null, so the total is 0.
        val downloadablesToDelete = filteredDownloads
                .filter { interactor.downloadedStatus.contains((it.data[DownloadStatusStringComponent::class.java] as? DownloadStatusStringComponent)?.status) }
                .takeIf { it.isNotEmpty() }
        // Adds up the sizes of the matching items. For example, items of 100 and 250 bytes give
        // 350, and an item with no downloadable counts as 0.
        val commonSize = downloadablesToDelete?.sumOf {
            (it.data[DownloadableComponent::class.java] as? DownloadableComponent)?.downloadable?.size ?: 0L
        } ?: 0L
        view.showDeleteAllMaterialsDialog(commonSize)
    }

    /**
     * Used for the "paused" status. The dialog gets the title, or "" when the item has none.
     */
    private fun onResumeClick(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        view.showOnPauseClickDialog((currentComponent.data[TitleComponent::class.java] as? TitleComponent)?.title
                ?: "")
    }

    /**
     * No dialog is shown when the item has no downloadable, but the item is still stored as
     * currentComponent.
     */
    private fun onRemoveDownload(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        val downloadable = (currentComponent.data[DownloadableComponent::class.java] as? DownloadableComponent)?.downloadable
                ?: return
        view.showOnDownloadedClickDialog((currentComponent.data[TitleComponent::class.java] as? TitleComponent)?.title
                ?: "", downloadable)
    }

    private fun onPauseDownload(currentComponent: ComponentData) {
        this.currentComponent = currentComponent
        view.showOnDownloadingClickDialog((currentComponent.data[TitleComponent::class.java] as? TitleComponent)?.title
                ?: "")
    }

    private fun onRemoveFromQueueDownload(currentComponent: ComponentData) {
        this.currentComponent = currentComponent

        view.showRemoveFromQueueDialog((currentComponent.data[TitleComponent::class.java] as? TitleComponent)?.title
                ?: "")
    }

    /**
     * Calls the callback only when both id and type are present. Otherwise it does nothing without
     * any signal.
     */
    private fun getIdAndType(data: ComponentData, callback:(Int, String) -> Unit) {
        val id = (data.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val type = (data.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                ?: return
        callback(id, type)
    }

    /**
     * Checks free space against the item's size first. The default action is a plain download, and
     * the list is refreshed after any action.
     */
    private fun checkSizeAndDownload(downloadable: Downloadable, callback: () -> Unit = { interactor.download(downloadable) }) {
        if (interactor.hasFreeSpace(downloadable.size)) {
            callback()
            onRefresh()
        } else {
            view.showNoFreeSpaceDialog()
        }
    }

    /**
     * Has the interactor rewrite both the status and the progress fields on this component object.
     */
    private fun updateDownloadableState(componentData: ComponentData) {
        interactor.updateDownloadableState(componentData)
        interactor.updateDownloadProgress(componentData)
    }

    /**
     * Redraws only the stored adapter position. Items without a position are not redrawn.
     */
    private fun updateDownloadableView(data: ComponentData) {
        val adapterPosition = data.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent
        adapterPosition?.let {
            view.refreshItem(it.position)
        }
    }

    /**
     * Returns true when the item was a recognised dialog button acting on currentComponent, and
     * false when there is no stored component or the type is not handled.
     */
    private fun handleDialogAction(item: ComponentData): Boolean {
        val currentComponent = currentComponent ?: return false
        val dialogType = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
        val downloadable: Downloadable = (currentComponent.data[DownloadableComponent::class.java] as? DownloadableComponent)?.downloadable ?: run {
            // Delete-all is the one button that works without a downloadable. It still returns
            // false, so onComponentClick also runs the status dispatch for this item.
            if (dialogType == "delete_all") onDeleteAllClick()
            return false
        }
        when (dialogType) {
            "download_first" -> {
                checkSizeAndDownload(downloadable) {
                    interactor.downloadImmediatly(downloadable)
                    analyticService.sendImmediatlyDownloadProgramEvent()
                }
                return true
            }
            "cd" -> {
                if (downloadable is QualityDownloadable) {
                    downloadable.quality = "sd"
                    checkSizeAndDownload(downloadable) {
                        interactor.download(downloadable)
                        analyticService.sendStartDownloadProgramEvent()
                    }
                }
                return true
            }
            "hd" -> {
                if (downloadable is QualityDownloadable) {
                    downloadable.quality = "hd"
                    checkSizeAndDownload(downloadable) {
                        interactor.download(downloadable)
                        analyticService.sendStartDownloadProgramEvent()
                    }
                }
                return true
            }
            "delete" -> {
                // Removes the stored row's download and shows a toast. The program-deleted event
                // is sent only for learning programs.
                getIdAndType(currentComponent) { id, type ->
                    interactor.removeDownloading(id, type, downloadable)

                    if(type == "learning_programs") {
                        analyticService.sendDeleteProgramEvent()
                    }

                    view.showDeleteDownloadToast()
                }
                return true
            }
            "to_downloads" -> {
                onGoToDownloadsClick()
                return true
            }
            "pause" -> {
                // Pauses by id and type only. Nothing happens when either is missing.
                getIdAndType(currentComponent) { id, type ->
                    interactor.pauseDownloading(id, type)
                }
                return true
            }
            "to_storage" -> {
                onGoToStorageClick()
                return true
            }
            "try_again" -> {
                checkSizeAndDownload(downloadable) {
                    interactor.download(downloadable)
                    analyticService.sendTryAgainDownloadEvent()
                }
                return true
            }
            "support" -> {
                router.startSupportScreen()
                return true
            }
            "continue" -> {
                checkSizeAndDownload(downloadable) {
                    interactor.download(downloadable)
                    analyticService.sendResumeDownloadEvent()
                }
                return true
            }
            "update" -> {
                checkSizeAndDownload(downloadable) {
                    interactor.download(downloadable)
                    analyticService.sendUpdateDownloadEvent()
                    onRefresh()
                }
                return true
            }
        }
        return false
    }

    /**
     * Deletes directly from the row's delete action without a dialog, and sends a deletion event
     * for learning programs and info materials.
     */
    private fun onRemoveContent(data: ComponentData, downloadable: Downloadable) {
        getIdAndType(data) { id, type ->
            interactor.removeDownloading(id, type, downloadable)
            when(type) {
                "learning_programs" -> {
                    analyticService.sendDeleteProgramEvent()
                }
                "info_material" -> {
                    analyticService.sendDeleteInfoMaterialEvent()
                }
            }
        }
    }

    private fun onGoToStorageClick() {
        // Opens the system internal storage settings with request code 0.
        val intent = Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
        ActivityCompat.startActivityForResult(view.activity, intent, 0, null)
    }

    private fun onGoToDownloadsClick() {
        BaseApp.getApplication().assembly.getInstance(ProfileModuleLauncher::class.java).startDownloadsScreen()
    }

    fun onFilterClick() {
        // The dialog changes filterSelection in place, so a copy is kept for cancel to restore.
        val oldSelection = filterSelection.copyOf()
        view.showFilterDialog(filters, filterSelection, {
            //Cancel callback
            filterSelection = oldSelection
        }, {
            //Reset selection if all filters are selected
            if (filterSelection.all { it }) {
                // All filters checked shows the same items as none checked, so the selection is
                // cleared and the filter icon shows as inactive. For example, [true, true, true]
                // becomes [false, false, false].
                filterSelection.forEachIndexed { index, _ ->
                    filterSelection[index] = false
                }
            }
            onRefresh()
        })
    }

    /**
     * These argument strings identify header and row actions in onComponentClick.
     */
    companion object {
        const val ActionDeleteAll = "action_delete_all"
        const val ActionCancelAll = "action_cancel_all"
        const val actionDeleteItem = "action_delete_item"
        const val actionGoToDetails = "action_go_to_details"
    }
}
