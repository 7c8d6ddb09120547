/*
 * Wraps an item with its queue order and user-pause flag; each Downloadable member reads the
 * wrapped item on every call, so the entry's id and type, and hence its Key, match the original's.
 */
package com.elberex.downloadable

import java.io.Serializable

/**
 * Queue entry that answers for the wrapped item.
 */
class SimpleQueueDownloadable(
    override val originalDownloadable: Downloadable,
    override val order: Long,
    override var isPausedByUser: Boolean = false
) : QueueDownloadable, Serializable {

    override val id: Int
        get() = originalDownloadable.id

    override val type: String
        get() = originalDownloadable.type

    override val size: Long
        get() = originalDownloadable.size

    override val url: String?
        get() = originalDownloadable.url

    override val innerContent: List<Downloadable>
        get() = originalDownloadable.innerContent

    /**
     * Size calculations treat the entry exactly as its wrapped item.
     */
    override fun neededForSizeCalculation(): Boolean = originalDownloadable.neededForSizeCalculation()
}
