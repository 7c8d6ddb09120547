/*
 * Loading runs in showed, on every showing, while viewCreated only registers the progress listener
 * that destroy unregisters. show maps categories to rows and decorates the downloadable ones in
 * updateState. Listener events and dialog buttons redraw matching rows in place through refresh.
 * Clicks arrive in onComponentClick: a row tap opens, another argument goes to the download flow,
 * and a dialog button acts on dialogItem.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.getModuleConfiguration
import com.elberex.core.providers.StringProvider
import com.elberex.core.utils.FileSizeUtils
import com.elberex.core.screens.BaseRouter
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.services.InfoCategoryMapper
import com.elberex.info.services.InfoStringProvider
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The root categories of the knowledge base: shown as stored, then as fetched. A category opens
 * its materials, an interactive one its catalog; the download button of an interactive catalog
 * drives its download.
 */
class InfoCategoriesPresenter @Inject constructor(
    private val mapper: InfoCategoryMapper
) : Presenter<InfoAndroidRouter, InfoCategoriesAndroidView, InfoCategoriesInteractor, ScreenArguments>(),
    OnComponentClickListener {

    private val scope = MainScope()
    /**
     * The rows on screen; refresh searches this list, and each show replaces it entirely.
     */
    private var items: List<ComponentData> = emptyList()
    /**
     * Set when a download dialog opens, so that the dialog's buttons act on this category; it is
     * not cleared afterwards.
     */
    private var dialogItem: InfoCategory? = null
    private val strings by lazy { BaseApp.getApplication().assembly.getInstance(InfoStringProvider::class.java) }
    /**
     * Size unit labels for readable, loaded on first use.
     */
    private val units by lazy { BaseApp.getApplication().assembly.getInstance(StringProvider::class.java).getSizeUnitList() }

    private fun readable(size: Long) = FileSizeUtils.readableFileSizeAdvertised(size, units)

    /**
     * Every event goes to refresh, which launches on the main scope, so a callback on any thread
     * updates the view on the main thread. Events for downloadables that are not in the list
     * change nothing.
     */
    private val progressListener = object : ProgressListener {
        override fun onStart(downloadable: Downloadable?) = refresh(downloadable)
        override fun onStop(downloadable: Downloadable?) = refresh(downloadable)
        override fun onQueued(downloadable: Downloadable?) = refresh(downloadable)
        override fun onComplete(downloadable: Downloadable?) = refresh(downloadable)
        override fun onProgress(downloadable: Downloadable?, progress: Int) = refresh(downloadable)
        override fun onError(downloadable: Downloadable?, throwable: Throwable?) = refresh(downloadable)
        override fun onRemove(downloadable: Downloadable?) = refresh(downloadable)
    }

    override fun viewCreated() {
        interactor.registerProgressListener(progressListener)
    }

    private fun load() {
        // Stored rows are shown first, and offline stops there. A failed fetch shows the
        // connection error but keeps the stored rows.
        show(interactor.getCategories())
        if (!interactor.isOnline()) return
        view.showLoading()
        scope.launch {
            try {
                interactor.fetchCategories()
                show(interactor.getCategories())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                view.showConnectionError()
            } finally {
                view.hideLoading()
            }
        }
    }

    private fun show(categories: List<InfoCategory>) {
        // Every mapped row is decorated with its download state before the list reaches the view.
        items = categories.map { category ->
            mapper.map(category).also { updateState(it) }
        }
        view.setCategories(items)
    }

    /** A shown list may be stale: a catalog opened from it is downloaded by its own screen, a material below it is no longer new. */
    override fun showed() {
        load()
    }

    private fun updateState(item: ComponentData) {
        // Rows without a downloadable are left as mapped.
        val downloadable = item.getOrNull<DownloadableComponent>()?.downloadable ?: return
        // The status component is updated in place when the mapper gave one; otherwise one is
        // added.
        item.getOrNull<DownloadStatusStringComponent>()?.setStatus(interactor.getStatus(downloadable))
            ?: run { item += DownloadStatusStringComponent(interactor.getStatus(downloadable)) }
        // Progress is set only when the row already has a ProgressComponent; none is added.
        item.getOrNull<ProgressComponent>()?.count = interactor.getActualProgress(downloadable).toFloat()
        // The row's line tells the download's state, in the info strings made for it.
        val size = readable(downloadable.size)
        item += DescriptionComponent(when (interactor.getStatus(downloadable)) {
            "download" -> strings.getDownloadedString(size)
            "downloading" -> strings.getDownloadingString(readable(downloadable.size * interactor.getActualProgress(downloadable) / 100), size)
            "paused" -> strings.getDownloadPausedString()
            "in_queue" -> strings.getDownloadInQueueString()
            "need_update" -> strings.getUpdate()
            "error_network" -> strings.getProblemWithDownload()
            "error_no_space" -> strings.getProblemNoSpace()
            else -> strings.getDownloadString(size)
        })
    }

    private fun refresh(downloadable: Downloadable?) {
        downloadable ?: return
        scope.launch {
            // Rows match when their IdComponent equals the downloadable's id; each match is
            // rebuilt and only that row is redrawn.
            items.filter { it.getOrNull<IdComponent>()?.id == downloadable.id }.forEach {
                updateState(it)
                view.adapter.notifyItemChanged(it)
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // A row with a TypeStringComponent is a dialog button. With no dialogItem the click is
        // ignored.
        item.getOrNull<TypeStringComponent>()?.let { button ->
            dialogItem?.let { onDialogButton(it, button.type) }
            return
        }
        val id = item.getOrNull<IdComponent>()?.id ?: return
        val category = interactor.getCategory(id) ?: return
        // "argument_item_click" marks a row tap; any other argument, null included, is the
        // download button.
        if (argument == "argument_item_click") {
            if (category.html != null) router.startInteractiveCatalogScreen(id) else router.startMaterialsListScreen(id)
        } else {
            onDownloadClick(category)
        }
    }

    private fun onDownloadClick(category: InfoCategory) {
        val downloadable = category.downloadable ?: return
        // Recorded before any dialog opens, so that its buttons act on this category. Status
        // "none" starts the download without a dialog.
        dialogItem = category
        when (interactor.getStatus(downloadable)) {
            "none" -> startDownload(category)
            "download" -> view.showOnDownloadedClickDialog(category.title, downloadable)
            "downloading" -> view.showMaterialInDownloadingDialog(category.title)
            "paused" -> view.showOnPauseClickDialog(category.title, downloadable)
            "in_queue" -> view.showDownloadableInQueueDialog(category.title)
            "need_update" -> view.showOnUpdateClickDialog()
            "error_no_space" -> view.showNoFreeSpaceDialog()
            else -> view.showProblemsWithDownloadDialog()
        }
    }

    private fun startDownload(category: InfoCategory) {
        val downloadable = category.downloadable ?: return
        // The same checks guard a first download, continue, update and retry.
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        if (!interactor.hasFreeSpace(downloadable.size)) {
            view.showNoFreeSpaceError()
            return
        }
        // Read before download(), so it reflects downloads already running, which decides the
        // queued toast.
        val queued = interactor.isDownloading()
        interactor.download(getModuleConfiguration().id, category)
        refresh(downloadable)
        if (queued) view.showAddedToDownloadsQueueToast() else view.showAddedToDownloadsToast()
    }

    private fun onDialogButton(category: InfoCategory, button: String) {
        val downloadable = category.downloadable ?: return
        // A button that is not listed does nothing except the refresh below.
        when (button) {
            MaterialDownloadDialogProvider.BTN_PAUSE -> interactor.pause(downloadable)
            MaterialDownloadDialogProvider.BTN_CONTINUE,
            MaterialDownloadDialogProvider.BTN_UPDATE,
            MaterialDownloadDialogProvider.BTN_TRY_AGAIN -> startDownload(category)
            MaterialDownloadDialogProvider.BTN_DELETE -> {
                interactor.remove(downloadable)
                view.showDownloadDeletedToast()
            }
            MaterialDownloadDialogProvider.BTN_TO_STORAGE -> router.navigate(BaseRouter.toDeviceStorage())
            MaterialDownloadDialogProvider.BTN_SUPPORT -> router.startSupportScreen()
        }
        // Every button ends with a redraw, so the row shows the paused, removed or restarted
        // state.
        refresh(downloadable)
    }

    fun onSearchClick() {
        router.navigate(InfoAndroidRouter.toSearchScreen())
    }

    override fun destroy() {
        // Unregistered first, so no further events reach refresh; cancelling the scope then drops
        // pending row updates.
        interactor.unregisterProgressListener(progressListener)
        scope.cancel()
        super.destroy()
    }
}
