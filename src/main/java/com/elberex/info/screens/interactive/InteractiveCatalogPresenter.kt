/*
 * viewCreated takes the category from storage or reloads it, and either way hands it to show,
 * which picks the site file and opens, downloads or reports it. The category kept by show is what
 * onHtmlLoaded and onFavoriteClick act on, so both do nothing before it. Downloads are Rx chains
 * observed on the main scheduler; views and favorites go through a main scope cancelled in
 * destroy.
 */
package com.elberex.info.screens.interactive

import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.Scheduler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.zip.ZipException
import javax.inject.Inject

/**
 * An interactive catalog: its site is opened from the device, or downloaded and unpacked first (a
 * category without one gives way to its materials);
 * opening it records the view and clears its new mark; the toolbar toggles the favorite.
 */
class InteractiveCatalogPresenter @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    @MainThread private val mainThreadScheduler: Scheduler
) : Presenter<InfoAndroidRouter, InteractiveCatalogAndroidView, InteractiveCatalogInteractor, InteractiveCatalogArguments>() {

    private val scope = MainScope()
    private var category: InfoCategory? = null

    override fun viewCreated() {
        val id = arguments.id
        // With no stored copy the category is reloaded; a failed reload shows only the download
        // error toast.
        val local = interactor.getInteractive(id)
        if (local != null) {
            show(local)
        } else {
            scope.launch {
                interactor.reloadInteractive(id, object : EmitListener<InfoCategory> {
                    override fun onSuccess(items: InfoCategory, source: Source) = show(items)
                    override fun onError(error: Throwable) {
                        view.showDownloadErrorToast()
                    }
                })
            }
        }
    }

    private fun show(category: InfoCategory) {
        this.category = category
        view.setTitle(category.title)
        if (category.isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
        // The variant suits the device: a tablet prefers desktop, then mobile, and a phone prefers
        // mobile, then desktop. A phone whose catalog has only a desktop file gets the desktop
        // file.
        val file = category.html?.let { if (isTablet) it.desktop ?: it.mobile else it.mobile ?: it.desktop }
        val url = file?.url
        if (url.isNullOrEmpty()) {
            // A category without a catalog: its materials take this screen's place once this screen is in.
            if (category.html == null) scope.launch { router.replaceMaterialsScreen(category.id) } else view.showDownloadErrorToast()
            return
        }
        // When the interactor finds this url and size on the device, the site opens directly,
        // before the online and space checks.
        interactor.isDownloaded(url, file.size)?.let {
            view.setHtmlFile(it)
            return
        }
        // The checks run in order: offline, then free space. Only after both pass does the
        // progress start.
        if (!interactor.isOnline()) {
            view.showNeedDownloadDialog()
            return
        }
        if (!interactor.hasFreeSpace(file.size)) {
            view.showNoFreeSpaceToast()
            return
        }
        // On success the progress is not faded here; onHtmlLoaded does it once the view reports
        // the site loaded.
        view.fadeInProgress()
        addDisposable(
            interactor.fileLoadTask(url, file.size)
                .observeOn(mainThreadScheduler)
                .subscribe({ folder ->
                    view.setHtmlFile(folder)
                }, { error ->
                    view.fadeOutProgress()
                    // A zip failure, or an error whose message mentions index.html, is reported as
                    // an unpacking problem; anything else is reported as a download failure.
                    if (error is ZipException || error.message?.contains("index.html") == true) view.showUnzipErrorToast()
                    else view.showDownloadErrorToast()
                })
        )
    }

    /** The site is shown: the catalog counts as viewed. */
    fun onHtmlLoaded() {
        view.fadeOutProgress()
        // Before show has run there is no category, and nothing is counted.
        val id = category?.id ?: return
        scope.launch { interactor.updateViews(getModuleConfiguration().id, id) }
    }

    fun onFavoriteClick() {
        val category = category ?: return
        val isFavorite = !category.isFavorite
        // The in-memory flag flips at once, so a second tap reads the new value and flips it back.
        // The view changes only after storage is updated.
        category.isFavorite = isFavorite
        scope.launch {
            interactor.updateIsFavorite(category.id, isFavorite)
            if (isFavorite) {
                view.setIsFavoriteActive()
                view.showFavoriteAddedMessage()
            } else {
                view.setIsFavoriteInactive()
                view.showFavoriteRemovedMessage()
            }
        }
    }

    override fun destroy() {
        // Cancelling drops favorite and view updates that have not finished yet.
        scope.cancel()
        super.destroy()
    }
}
