/*
 * Loads a test's details with runCoroutine, syncing once when the test is not stored, and sets the
 * view from the test and the user's statistic: attempts, whether it is being checked, and which
 * buttons apply. The loaded Details and favorite flag back the click handlers, which do nothing
 * before data arrives. Starting goes through the video-conference check and then, when the
 * injected strict-mode flag is set, the warning screen. Download state lives in a
 * DownloadButtonState, fed by download events between showed and hided and refreshed on each
 * showing.
 */
package com.elberex.attestation.screens.tests.details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.details.DownloadButtonState
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.screens.certificates.certificate.CertificateArguments
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.repository.runCoroutine
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import javax.inject.Inject

/**
 * A test's details: name, level, questions, time limit and attempts; start (through the
 * strict-mode warning when the app asks for it), the answers of the best attempt, favorites and
 * the download of the pictures.
 */
class TestDetailsPresenter @Inject constructor(
    @TestStrictMode private val strictMode: Boolean
) : BaseDetailsPresenter<AttestationAndroidRouter, TestDetailsAndroidView, TestDetailsInteractor, TestDetailsArguments>(),
    OnComponentClickListener, ProgressListener {

    /**
     * Null until the first successful load; handlers that need the test return early while it is.
     */
    private var details: TestDetailsInteractor.Details? = null

    private var isFavorite = false

    /**
     * Created on first use, so interactor and view are read only when show, showed or an event
     * first needs it.
     */
    private val downloads by lazy { DownloadButtonState(interactor, DownloadViewAdapter(view)) }

    override fun loadData(): Boolean = true

    override fun receiveData() = reloadData()

    override fun reloadData() {
        runCoroutine<TestDetailsInteractor.Details?> {
            execute {
                // One sync and a second lookup for a test missing from storage; a second null or
                // any exception leads to onDataInvalid.
                interactor.getDetails(arguments.id) ?: run {
                    interactor.sync()
                    interactor.getDetails(arguments.id)
                }
            }
            onSuccess { details, _ -> if (details != null) show(details) else onDataInvalid() }
            onError { onDataInvalid() }
        }
    }

    private fun show(details: TestDetailsInteractor.Details) {
        this.details = details
        val test = details.test
        val statistic = details.statistic
        onReceiveSuccess()
        view.setName(test.name)
        view.setLevelName(details.levelName)
        view.setDescription(test.description)
        view.setQuestionCount(test.questions.size)
        // Integer division by 60: a limit of 1800 gives 30, and 90 gives 1.
        view.setTestTime(test.timeLimit / 60)
        // With no statistic the turn counts as 0.
        val turn = statistic?.currentTurn ?: 0
        view.setTurn(turn, test.turnsCount)
        val attempted = statistic != null && statistic.completed > 0
        view.showIsChecking(statistic?.isChecking == true)
        // Start is hidden while checking and once turns run out: with 3 turns allowed, turn 2
        // shows it and turn 3 hides it; a turns count of 0 shows it at any turn.
        if (statistic?.isChecking != true && (turn < test.turnsCount || test.turnsCount == 0)) view.showStartButton() else view.hideStartButton()
        // Details need at least one completed attempt and no check in progress; a missing
        // statistic hides them.
        if (attempted && statistic?.isChecking != true) view.showDetailsButton() else view.hideDetailsButton()
        // Only the first certificate is shown, or none when the list is missing or empty.
        view.setCertificate(statistic?.certificateList?.firstOrNull())
        isFavorite = interactor.isFavorite(test.id)
        showFavorite()
        downloads.set(test.downloadable, test.name)
    }

    private fun showFavorite() {
        if (isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
    }

    override fun showed() {
        super.showed()
        interactor.registerDownloadListener(this)
        // Download events that came while hidden were not heard, so the button state is refreshed
        // on return; before the first load there is nothing to refresh.
        if (details != null) downloads.refresh()
    }

    override fun hided() {
        super.hided()
        interactor.unregisterDownloadListener(this)
    }

    fun onStartTestClick() {
        val test = details?.test ?: return
        when {
            // The conference check comes first, so neither start path opens while one is running.
            interactor.isVideoConferenceRunning -> view.showVideoConferenceRunningWarning()
            strictMode -> router.startTestProcessAlertScreen(test.id)
            else -> router.startTestProcessScreen(test.id)
        }
    }

    fun onDetailsClick() {
        val test = details?.test ?: return
        router.startTestFinalDetailsScreen(test.id, true)
    }

    fun onFavoriteClick() {
        val test = details?.test ?: return
        isFavorite = !isFavorite
        interactor.setFavorite(test, isFavorite)
        // The flag is stored before the message and icon reflect it.
        if (isFavorite) view.showFavoriteAddedMessage() else view.showFavoriteRemovedMessage()
        showFavorite()
    }

    fun onClickCertificate(certificate: CertificateItem) {
        // Falls back to the certificate's own id when no test is loaded.
        router.forward(CertificateScreen::class.java, CertificateArguments(FavoriteBean.TYPE_TEST, details?.test?.id ?: certificate.id))
    }

    fun onDownloadContentClick() {
        // The alert appears only when the loaded test's download status is "none";
        // downloads.onClick runs after it either way.
        if (downloads.downloadable != null && details?.test?.let { interactor.getDownloadStatus(it.downloadable) } == "none") {
            view.showAlertHasContent()
        }
        downloads.onClick()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) = downloads.onDialogClick(item)

    /**
     * Events arrive for every downloadable; only this test's one refreshes the button.
     */
    override fun onStart(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onStop(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onQueued(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onComplete(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onRemove(downloadable: Downloadable?) = refreshIfMine(downloadable)
    override fun onError(downloadable: Downloadable?, throwable: Throwable?) = refreshIfMine(downloadable)
    /**
     * Progress sets just the figure, without a full refresh.
     */
    override fun onProgress(downloadable: Downloadable?, progress: Int) {
        if (downloads.isMine(downloadable)) downloads.onProgress(progress)
    }

    private fun refreshIfMine(downloadable: Downloadable?) {
        if (downloads.isMine(downloadable)) downloads.refresh()
    }

    /**
     * Passes each DownloadView call to the view method of the same name so DownloadButtonState can
     * drive this screen.
     */
    private class DownloadViewAdapter(private val view: TestDetailsAndroidView) : DownloadButtonState.DownloadView {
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
