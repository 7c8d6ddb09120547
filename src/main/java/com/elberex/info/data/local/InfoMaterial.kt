package com.elberex.info.data.local

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.data.beans.Download
import com.elberex.downloadable.Downloadable
import com.elberex.info.data.downloadable.InfoDownloadable

/**
 * A material of a subcategory: a file (document, PDF, video, image), a text, or a link
 * ([isLink], opened with the integration token when [useIntegrationToken]).
 */
class InfoMaterial(
    val id: Int,
    val categoryId: Int,
    val subcategoryId: Int,
    val name: String,
    val order: Int = 0,
    val image: Image? = null,
    val description: String? = null,
    val text: String? = null,
    val file: ApiFile? = null,
    val isLink: Boolean = false,
    val url: String? = null,
    val useIntegrationToken: Boolean = false,
    val isPdfShareEnabled: Boolean = true,
    var statistic: InfoMaterialStatistic? = null,
    var isFavorite: Boolean = false,
    var download: Download? = null,
    val updatedAt: Long = 0L
) {
    val isNew: Boolean
        get() = statistic?.isNew == true

    /** The file's size, 0 without a file. */
    val size: Long
        get() = file?.size ?: 0L

    /** The material's file (and image) saved for offline use under type "info_material". */
    val downloadable: Downloadable?
        get() = file?.takeIf { !isLink && !it.url.isNullOrEmpty() }?.let {
            InfoDownloadable(categoryId, id, listOfNotNull(image?.takeIf { img -> img.hasAnySize() }, ApiFileDownloadable(it)), false, "info_material")
        }
}
