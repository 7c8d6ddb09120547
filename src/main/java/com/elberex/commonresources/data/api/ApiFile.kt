package com.elberex.commonresources.data.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A file on the server: its url, its size in bytes (-1 or 0 when unknown) and an optional display
 * name.
 */
data class ApiFile(
    @SerializedName("url")
    val url: String?,
    @SerializedName("size")
    val size: Long,
    @SerializedName("name")
    var name: String? = null
) : Serializable {

    /** The last segment of the url, e.g. "doc.pdf" for "https://host/files/doc.pdf". */
    val fileName: String
        get() = url.orEmpty().substringAfterLast("/")

    fun isEmpty(): Boolean = url.isNullOrEmpty()

    companion object {
        private const val serialVersionUID = 1L

        fun isEmpty(file: ApiFile?): Boolean = file == null || file.isEmpty()
    }
}
