package com.elberex.core.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.providers.FileDownloadStateProvider
import java.io.File
import javax.inject.Inject

/**
 * Deletes the local copy of a file the app's file downloader saved for the given url; true when a
 * file was there and is gone.
 */
class RemoveFileUseCase @Inject constructor(
    private val fileDownloadStateProvider: FileDownloadStateProvider
) : UseCase<String, Boolean>() {

    override suspend fun execute(args: String): Boolean {
        val file = File(fileDownloadStateProvider.getLocalFile(args))
        return file.exists() && file.delete()
    }
}
