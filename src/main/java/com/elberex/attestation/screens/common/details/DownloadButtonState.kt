/*
 * Keeps a details screen's download button in step with the download manager. set stores the
 * material and title, then shows or hides the button. refresh maps the current status to a view
 * state, and onProgress redraws the bar. onClick opens a dialog by status or starts a download,
 * and onDialogClick carries out the chosen dialog button. Every entry point returns early while no
 * downloadable is set, so calls before set, or after set(null), do nothing.
 */
package com.elberex.attestation.screens.common.details

import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.services.DownloadManager
import com.elberex.downloadable.Downloadable

/**
 * The download button of a details screen and the choices of its dialogs, shared by the test's
 * and the survey's details: a tap on the button acts by the download's state, a dialog's button
 * by its type.
 */
class DownloadButtonState(
    private val interactor: AttestationDetailsInteractor,
    private val view: DownloadView
) {

    /** What a details view that offers a download shows. */
    interface DownloadView {
        fun setDownloadContentInProgressState()
        fun setDownloadContentInQueueState()
        fun setDownloadContentProgress(progress: Int, size: Long)
        fun setDownloadContentErrorNetworkState()
        fun setDownloadContentErrorNoSpaceState()
        fun setDownloadContentNeedUpdateState()
        fun setDownloadContentPausedState()
        fun setDownloadContentDownloadedState()
        fun setDownloadContentDownloadState()
        fun showDownloadContentButton()
        fun hideDownloadContentButton()
        fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable)
        fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable)
        fun showDownloadableInQueueDialog(materialTitle: String)
        fun showOnUpdateClickDialog()
        fun showProblemsWithDownloadDialog()
        fun showMaterialInDownloadingDialog(materialTitle: String)
        fun showAddedToDownloadsToast()
        fun showDownloadDeletedToast()
        fun showConnectionError()
    }

    /**
     * Readable from outside, but only set changes it, so the downloadable and title always change
     * together.
     */
    var downloadable: Downloadable? = null
        private set

    private var title: String = ""

    /**
     * A non-null downloadable shows the button and refreshes it at once, so the button starts in
     * this material's current download state.
     */
    fun set(downloadable: Downloadable?, title: String) {
        this.downloadable = downloadable
        this.title = title
        if (downloadable == null) view.hideDownloadContentButton() else {
            view.showDownloadContentButton()
            refresh()
        }
    }

    /**
     * Matches by id and type rather than by reference, so another object for the same material
     * counts as this one. A null on either side, or the same id with a different type, gives
     * false.
     */
    fun isMine(other: Downloadable?): Boolean =
        other != null && downloadable?.let { it.id == other.id && it.type == other.type } == true

    fun refresh() {
        val downloadable = downloadable ?: return
        // The status is compared against DownloadManager's constants and the interactor's strings.
        // Any other value shows the plain download state.
        when (interactor.getDownloadStatus(downloadable)) {
            DownloadManager.STATUS_DOWNLOADED -> view.setDownloadContentDownloadedState()
            AttestationDetailsInteractor.STATUS_DOWNLOADING ->
                view.setDownloadContentProgress(interactor.getDownloadProgress(downloadable), downloadable.size)
            AttestationDetailsInteractor.STATUS_PAUSED -> view.setDownloadContentPausedState()
            AttestationDetailsInteractor.STATUS_IN_QUEUE -> view.setDownloadContentInQueueState()
            AttestationDetailsInteractor.STATUS_NEED_UPDATE -> view.setDownloadContentNeedUpdateState()
            DownloadManager.STATUS_ERROR_NETWORK -> view.setDownloadContentErrorNetworkState()
            DownloadManager.STATUS_ERROR_NO_SPACE -> view.setDownloadContentErrorNoSpaceState()
            else -> view.setDownloadContentDownloadState()
        }
    }

    /**
     * Pairs the reported progress with the downloadable's size, as refresh does for a running
     * download.
     */
    fun onProgress(progress: Int) {
        val downloadable = downloadable ?: return
        view.setDownloadContentProgress(progress, downloadable.size)
    }

    /** A tap on the download button. */
    fun onClick() {
        val downloadable = downloadable ?: return
        // A downloaded, running, paused, queued or outdated material opens its own dialog, and
        // both error statuses share one dialog. Only the remaining statuses start a download
        // straight away.
        when (interactor.getDownloadStatus(downloadable)) {
            DownloadManager.STATUS_DOWNLOADED -> view.showOnDownloadedClickDialog(title, downloadable)
            AttestationDetailsInteractor.STATUS_DOWNLOADING -> view.showMaterialInDownloadingDialog(title)
            AttestationDetailsInteractor.STATUS_PAUSED -> view.showOnPauseClickDialog(title, downloadable)
            AttestationDetailsInteractor.STATUS_IN_QUEUE -> view.showDownloadableInQueueDialog(title)
            AttestationDetailsInteractor.STATUS_NEED_UPDATE -> view.showOnUpdateClickDialog()
            DownloadManager.STATUS_ERROR_NETWORK, DownloadManager.STATUS_ERROR_NO_SPACE ->
                view.showProblemsWithDownloadDialog()
            else -> start()
        }
    }

    private fun start() {
        val downloadable = downloadable ?: return
        // When offline, only the error is shown and the button keeps its state. When online, the
        // queued state is set at once instead of waiting for the next refresh.
        if (!interactor.isOnline) {
            view.showConnectionError()
            return
        }
        interactor.download(downloadable)
        view.setDownloadContentInQueueState()
        view.showAddedToDownloadsToast()
    }

    /** A button of one of the download dialogs. */
    fun onDialogClick(item: ComponentData) {
        val downloadable = downloadable ?: return
        // The button's kind is read from the TypeStringComponent in its data. An item without one,
        // or with any other type, does nothing.
        when ((item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type) {
            MaterialDownloadDialogProvider.BTN_DELETE -> {
                interactor.removeDownload(downloadable)
                view.setDownloadContentDownloadState()
                view.showDownloadDeletedToast()
            }
            MaterialDownloadDialogProvider.BTN_PAUSE -> {
                interactor.pauseDownload(downloadable)
                view.setDownloadContentPausedState()
            }
            // Continue, update, try again and download-first all go through start, so each one
            // checks the network just as a first tap does.
            MaterialDownloadDialogProvider.BTN_CONTINUE, MaterialDownloadDialogProvider.BTN_UPDATE,
            MaterialDownloadDialogProvider.BTN_TRY_AGAIN, MaterialDownloadDialogProvider.BTN_DOWNLOAD_FIRST -> start()
        }
    }
}
