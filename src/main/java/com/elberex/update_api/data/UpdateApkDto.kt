package com.elberex.update_api.data

import com.elberex.common_api.data.network.ImageDto

/**
 * The newest build for this app: its version, link and size, and what is new in it.
 */
class UpdateApkDto(
    val version: String?,
    val url: String?,
    val filesize: Long?,
    val description: String?,
    val image: ImageDto?
)
