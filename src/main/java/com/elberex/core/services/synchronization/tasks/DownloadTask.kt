package com.elberex.core.services.synchronization.tasks

import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.download.FileDownloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads one file a module wants in advance; true when it is on disk afterwards.
 */
class DownloadTask(
    private val downloadable: Downloadable,
    private val fileDownloader: FileDownloader
) : Task<Boolean> {
    override suspend fun run(): Boolean = withContext(Dispatchers.IO) {
        fileDownloader.download(downloadable)
    }
}
