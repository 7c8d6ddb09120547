package com.elberex.core.screens.pdf

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.screens.share_screen.service.ShareContextInteractorService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

/**
 * Fetches the PDF into the app's files (or takes the copy already there), removes it again and
 * saves it to the public Downloads folder.
 */
class PdfInteractor @Inject constructor(
    private val fileContextInteractor: FileContextInteractor,
    private val shareService: ShareContextInteractorService
) : Interactor() {

    fun getFile(url: String): File =
        File(fileContextInteractor.context.filesDir, url.substring(url.lastIndexOf("/") + 1))

    fun getPdfFile(file: ApiFile): Single<File> = fileContextInteractor.getFileFromStorageOrDownload(file)

    fun deleteFile(url: String) = fileContextInteractor.deleteFile(url)

    fun saveToDirectory(url: String, title: String?, callback: (Boolean) -> Unit) =
        shareService.saveToDirectory(url, title, callback)
}
