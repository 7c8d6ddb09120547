/*
 * Reads the download records from the provider and drops those whose status is deleted, so callers
 * see only live downloads.
 */
package com.elberex.core.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.beans.Download
import com.elberex.core.data.db.DownloadsProvider
import javax.inject.Inject

/** The materials the user downloaded (or started downloading) for offline use. */
class GetDownloadsUseCase @Inject constructor(
    private val downloadsProvider: DownloadsProvider
) : UseCase<Unit, List<Download>>() {

    override suspend fun execute(args: Unit): List<Download> =
        downloadsProvider.getDownloadsWithoutNone().filter { it.status != Download.STATUS_DELETED }

    /**
     * Same result as execute, for callers with no argument to pass.
     */
    suspend fun get(): List<Download> = execute(Unit)
}
