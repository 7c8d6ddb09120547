/*
 * Searches the materials held by the data repository, paged by a PagedSource that starts at page
 * 1. Each page reruns the full filter and sort and then takes its slice. Results are mapped to
 * InfoSearchModel, with their download state read from the download manager. receiveMaterial makes
 * sure a material is loaded, fetching it when it is missing, and records its download entry.
 */
package com.elberex.info.data.repository

import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.beans.ItemDownload
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.DownloadManager
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.models.InfoSearchModel
import com.elberex.info.services.repo.InfoRepository as InfoDataRepository
import kotlinx.coroutines.flow.Flow

/**
 * The info search: materials kept on the device whose name or description holds the query, in a
 * category or in all, [PAGE_SIZE] a page.
 */
class InfoRepository(
    private val repository: InfoDataRepository,
    private val downloadManager: DownloadManager
) {

    /** The pages of the search; null for an empty query. */
    fun search(moduleId: Int, categoryId: Int?, query: String): Flow<PagedSource.ResultPage<Int, InfoSearchModel>>? {
        // A query of only whitespace counts as empty and gives no flow.
        val text = query.trim()
        if (text.isEmpty()) return null
        return PagedSource(1) { page ->
            val found = repository.getMaterials(categoryId).filter {
                it.name.contains(text, ignoreCase = true) || it.description?.contains(text, ignoreCase = true) == true
            }.sortedBy { it.name.lowercase() }
            // Example with 45 matches: page 2 drops 20 and takes items 21–40, then the next page
            // is 3 because 40 < 45 and the previous page is 1; on page 3 there are 5 items and no
            // next page.
            val items = found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { toModel(it) }
            PagedSource.Page(items, (page + 1).takeIf { page * PAGE_SIZE < found.size }, (page - 1).takeIf { it >= 1 })
        }.getFlow()
    }

    private fun toModel(material: InfoMaterial): InfoSearchModel {
        val downloadable = material.downloadable
        // When a material has no downloadable (a link, or a file without a url), its status is
        // "none" and its progress and size are 0; links also get no attachment.
        return InfoSearchModel(
            id = material.id,
            categoryId = material.categoryId,
            title = material.name,
            description = material.description,
            image = material.image,
            attachment = material.file?.takeIf { !material.isLink },
            isFavorite = material.isFavorite,
            downloadStatus = downloadable?.let { downloadManager.getStatus(it) } ?: "none",
            downloadProgress = downloadable?.let { downloadManager.getActualProgress(it) } ?: 0,
            downloadSize = downloadable?.size ?: 0L
        )
    }

    /** Makes sure the material is known to the downloads, with its current files. */
    suspend fun receiveMaterial(id: Int) {
        // Local data is tried first and fetched only when missing; if the material is still
        // absent, the method returns without recording anything.
        val material = repository.getMaterial(id) ?: run {
            repository.fetchMaterials(listOf(id))
            repository.getMaterial(id)
        } ?: return
        val downloadable = material.downloadable ?: return
        downloadManager.record(
            Download(ItemDownload(EntityKey(downloadable.type, id), material.name, 0, material.image, downloadable, downloadable.size)).apply {
                // An earlier download record under the same key passes on its moduleId; the lookup
                // runs before record replaces anything.
                downloadManager.getDownload(EntityKey(downloadable.type, id))?.let { moduleId = it.moduleId }
            }
        )
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
