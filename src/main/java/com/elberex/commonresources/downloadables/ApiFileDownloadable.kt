/*
 * Wraps one ApiFile as a Downloadable, passing its url and size straight through. The file has no
 * inner parts and counts toward size totals.
 */
package com.elberex.commonresources.downloadables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * One server file as a download; it is known by its url.
 */
class ApiFileDownloadable(private val file: ApiFile) : Downloadable, Serializable {

    /**
     * The id is the url's hash, so two files with the same url share an id, and every file without
     * a url shares one id.
     */
    override val id: Int
        get() = file.url.orEmpty().hashCode()

    /**
     * The type is this class's full name.
     */
    override val type: String
        get() = this::class.java.name

    override val size: Long
        get() = file.size

    override val url: String?
        get() = file.url

    override val innerContent: List<Downloadable>
        get() = emptyList()

    override fun neededForSizeCalculation(): Boolean = true
}
