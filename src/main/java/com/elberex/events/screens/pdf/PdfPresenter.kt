/*
 * Coordinates the PDF screen: on creation it decides whether sharing is allowed, asks the
 * interactor to fetch the PDF and passes the resulting local path to the view. Progress stays
 * visible from subscription until the file arrives, and again from showPdf until the viewer
 * reports it has loaded. Share and download read the file url from the arguments. Any fetch or
 * render error sends the user back to the previous screen.
 */
package com.elberex.events.screens.pdf

import com.elberex.core.providers.SharePdfProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.events.EventsRouter
import com.elberex.events.services.EventsAnalyticService
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class PdfPresenter @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val sharePdfProvider: SharePdfProvider,
    private val analyticService: EventsAnalyticService,
    private val authStorage: AuthStorage
) : Presenter<EventsRouter, PdfAndroidView, PdfInteractor, PdfArguments>(), CoroutineScope {

    private var allowPdfShare: Boolean = false

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    override fun viewCreated() {
        // A per-item setting takes priority; the global configuration decides only when the
        // settings or their flag are null.
        allowPdfShare = arguments.settings?.allowPdfSharing ?: configurationManager.configuration.isAllowPdfShare

        addDisposable(
            interactor.loadPdfFile(arguments.pdf)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe({ path ->
                    onMenuPrepare()
                    // onMenuPrepare runs first so that the menu matches allowPdfShare once the
                    // file is available.
                    view.showPdf(path)
                }, { error -> onPdfError(error) })
        )
    }

    fun onLoad() {
        view.fadeOutProgress()
    }

    /**
     * Reached both from fetch failures in viewCreated and from render failures in the PDFView. An
     * OutOfMemoryError gets a dialog and anything else gets a toast, and in both cases the screen
     * is closed.
     */
    fun onPdfError(error: Throwable?) {
        error?.printStackTrace()
        if(error is OutOfMemoryError)
            view.showOutOfMemoryError()
        else
            view.showErrorToast()
        router.back()
    }

    fun onBackPressed() {
        interactor.deletePdfFile(arguments.pdf.url ?: "")
    }

    fun onMenuPrepare() {
        if (allowPdfShare)
            view.showShareMenuItem()
        else
            view.hideShareMenuItem()
    }

    fun onShareClick() {
        // When the url is null nothing happens, not even the analytics event.
        arguments.pdf.url?.let {
            analyticService.sendMaterialPdfShareEvent()
            sharePdfProvider.sharePdf(arguments.pdf.name, it)
        }
    }

    fun onDownloadClick() {
        view.fadeInProgress()
        // The callback hides progress, then shows a snackbar on success or the error toast on
        // failure.
        interactor.saveToDirectory(arguments.pdf.url ?: "", arguments.pdf.fileName) { result ->
            view.fadeOutProgress()
            if (result) {
                view.showSaveToDirectorySuccessNotification()
            } else {
                view.showErrorToast()
            }
        }
    }
}
