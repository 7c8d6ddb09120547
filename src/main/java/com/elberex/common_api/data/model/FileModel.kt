package com.elberex.common_api.data.model

import com.elberex.common_api.data.network.FileDto
import java.io.Serializable

/**
 * A file of the app's models: its address (or local path) and size in bytes.
 */
data class FileModel(
    val url: String,
    val size: Long = 0
) : Serializable {

    constructor(dto: FileDto?) : this(dto?.url.orEmpty(), dto?.size ?: 0)
}
