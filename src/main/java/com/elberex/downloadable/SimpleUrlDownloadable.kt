package com.elberex.downloadable

import java.io.Serializable

/**
 * A single file known only by its url (and, when known, its size); it is matched by its url.
 */
class SimpleUrlDownloadable(
    override val url: String?,
    override val size: Long = 0
) : Downloadable, Serializable {

    override val id: Int
        get() = url.orEmpty().hashCode()

    override val type: String
        get() = this::class.java.name

    override val innerContent: List<Downloadable>
        get() = emptyList()

    override fun neededForSizeCalculation(): Boolean = true
}
