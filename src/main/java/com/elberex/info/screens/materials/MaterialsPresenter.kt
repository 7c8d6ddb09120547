/*
 * Drives a category's materials list: it shows the groups passed in the arguments at once, then on
 * every show reads the stored category, fetches it when online and reads it again. A category with
 * html, stored or fetched, is replaced by its interactive catalog instead of being listed.
 * materials holds the shown groups and is what row refreshes, the menu and the bulk download,
 * cancel and delete actions work on; each of these rereads the items' download state from the
 * interactor before updating the view. A progress listener registered in viewCreated and removed
 * in destroy keeps rows in step with the download manager, and every coroutine is launched on a
 * main scope that destroy cancels.
 */
package com.elberex.info.screens.materials

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsPreviousStatusNeedUpdate
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.getModuleConfiguration
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.screens.materials.adapters.OnFavoriteClick
import com.elberex.info.screens.materials.holders.MaterialComponentHolder
import com.elberex.info.services.InfoSubCategoryMapper
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The materials of one category, grouped by subcategory: shown as stored, then as fetched (an
 * interactive category gives way to its catalog, as the Library opens it; a category the server
 * doesn't have is an empty list); a click opens a material (or its link), the download button
 * drives its download, the menu downloads, cancels or deletes all of them.
 */
open class MaterialsPresenter @Inject constructor() :
    Presenter<InfoAndroidRouter, AbstractMaterialsView<*>, MaterialsInteractor, MaterialsArguments>(),
    OnComponentClickListener, OnFavoriteClick {

    /**
     * MainScope runs launched work on the main dispatcher, so view calls inside coroutines happen
     * on the UI thread.
     */
    protected val scope: CoroutineScope = MainScope()
    private val mapper = InfoSubCategoryMapper()

    /** The shown groups (subcategories) with their materials. */
    var materials: Map<ComponentData, List<ComponentData>> = emptyMap()
        protected set

    /** The item a download dialog is open for; its buttons act on it. */
    private var dialogItem: ComponentData? = null

    /**
     * Read from the module configuration on each use, not stored.
     */
    protected val moduleId: Int
        get() = getModuleConfiguration().id

    /**
     * Every download event, whatever its kind, ends in refresh; only a progress event passes its
     * value along.
     */
    private val progressListener = object : ProgressListener {
        override fun onStart(downloadable: Downloadable?) = refresh(downloadable)
        override fun onStop(downloadable: Downloadable?) = refresh(downloadable)
        override fun onQueued(downloadable: Downloadable?) = refresh(downloadable)
        override fun onComplete(downloadable: Downloadable?) = refresh(downloadable)
        override fun onProgress(downloadable: Downloadable?, progress: Int) = refresh(downloadable, progress)
        override fun onError(downloadable: Downloadable?, throwable: Throwable?) = refresh(downloadable)
        override fun onRemove(downloadable: Downloadable?) = refresh(downloadable)
    }

    override fun viewCreated() {
        // Registered before any data is shown; events for downloadables not in materials are
        // ignored by refresh.
        interactor.registerProgressListener(progressListener)
        // A screen opened with a list (such as on return from details) shows it at once, before
        // load replaces it; an empty or absent map is skipped.
        arguments?.sourceData?.takeIf { it.isNotEmpty() }?.let { showMaterials(it) }
    }

    /** Loads on every show, so a material opened from the list has lost its new mark on return. */
    override fun showed() = load()

    open fun load() {
        // Without arguments there is no category, so nothing is loaded.
        val categoryId = arguments?.categoryId ?: return
        // The stored category is shown, or handed to its catalog, before any network call, so
        // offline the list still has its last data.
        interactor.getCategory(categoryId)?.let { if (giveWayToCatalog(it)) return }
        // Offline there is no fetch; the empty state appears only if neither the arguments nor
        // storage gave materials.
        if (!interactor.isOnline()) {
            if (materials.isEmpty()) view.onEmpty()
            return
        }
        view.showLoading()
        scope.launch {
            try {
                interactor.fetchCategory(categoryId)
                // The category is read again after the fetch so the list shows the server's
                // version; if it reads null, the shown materials stay and the empty state appears
                // only when there are none.
                interactor.getCategory(categoryId)?.let { if (giveWayToCatalog(it)) return@launch }
                if (materials.isEmpty()) view.onEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                view.showConnectionError()
                if (materials.isEmpty()) view.onEmpty()
            } finally {
                view.hideLoading()
                view.fadeOutProgress()
            }
        }
    }

    /** An interactive category's catalog takes this screen's place once this screen is in; any other category is shown. */
    private fun giveWayToCatalog(category: InfoCategory): Boolean {
        // No html means an ordinary category: it is listed, and false lets load go on.
        if (category.html == null) {
            showCategory(category)
            return false
        }
        // The replacement is posted to the main scope rather than run inside this call; true stops
        // load from showing the empty state or further data.
        scope.launch { router.replaceInteractiveCatalogScreen(category.id) }
        return true
    }

    protected fun showCategory(category: InfoCategory) {
        view.setTitle(category.title)
        // Subcategories with a higher order come first; each is mapped to a group row whose
        // ListComponent items become its children, and one without a list gets none. Groups mapped
        // to equal keys keep only the last one's children, as associate does.
        showMaterials(category.subcategories.sortedByDescending { it.order }.associate { sub ->
            val group = mapper.map(sub)
            group to group.getOrNull<com.elberex.core.data.ListComponent>()?.items.orEmpty()
        })
    }

    protected fun showMaterials(data: Map<ComponentData, List<ComponentData>>) {
        materials = data
        // Every item's download state is read before setData so rows draw with current statuses
        // and progress.
        data.values.flatten().forEach { updateDownloadableState(it) }
        view.setData(data)
        // The menu depends on the statuses just read, so it is rebuilt for each new list.
        onMenuPrepared()
    }

    /** Reads the material's download state from the downloads into its components. */
    fun updateDownloadableState(data: ComponentData) {
        // Items without a downloadable, such as group rows, are left unchanged.
        val downloadable = data.getOrNull<DownloadableComponent>()?.downloadable ?: return
        val status = interactor.getStatus(downloadable)
        data.getOrNull<DownloadStatusStringComponent>()?.setStatus(status)
        // Progress is overwritten with the manager's actual value each time; refresh may then
        // replace it with the event's own value.
        data.getOrNull<ProgressComponent>()?.count = interactor.getActualProgress(downloadable).toFloat()
    }

    private fun refresh(downloadable: Downloadable?, progress: Int? = null) {
        downloadable ?: return
        // Launched on the main scope so list and view changes run on the main thread whichever
        // thread calls the listener.
        scope.launch {
            // An item matches when its downloadable has the same id and type as the event's; an
            // event for id 7 of one type leaves id 7 of another type alone.
            materials.values.flatten()
                .filter { item -> item.getOrNull<DownloadableComponent>()?.downloadable?.let { it.id == downloadable.id && it.type == downloadable.type } == true }
                .forEach { item ->
                    updateDownloadableState(item)
                    // A progress event's value replaces the one just read, so the row shows the
                    // number the event carried.
                    progress?.let { item.getOrNull<ProgressComponent>()?.count = it.toFloat() }
                    // An item without an IdComponent still gets its state updated but no row
                    // refresh.
                    view.refreshItemById(item.getOrNull<IdComponent>()?.id ?: return@forEach)
                }
            // Any event may change what the menu offers, so it is rebuilt after each.
            onMenuPrepared()
        }
    }

    /** The material's id and download type, for [callback]. */
    fun getIdAndType(data: ComponentData, callback: (Int, String) -> Unit) {
        val downloadable = data.getOrNull<DownloadableComponent>()?.downloadable ?: return
        // The IdComponent id is preferred, with the downloadable's id as fallback; an item without
        // a downloadable never calls back.
        callback(data.getOrNull<IdComponent>()?.id ?: downloadable.id, downloadable.type)
    }

    private fun material(data: ComponentData): InfoMaterial? = data.getOrNull<ItemComponent>()?.item as? InfoMaterial

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // A dialog button: TypeStringComponent names it, the item is the one the dialog was opened for
        item.getOrNull<TypeStringComponent>()?.let { button ->
            dialogItem?.let { onDialogButton(it, button.type) }
            return
        }
        // Only the download action argument goes to the download button; any other argument, or
        // none, opens the material.
        when (argument) {
            MaterialComponentHolder.ACTION_DOWNLOAD_CLICK -> onDownloadClick(item)
            else -> openMaterial(item)
        }
    }

    open fun openMaterial(item: ComponentData) {
        val material = material(item) ?: return
        // Marking viewed runs alongside navigation; the new mark leaves the row only after the
        // statistics are stored, and the row is found again by the material id.
        scope.launch {
            interactor.markViewed(moduleId, material)
            item -= IsNewComponent
            view.refreshItemById(material.id)
        }
        val link = item.getOrNull<LinkUseTokenComponent>()
        // A material with a link opens it; otherwise details get the whole shown list and the
        // scroll offset, which MaterialsArguments carries back as sourceData and offset.
        if (link != null) {
            router.openLink(link.url)
        } else {
            router.startMaterialDetailsScreen(material.categoryId, material.id, materials, view.offset)
        }
    }

    private fun onDownloadClick(item: ComponentData) {
        val material = material(item) ?: return
        val downloadable = item.getOrNull<DownloadableComponent>()?.downloadable ?: return
        // Remembered first so the buttons of whichever dialog opens below act on this item.
        dialogItem = item
        // The status string picks the response: "none" starts the download at once, each known
        // state gets its dialog, and any unknown status is treated as a download problem.
        when (interactor.getStatus(downloadable)) {
            "none" -> startDownload(item, material)
            "download" -> view.showOnDownloadedClickDialog(material.name, downloadable)
            "downloading" -> view.showMaterialInDownloadingDialog(material.name)
            "paused" -> view.showOnPauseClickDialog(material.name, downloadable)
            "in_queue" -> view.showDownloadableInQueueDialog(material.name)
            "need_update" -> view.showOnUpdateClickDialog()
            "error_no_space" -> view.showNoFreeSpaceDialog()
            else -> view.showProblemsWithDownloadDialog()
        }
    }

    private fun startDownload(item: ComponentData, material: InfoMaterial) {
        // Connection, then space, is checked; either failure stops the start with its own message.
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        // A material without a downloadable counts as size 0.
        if (!interactor.hasFreeSpace(material.downloadable?.size ?: 0L)) {
            view.showNoFreeSpaceDialog()
            return
        }
        // Read before download is called, so the toast tells whether the manager already had a
        // download and this one joins the queue.
        val queued = interactor.isDownloading()
        interactor.download(moduleId, material)
        updateDownloadableState(item)
        view.refreshItemById(material.id)
        if (queued) view.showAddedToDownloadsQueueToast() else view.showAddedToDownloadsToast()
        onMenuPrepared()
    }

    /**
     * Buttons not handled below do nothing themselves but still lead to the state reread, row
     * refresh and menu rebuild at the end.
     */
    private fun onDialogButton(item: ComponentData, button: String) {
        val material = material(item) ?: return
        val downloadable = item.getOrNull<DownloadableComponent>()?.downloadable ?: return
        when (button) {
            MaterialDownloadDialogProvider.BTN_PAUSE -> interactor.pause(material.id, downloadable.type)
            MaterialDownloadDialogProvider.BTN_CONTINUE,
            MaterialDownloadDialogProvider.BTN_UPDATE,
            MaterialDownloadDialogProvider.BTN_TRY_AGAIN -> startDownload(item, material)
            MaterialDownloadDialogProvider.BTN_DELETE -> {
                interactor.removeDownloading(material.id, downloadable.type, downloadable)
                view.showDownloadDeletedToast()
            }
            MaterialDownloadDialogProvider.BTN_TO_STORAGE -> view.onGoToStorageCLick()
            MaterialDownloadDialogProvider.BTN_SUPPORT -> router.startSupportScreen()
        }
        updateDownloadableState(item)
        view.refreshItemById(material.id)
        onMenuPrepared()
    }

    override fun onFavoriteClick(data: ComponentData, position: Int) {
        val material = material(data) ?: return
        // The new state is the opposite of the material's current flag; the row's component
        // changes and is redrawn before the change is stored.
        val isFavorite = !material.isFavorite
        if (isFavorite) data += IsFavoriteComponent else data -= IsFavoriteComponent
        view.refreshItem(position)
        scope.launch {
            // Storing runs on the IO dispatcher; the message appears back on the main thread once
            // it finishes.
            withContext(Dispatchers.IO) { interactor.updateFavorite(moduleId, material, isFavorite) }
            if (isFavorite) view.showFavoriteAddedMessage() else view.showFavoriteRemovedMessage()
        }
    }

    open fun onRefreshClick() = load()

    open fun onSearchClick() {
        router.startSearchScreen(arguments?.categoryId ?: return)
    }

    fun saveExpandedState(expanded: List<ComponentData>) {
        router.materialsExpandedItems = expanded
    }

    /**
     * Only items with a downloadable are kept; the !! in the menu and bulk actions rely on this
     * filter.
     */
    private fun downloadables() = materials.values.flatten().filter { it.getOrNull<DownloadableComponent>()?.downloadable != null }

    /** The menu offers what makes sense now: download all (with their size), cancel all, delete. */
    open fun onMenuPrepared() {
        val items = downloadables()
        // statuses is index-aligned with items, which filterIndexed below relies on.
        val statuses = items.map { interactor.getStatus(it.getOrNull<DownloadableComponent>()!!.downloadable!!) }
        // Not downloaded means "none" or "need_update"; e.g. a "none" item of 10,000,000 bytes, a
        // "need_update" one of 5,000,000 and a "download" one give 15,000,000 bytes to format,
        // download all on, cancel off and delete on.
        val notDownloaded = items.filterIndexed { index, _ -> statuses[index] == "none" || statuses[index] == "need_update" }
        val size = notDownloaded.sumOf { it.getOrNull<DownloadableComponent>()!!.downloadable!!.size }
        view.setUpMenu(
            FileSizeUtils.readableFileSize(size),
            notDownloaded.isNotEmpty(),
            statuses.any { it == "downloading" || it == "in_queue" || it == "paused" },
            statuses.any { it == "download" }
        )
    }

    fun onDownloadAllClick() {
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        // Only items not yet downloaded or needing an update are started; their total size must
        // fit as a whole, so a shortage starts none of them.
        val items = downloadables().filter {
            val status = interactor.getStatus(it.getOrNull<DownloadableComponent>()!!.downloadable!!)
            status == "none" || status == "need_update"
        }
        if (!interactor.hasFreeSpace(items.sumOf { it.getOrNull<DownloadableComponent>()!!.downloadable!!.size })) {
            view.showNoFreeSpaceDialog()
            return
        }
        // Items whose ItemComponent is not an InfoMaterial are skipped.
        items.forEach { item -> material(item)?.let { interactor.download(moduleId, it) } }
        view.showAddedToDownloadsToast()
        // Every item is reread, not only those started, and the whole list is redrawn.
        materials.values.flatten().forEach { updateDownloadableState(it) }
        view.refreshAll()
        onMenuPrepared()
    }

    /**
     * Stops every download in progress or waiting; materials that were being updated keep the
     * "need_update" state of their older files.
     */
    fun onCancelAllClick() {
        downloadables().forEach { data ->
            val downloadable = data.getOrNull<DownloadableComponent>()!!.downloadable!!
            val status = interactor.getStatus(downloadable)
            // Finished, unstarted and needing-update items are skipped; what remains is
            // downloading, queued, paused or any other status.
            if (status == "download" || status == "need_update" || status == "none") return@forEach
            getIdAndType(data) { id, type ->
                interactor.removeDownloading(id, type, downloadable)
                // For an item marked with IsPreviousStatusNeedUpdate, need_update is written after
                // the removal, both in the downloads list and in the row's component.
                if (data.getOrNull<IsPreviousStatusNeedUpdate>() != null) {
                    interactor.updateStatus(id, type, "need_update")
                    data.getOrNull<DownloadStatusStringComponent>()?.setStatus("need_update")
                }
            }
            updateDownloadableState(data)
        }
        view.refreshAll()
        view.showDownloadingCancelledToast()
        onMenuPrepared()
    }

    fun onDeleteDownloadsClick() {
        // Every item with a downloadable is removed whatever its status, including running and
        // queued ones.
        downloadables().forEach { data ->
            val downloadable = data.getOrNull<DownloadableComponent>()!!.downloadable!!
            getIdAndType(data) { id, type -> interactor.removeDownloading(id, type, downloadable) }
            updateDownloadableState(data)
        }
        view.refreshAll()
        view.showDownloadDeletedToastFromMenu()
        onMenuPrepared()
    }

    override fun destroy() {
        // Unregistering first stops new refresh launches; cancelling the scope then stops those
        // already launched and any load in progress.
        interactor.unregisterProgressListener(progressListener)
        scope.cancel()
        super.destroy()
    }
}
