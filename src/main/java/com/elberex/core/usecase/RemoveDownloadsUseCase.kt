/*
 * Hands each given download to the download manager for removal, with its entity id, entity type
 * and downloadable.
 */
package com.elberex.core.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.beans.Download
import com.elberex.core.services.DownloadManager
import javax.inject.Inject

/** Deletes the files of the given downloads (their records are marked deleted). */
class RemoveDownloadsUseCase @Inject constructor(
    private val downloadManager: DownloadManager
) : UseCase<List<Download>, Unit>() {

    override suspend fun execute(args: List<Download>) {
        // A download with no downloadable is skipped without notice; an empty list does nothing.
        args.forEach { download ->
            download.downloadable?.let { downloadManager.remove(download.entityId, download.entityType, it) }
        }
    }

    suspend fun remove(downloads: List<Download>) = execute(downloads)
}
