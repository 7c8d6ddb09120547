package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.screens.pdf.FileContextInteractor
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.learningprograms.data.model.LongReadPageModel
import java.io.File

/**
 * The text of a long read page: from the copy downloaded for offline use when there is one, else
 * downloaded now. Pictures of an HTML page that are stored on the device are shown from there.
 */
class GetLongReadContentUseCase(
    private val fileDownloadStateProvider: FileDownloadStateProvider,
    private val fileContextInteractor: FileContextInteractor,
    private val webViewAssetLoaderProvider: WebViewAssetLoaderProvider
) : UseCase<LongReadPageModel, LongReadPageModel>() {

    override suspend fun execute(args: LongReadPageModel): LongReadPageModel {
        if (args.file.url.isEmpty()) return args
        val local = File(fileDownloadStateProvider.getLocalFile(args.file.url))
        val file = if (local.isFile) local
        else fileContextInteractor.getFileFromStorageOrDownload(ApiFile(args.file.url, args.file.size)).blockingGet()
        var content = file.readText()
        if (args.format == LongReadPageModel.Type.Html) {
            args.images.forEach { image ->
                val stored = File(fileDownloadStateProvider.getLocalFile(image.url))
                if (stored.isFile) content = content.replace(image.url, webViewAssetLoaderProvider.getLocalUrl(stored.path))
            }
        }
        return args.copy(content = content)
    }
}
