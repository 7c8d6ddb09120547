package com.elberex.core.data.beans

import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable

/**
 * A request to download one material: which entity, shown under which name, module and image,
 * its files and their total size (0 when not known).
 */
class ItemDownload(
    val key: EntityKey,
    val name: String,
    val moduleId: Int,
    val image: Image?,
    val downloadable: Downloadable,
    val size: Long
)
