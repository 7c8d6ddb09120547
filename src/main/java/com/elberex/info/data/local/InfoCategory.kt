package com.elberex.info.data.local

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.data.beans.Download
import com.elberex.downloadable.Downloadable
import com.elberex.info.data.downloadable.InfoDownloadable

/**
 * An info category as kept on the device: a plain catalog of subcategories with materials, or an
 * interactive HTML catalog ([html]) that is downloaded and opened as a local site.
 */
class InfoCategory(
    val id: Int,
    val title: String,
    val image: Image? = null,
    val html: InfoHtml? = null,
    val order: Int = 0,
    val parentId: Int? = null,
    var newMaterialsCount: Int = 0,
    var subcategories: List<InfoSubCategory> = emptyList(),
    var statistic: InfoCategoryStatistic? = null,
    var isFavorite: Boolean = false,
    var download: Download? = null,
    val updatedAt: Long = 0L
) {

    /** The catalog's archive (the mobile one, else the desktop one); null for a plain category. */
    val file: ApiFile?
        get() = html?.let { it.mobile ?: it.desktop }

    /** What is saved for offline use: the catalog's archive under type "info". */
    val downloadable: Downloadable?
        get() = file?.let { InfoDownloadable(id, id, listOf(ApiFileDownloadable(it)), true, "info") }
}

/** The archives of an interactive catalog, one for tablets ([desktop]) and one for phones. */
class InfoHtml(
    val desktop: ApiFile? = null,
    val mobile: ApiFile? = null
)
