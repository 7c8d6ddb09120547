/*
 * ImagePresenter calls getFile only for paths that are not local files; the url travels in an
 * ApiFile whose size is given as 0.
 */
package com.elberex.info.screens.images

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.screens.pdf.FileContextInteractor
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

/**
 * Gets an image file: from storage when saved, else downloaded.
 */
class ImageInteractor @Inject constructor(
    private val fileContextInteractor: FileContextInteractor
) : Interactor() {
    fun getFile(url: String): Single<File> = fileContextInteractor.getFileFromStorageOrDownload(ApiFile(url, 0))
}
