package com.elberex.common_api.data.network

import com.google.gson.annotations.SerializedName

/**
 * A file in a server answer: its address and size in bytes.
 */
class FileDto(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("size")
    val size: Long? = null
)
