package com.elberex.events.screens.pdf

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.screens.share_screen.service.ShareContextInteractorService
import com.elberex.events.services.EventsContextInteractorService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

/**
 * Downloads an event's PDF into the app's files, removes it again and saves it to the public
 * Downloads folder.
 */
class PdfInteractor @Inject constructor(
    private val fileService: EventsContextInteractorService,
    private val shareService: ShareContextInteractorService
) : Interactor() {

    /** The local path of the downloaded file. */
    fun loadPdfFile(file: ApiFile): Single<String> = fileService.loadFile(file)

    fun deletePdfFile(url: String) = fileService.removeFile(url)

    fun saveToDirectory(url: String, title: String?, callback: (Boolean) -> Unit) =
        shareService.saveToDirectory(url, title, callback)
}
