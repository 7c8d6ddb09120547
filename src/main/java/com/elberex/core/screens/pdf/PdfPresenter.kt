/*
 * Controls the PDF screen: it fetches the file named by the arguments' url, shows it, and handles
 * share, save and back actions. viewCreated first settles the share permission and whether the
 * file already existed, then subscribes to the fetch. The progress indicator stays on until the
 * view reports success or failure through pdfLoaded or pdfLoadError. onBackPressed relies on the
 * isDownloaded value captured before the fetch to decide whether to remove the file.
 */
package com.elberex.core.screens.pdf

import android.Manifest

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.getModuleConfiguration
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.providers.SharePdfProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.PdfAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.utils.requestPermissions
import com.elberex.screens.types.base.presenter.Presenter

import io.reactivex.Scheduler

import javax.inject.Inject

class PdfPresenter @Inject constructor(
    @MainThread private val mainThreadScheduler: Scheduler,
    private val configurationManager: ConfigurationManager,
    private val sharePdfProvider: SharePdfProvider,
    private val pdfAnalyticService: PdfAnalyticService
) : Presenter<BaseRouter, PdfAndroidView, PdfInteractor, PdfArguments>() {

    private var allowPdfShare: Boolean = false
    private var isDownloaded: Boolean = false

    override fun viewCreated() {
        // The arguments' sharePdf takes precedence; when it or the arguments are null, the
        // configuration flag is used.
        allowPdfShare = arguments?.sharePdf ?: configurationManager.configuration.isAllowPdfShare
        // Checked before getPdfFile runs, so it tells whether the file was on disk before this
        // screen fetched it.
        isDownloaded = interactor.getFile(arguments.url).exists()

        addDisposable(
            interactor
                .getPdfFile(ApiFile(arguments.url, 0))
                .observeOn(mainThreadScheduler)
                .doOnSubscribe {
                    view.fadeInProgress()
                }
                .doOnError {
                    view.fadeOutProgress()
                }
                .subscribe({
                    onMenuPrepare()
                    view.showPdf(it)
                }, {
                    view.showLoadErrorToast()
                    it.printStackTrace()
                    router.back()
                })
        )
    }

    fun onMenuPrepare() {
        if (allowPdfShare) {
            view.showShareMenuItem()
        } else {
            view.hideShareMenuItem()
        }
    }

    fun onBackPressed() {
        // A file fetched only for this viewing is removed, while one that was already present
        // stays.
        if (!isDownloaded){
            interactor.deleteFile(arguments.url)
        }
    }

    fun pdfLoaded() {
        view.fadeOutProgress()
        arguments.callback?.invoke()
    }

    fun pdfLoadError() {
        view.fadeOutProgress()
        view.showLoadErrorToast()
        router.back()
    }

    fun onShareClick() {
        // Learning-program modules send an extra event before the general share event.
        if (getModuleConfiguration().type == "learning_programs") {
            pdfAnalyticService.sendLJMaterialPdfShareEvent()
        }

        pdfAnalyticService.sendMaterialPdfShareEvent()
        sharePdfProvider.sharePdf(arguments.title, arguments.url)
    }

    fun onDownloadClick() {
        // Progress is shown before the permission request and hidden in the save callback.
        view.fadeInProgress()
        requestPermissions(
                view.activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                onResult = {
                    interactor.saveToDirectory(arguments.url, arguments.title) {
                        // The progress indicator is hidden on both success and failure.
                        view.fadeOutProgress()
                        if (it) {
                            view.showSaveToDirectorySuccessNotification()
                        } else {
                            view.showLoadErrorToast()
                        }
                    }
                }
        )
    }
}
