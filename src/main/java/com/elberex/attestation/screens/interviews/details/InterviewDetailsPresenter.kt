/*
 * Loads a survey's details with runCoroutine, syncing once when the survey is not stored, and
 * fills the view from the result. The loaded Details and the favorite flag are kept for the click
 * handlers; every handler but the download one returns early until data has arrived. Download
 * state is handed to a DownloadButtonState, which drives the view through an adapter and is
 * refreshed by download events heard between showed and hided.
 */
package com.elberex.attestation.screens.interviews.details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.details.DownloadButtonState
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.repository.runCoroutine
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import javax.inject.Inject

/**
 * A survey's details: name, level, questions; taking it (once), favorites and the download of
 * its pictures.
 */
class InterviewDetailsPresenter @Inject constructor() :
    BaseDetailsPresenter<AttestationAndroidRouter, InterviewDetailsAndroidView, InterviewDetailsInteractor, InterviewDetailsArguments>(),
    OnComponentClickListener, ProgressListener {

    /**
     * Set by show; null until the first successful load, which turns the click handlers into
     * no-ops.
     */
    private var details: InterviewDetailsInteractor.Details? = null

    private var isFavorite = false

    /**
     * Built on first use rather than at construction, so interactor and view are read only when
     * show or a download event first touches it.
     */
    private val downloads by lazy { DownloadButtonState(interactor, DownloadViewAdapter(view)) }

    override fun loadData(): Boolean = true

    override fun receiveData() = reloadData()

    override fun reloadData() {
        // A survey missing from storage gets one sync and a second lookup; if that also yields
        // null, or any step throws, the screen goes to its invalid-data state.
        runCoroutine<InterviewDetailsInteractor.Details?> {
            execute {
                interactor.getDetails(arguments.id) ?: run {
                    interactor.sync()
                    interactor.getDetails(arguments.id)
                }
            }
            onSuccess { details, _ -> if (details != null) show(details) else onDataInvalid() }
            onError { onDataInvalid() }
        }
    }

    private fun show(details: InterviewDetailsInteractor.Details) {
        this.details = details
        val interview = details.interview
        onReceiveSuccess()
        view.setName(interview.name)
        view.setLevelName(details.levelName)
        view.setDescription(interview.description)
        view.setQuestionCount(details.questionCount)
        if (details.isCompleted) view.showAsCompleted() else view.showAsAvailable()
        // Reread from storage on every load and kept for onFavoriteClick to flip.
        isFavorite = interactor.isFavorite(interview.id)
        if (isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
        downloads.set(interview.downloadable, interview.name)
    }

    override fun showed() {
        super.showed()
        // Download events are listened for only while the screen is shown; each register here
        // pairs with the unregister in hided.
        interactor.registerDownloadListener(this)
    }

    override fun hided() {
        super.hided()
        interactor.unregisterDownloadListener(this)
    }

    fun onStartInterviewClick() {
        val interview = details?.interview ?: return
        // While a video conference is running the survey is not started and a warning is shown
        // instead.
        if (interactor.isVideoConferenceRunning) view.showVideoConferenceRunningWarning()
        else router.startInterviewProcessScreen(interview.id)
    }

    fun onFavoriteClick() {
        val interview = details?.interview ?: return
        // The flag is flipped first, then stored, then the message and icon follow the new value.
        isFavorite = !isFavorite
        interactor.setFavorite(interview, isFavorite)
        if (isFavorite) {
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
        } else {
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }
    }

    fun onDownloadContentClick() {
        // The content alert appears only when the download status is "none"; downloads.onClick
        // still runs after it either way.
        if (downloads.downloadable != null && interactor.getDownloadStatus(downloads.downloadable) == "none") {
            view.showAlertHasContent()
        }
        downloads.onClick()
    }

    /**
     * Picks made in the download dialogs go back to the same DownloadButtonState.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) = downloads.onDialogClick(item)

    /**
     * The listener hears about every downloadable; refreshIfMine keeps only events for this
     * survey's one and redraws the button state.
     */
    override fun onStart(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onStop(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onQueued(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onComplete(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onRemove(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onError(downloadable: Downloadable?, throwable: Throwable?) = refreshIfMine(downloadable)
    /**
     * Progress updates only the figure, without a full refresh.
     */
    override fun onProgress(downloadable: Downloadable?, progress: Int) {
        if (downloads.isMine(downloadable)) downloads.onProgress(progress)
    }

    private fun refreshIfMine(downloadable: Downloadable?) {
        if (downloads.isMine(downloadable)) downloads.refresh()
    }

    /**
     * Forwards each DownloadView call unchanged to the view method of the same name, so
     * DownloadButtonState can drive this screen.
     */
    private class DownloadViewAdapter(private val view: InterviewDetailsAndroidView) : DownloadButtonState.DownloadView {
        override fun setDownloadContentInProgressState() = view.setDownloadContentInProgressState()
        override fun setDownloadContentInQueueState() = view.setDownloadContentInQueueState()
        override fun setDownloadContentProgress(progress: Int, size: Long) = view.setDownloadContentProgress(progress, size)
        override fun setDownloadContentErrorNetworkState() = view.setDownloadContentErrorNetworkState()
        override fun setDownloadContentErrorNoSpaceState() = view.setDownloadContentErrorNoSpaceState()
        override fun setDownloadContentNeedUpdateState() = view.setDownloadContentNeedUpdateState()
        override fun setDownloadContentPausedState() = view.setDownloadContentPausedState()
        override fun setDownloadContentDownloadedState() = view.setDownloadContentDownloadedState()
        override fun setDownloadContentDownloadState() = view.setDownloadContentDownloadState()
        override fun showDownloadContentButton() = view.showDownloadContentButton()
        override fun hideDownloadContentButton() = view.hideDownloadContentButton()
        override fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable) = view.showOnPauseClickDialog(materialTitle, downloadable)
        override fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) = view.showOnDownloadedClickDialog(title, downloadable)
        override fun showDownloadableInQueueDialog(materialTitle: String) = view.showDownloadableInQueueDialog(materialTitle)
        override fun showOnUpdateClickDialog() = view.showOnUpdateClickDialog()
        override fun showProblemsWithDownloadDialog() = view.showProblemsWithDownloadDialog()
        override fun showMaterialInDownloadingDialog(materialTitle: String) = view.showMaterialInDownloadingDialog(materialTitle)
        override fun showAddedToDownloadsToast() = view.showAddedToDownloadsToast()
        override fun showDownloadDeletedToast() = view.showDownloadDeletedToast()
        override fun showConnectionError() = view.showConnectionError()
    }
}
